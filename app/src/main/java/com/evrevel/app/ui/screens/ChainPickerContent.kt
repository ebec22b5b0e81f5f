/*
 * Fills a lazy list for choosing a chain: an optional clear row, then one row per chain drawn by
 * ChainPickerItem.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

import com.evrevel.app.data.model.Chain

internal class ChainPickerContent(
    private val selectedChainId: Int?,
    private val chains: List<Chain>,
    private val onClear: () -> Unit,
    private val onSelect: (Chain) -> Unit,
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // The clear row appears only while a chain is selected.
        if (selectedChainId != null) {
            lazyColumn.item {
                ChainPickerClearItem(onClear)
            }
        }
        val itemContent = ChainPickerItem(
            items = chains,
            selectedChainId = selectedChainId,
            onSelect = onSelect,
        )
        // Rows are keyed by chain id, so ids must be unique within the list, since Compose rejects
        // duplicate keys.
        lazyColumn.items(
            count = chains.size,
            key = { index -> chains[index].id },
        ) { index ->
            with(itemContent) { invoke(index) }
        }
    }
}
