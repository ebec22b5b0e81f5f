package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.evrevel.app.data.repository.CartRepository

// Changes the password and reports the outcome in the profile message; closes the dialog on success.
suspend fun runProfileAction(repository: CartRepository, currentPw: String, newPw: String, message: MutableState<String?>, showPasswordDialog: MutableState<Boolean>) { val result = repository.changePassword(currentPw, newPw)
    // The success text is a fixed, non-translated literal.
    if (result.isSuccess) { message.value = "\u05d4\u05e1\u05d9\u05e1\u05de\u05d4 \u05e9\u05d5\u05e0\u05ea\u05d4 \u05d1\u05d4\u05e6\u05dc\u05d7\u05d4"; showPasswordDialog.value = false }
    // On failure the dialog stays open; the message takes the exception's message, which may be
    // null and so clears any earlier text.
    val error = result.exceptionOrNull()
    if (error != null) message.value = error.message
}
