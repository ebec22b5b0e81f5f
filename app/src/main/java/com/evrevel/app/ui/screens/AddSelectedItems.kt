/*
 * Callback that collects the items whose ids map to true in the shared selection map, keeping list
 * order.
 */
package com.evrevel.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.evrevel.app.data.model.UnpurchasedItem

internal class AddSelectedItems(
    private val items: List<UnpurchasedItem>,
    private val onAdd: (List<UnpurchasedItem>) -> Unit,
    private val selectedItems: SnapshotStateMap<String, Boolean>,
) : () -> Unit {

    override fun invoke() {
        val selected = items.filter { selectedItems[it.id] == true }
        // With nothing selected, onAdd is never called.
        if (selected.isNotEmpty()) {
            onAdd(selected)
        }
    }
}
