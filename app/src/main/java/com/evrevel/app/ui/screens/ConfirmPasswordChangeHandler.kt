/*
 * Builds a callback that saves each confirm-password edit and resets the error to null.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState

fun confirmPasswordChangeHandler(confirmPassword: MutableState<String>, error: MutableState<String?>): (String) -> Unit {
    return { value ->
        confirmPassword.value = value
        error.value = null
    }
}
