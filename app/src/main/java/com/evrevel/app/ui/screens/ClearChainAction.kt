/*
 * Function object that clears the selected chain on the shopping view model when invoked.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal class ClearChainAction(
    private val viewModel: ShoppingViewModel,
) : Function0<Unit> {

    override fun invoke() {
        viewModel.clearChain()
    }
}
