/*
 * Builds a no-argument callback that deletes the captured item's id through the view model when it
 * is invoked.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal fun DeleteItemAction(
    viewModel: ShoppingViewModel,
    item: ShoppingItem
): () -> Unit {
    return {
        viewModel.deleteItem(item.id)
    }
}
