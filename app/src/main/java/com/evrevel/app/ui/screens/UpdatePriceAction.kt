/*
 * Forwards an item id and an optional new price to the view model's price update.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal fun UpdatePriceAction(viewModel: ShoppingViewModel): (String, Double?) -> Unit {
    return { itemId, newPrice -> viewModel.updateItemPrice(itemId, newPrice) }
}
