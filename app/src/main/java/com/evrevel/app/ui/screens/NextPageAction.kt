package com.evrevel.app.ui.screens

import androidx.compose.runtime.MutableState

// Moves to the next page unless already on the last one.
internal class NextPageAction(
    private val currentPage: MutableState<Int>,
    private val totalPages: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // With totalPages at 0 or 1, page 1 never advances.
        if (currentPage.value < totalPages.value) currentPage.value++
    }
}
