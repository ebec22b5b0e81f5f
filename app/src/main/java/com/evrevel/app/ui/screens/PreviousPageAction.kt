package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState

// Moves to the previous page unless already on the first one.
internal class PreviousPageAction(
    private val currentPage: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Pages start at 1, so the page never goes below 1.
        if (currentPage.value > 1) currentPage.value--
    }
}
