/*
 * Builds a callback that stores typed code text and clears the error.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState

fun codeChangeHandler(code: MutableState<String>, error: MutableState<String?>): (String) -> Unit {
    return { value ->
        code.value = value
        error.value = null
    }
}
