/*
 * Shares the current shopping list and its items through WhatsAppSharer when invoked.
 */
package com.evrevel.app.ui.screens

import android.content.Context

import androidx.compose.runtime.State

import com.evrevel.app.ui.viewmodel.ShoppingUiState
import com.evrevel.app.util.WhatsAppSharer

internal class ShareListAction(
    private val uiState: State<ShoppingUiState>,
    private val context: Context,
) : Function0<Unit> {

    override fun invoke() {
        // State is read when the action runs rather than when it is built, so the latest list is
        // shared; if there is no list, nothing happens.
        val list = uiState.value.list
        if (list != null) {
            WhatsAppSharer.shareList(context, list, uiState.value.items)
        }
    }
}
