/*
 * Makes a lazy-list key for cart rows, for example item id 7 gives cart_7.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.data.model.ShoppingItem

internal fun CartItemKey(): (ShoppingItem) -> Any {
    return { "cart_${it.id}" }
}
