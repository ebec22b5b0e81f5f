/*
 * Renders the budget card inside a lazy list item, taking its figures from the UI state and
 * opening the budget dialog on tap.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evrevel.app.ui.viewmodel.ShoppingUiState
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal class ShoppingBudgetItem(
    private val uiState: State<ShoppingUiState>,
    private val viewModel: ShoppingViewModel,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Requires budgetInfo and its monthlyBudget to be non-null, otherwise this line throws; a
        // missing spent amount is treated as 0.0.
        val monthlyBudget = uiState.value.budgetInfo!!.monthlyBudget!!
        val budgetSpent = uiState.value.budgetInfo!!.budgetSpent ?: 0.0
        BudgetCard(
            monthlyBudget = monthlyBudget,
            budgetSpent = budgetSpent,
            onTap = ShowBudgetCardDialogAction(viewModel),
        )
    }
}
