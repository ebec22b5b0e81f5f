/*
 * Adapts a per-item content-type function to index lookup; an index outside items throws.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.ShoppingItem

internal fun IndexedContentType(
    contentType: (ShoppingItem) -> Any?,
    items: List<ShoppingItem>
): (Int) -> Any? {
    return { index -> contentType(items[index]) }
}
