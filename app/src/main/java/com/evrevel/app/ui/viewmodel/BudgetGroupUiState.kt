/*
 * Holds one immutable snapshot of the budget group screen. It carries the loaded group with its
 * shopping lists, members, category spending and item lists. It also carries an error message and
 * flags that say which dialogs are open.
 */
package com.evrevel.app.ui.viewmodel

import com.evrevel.app.data.model.BudgetGroup
import com.evrevel.app.data.model.BudgetGroupMember
import com.evrevel.app.data.model.CategorySpending
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.data.model.UnpurchasedItem

/**
 * Every field has a default, so BudgetGroupUiState() means not loading, no group, empty lists, no
 * error and every dialog closed; new states come from copy.
 */
data class BudgetGroupUiState(
    val isLoading: Boolean = false,
    val group: BudgetGroup? = null,
    val lists: List<ShoppingList> = emptyList(),
    val error: String? = null,
    val showCreateListDialog: Boolean = false,
    val showEditGroupDialog: Boolean = false,
    val showShareDialog: Boolean = false,
    val showTransferItemsDialog: Boolean = false,
    val unpurchasedItems: List<UnpurchasedItem> = emptyList(),
    val members: List<BudgetGroupMember> = emptyList(),
    val categorySpending: List<CategorySpending> = emptyList(),
    val previousListItems: List<UnpurchasedItem> = emptyList(),
    val showPreviousItemsDialog: Boolean = false,
    val previousItemsTargetListId: String? = null,
    val pendingCreateAfterTransfer: Boolean = false
)
