/*
 * Callback that closes the delete dialog by setting the shared showDeleteDialog state to false.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeleteDialog(
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDeleteDialog.value = false
    }
}
