/*
 * Index-based key lookup: fetches items[index] and applies the given key function to it.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.UnpurchasedItem

internal class ItemKeyAt(
    private val key: (UnpurchasedItem) -> Any,
    private val items: List<UnpurchasedItem>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
