/*
 * Holds one immutable snapshot of the shopping screen: the loaded list and its items, dialog and
 * snackbar flags, the chosen chain with prices, and budget data. The getters split the items by
 * their inCart flag and group each side by category.
 */
package com.evrevel.app.ui.viewmodel

import com.evrevel.app.data.model.BudgetResponse
import com.evrevel.app.data.model.Category
import com.evrevel.app.data.model.Chain
import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.data.model.ShoppingList

data class ShoppingUiState(
    val isLoading: Boolean = false,
    val list: ShoppingList? = null,
    val items: List<ShoppingItem> = emptyList(),
    val error: String? = null,
    val showAddDialog: Boolean = false,
    val lastToggledItem: ShoppingItem? = null,
    val showUndoSnackbar: Boolean = false,
    val selectedChainId: Int? = null,
    val selectedChainName: String? = null,
    val itemPrices: Map<String, Double> = emptyMap(),
    val showChainPicker: Boolean = false,
    val chains: List<Chain> = emptyList(),
    val budgetInfo: BudgetResponse? = null,
    val showBudgetDialog: Boolean = false
) {
    /**
     * Each derived getter refilters items on every access; nothing is cached.
     */
    val itemsNotInCart: List<ShoppingItem>
        get() = items.filter { !it.inCart }

    val itemsInCart: List<ShoppingItem>
        get() = items.filter { it.inCart }

    /**
     * Counts only in-cart items, so an empty items list gives zero.
     */
    val cartCount: Int
        get() = itemsInCart.size

    /**
     * Groups run in ascending category sortOrder, so sortOrder 1 comes before 3 whatever the order
     * of items.
     */
    val itemsByCategory: Map<Category, List<ShoppingItem>>
        get() = itemsNotInCart.groupBy { it.category }
            .toSortedMap(compareBy { it.sortOrder })

    val cartItemsByCategory: Map<Category, List<ShoppingItem>>
        get() = itemsInCart.groupBy { it.category }
            .toSortedMap(compareBy { it.sortOrder })
}
