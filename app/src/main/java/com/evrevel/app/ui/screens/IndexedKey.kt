/*
 * Turns a per-item key function into one indexed by position in items.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.ShoppingItem

internal fun IndexedKey(key: (ShoppingItem) -> Any, items: List<ShoppingItem>): (Int) -> Any {
    return { index -> key(items[index]) }
}
