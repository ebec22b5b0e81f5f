/*
 * Function object that asks the shopping view model to show the chain picker.
 */
package com.evrevel.app.ui.screens

import com.evrevel.app.ui.viewmodel.ShoppingViewModel

internal class ShowChainPickerAction(
    private val viewModel: ShoppingViewModel,
) : Function0<Unit> {

    override fun invoke() {
        viewModel.showChainPicker()
    }
}
