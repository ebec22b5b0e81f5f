/*
 * Binds a product-name callback to the chain selected at call time; invoking it while
 * selectedChainId is null throws NullPointerException.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.State
import com.evrevel.app.ui.viewmodel.ShoppingUiState

internal fun PriceHistoryProductAction(
    onPriceHistoryClick: (String, Int) -> Unit,
    uiState: State<ShoppingUiState>
): (String) -> Unit {
    return { productName ->
        onPriceHistoryClick(productName, uiState.value.selectedChainId!!)
    }
}
