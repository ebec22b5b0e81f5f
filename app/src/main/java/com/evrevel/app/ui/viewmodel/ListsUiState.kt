/*
 * Holds one immutable snapshot of the lists screen: shopping lists, budget groups, the current
 * user, monthly summaries and dialog flags.
 */
package com.evrevel.app.ui.viewmodel

import com.evrevel.app.data.model.BudgetGroup
import com.evrevel.app.data.model.ShoppingList

/**
 * Defaults give an idle state with nothing loaded and all three dialogs closed.
 */
data class ListsUiState(
    val isLoading: Boolean = false,
    val lists: List<ShoppingList> = emptyList(),
    val budgetGroups: List<BudgetGroup> = emptyList(),
    val error: String? = null,
    val showCreateDialog: Boolean = false,
    val showCreateChoiceDialog: Boolean = false,
    val showCreateBudgetGroupDialog: Boolean = false,
    val currentUserId: String? = null,
    val monthlySummary: List<MonthlySpendingSummary> = emptyList()
)
