/*
 * Wraps a pick-chain callback as a function object that forwards each call.
 */
package com.evrevel.app.ui.screens

internal class ChainSelectorBarPickAction(
    private val onPickChain: () -> Unit,
) : Function0<Unit> {

    override fun invoke() {
        onPickChain()
    }
}
