/*
 * Builds a callback that stores each new-password edit and clears any error.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState

fun newPasswordChangeHandler(newPassword: MutableState<String>, error: MutableState<String?>): (String) -> Unit {
    return { value ->
        newPassword.value = value
        error.value = null
    }
}
