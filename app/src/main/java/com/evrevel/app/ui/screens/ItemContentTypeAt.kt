/*
 * Turns an item-based content-type function into an index-based one via items[index]; out-of-range
 * indexes throw.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.UnpurchasedItem

internal class ItemContentTypeAt(
    private val contentType: (UnpurchasedItem) -> Any?,
    private val items: List<UnpurchasedItem>,
) : (Int) -> Any?{

    override fun invoke(index: Int) = contentType(items[index])
}
