/*
 * Stateless key function that returns an item's id as its key.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.UnpurchasedItem

internal object ItemIdKey : (UnpurchasedItem) -> Any {
    override fun invoke(item: UnpurchasedItem) = item.id
}
