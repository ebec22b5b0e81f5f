/*
 * Builds a no-argument callback that asks the view model to toggle the captured item's cart state.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal fun ToggleCartAction(
    viewModel: ShoppingViewModel,
    item: ShoppingItem
): () -> Unit {
    return {
        viewModel.toggleItemCart(item)
    }
}
