/*
 * Shared function object that does nothing when invoked, for callbacks that need no action.
 */
package com.evrevel.app.ui.screens

internal object ShoppingListScreenNoOpAction : Function0<Unit> {

    override fun invoke() {
    }
}
