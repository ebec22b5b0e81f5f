/*
 * Tap handler for the budget card that asks the shopping view model to show the budget dialog.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal class ShowBudgetCardDialogAction(
    private val viewModel: ShoppingViewModel,
) : Function0<Unit> {

    override fun invoke() {
        viewModel.showBudgetDialog()
    }
}
