/*
 * Renders one lazy-list row for an unpurchased item: a checkbox bound to the shared selection map,
 * the item's name and, when present, the list it came from. Because the checkbox reads and writes
 * the same selectedItems map that AddSelectedItems filters on, ticks made here decide what gets
 * added.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrevel.app.data.model.UnpurchasedItem

internal class PreviousItemRow(
    private val items: List<UnpurchasedItem>,
    private val selectedItems: SnapshotStateMap<String, Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items; an out-of-range index throws.
        val item = items[index]
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing map entry counts as unchecked; toggling writes true or false under the
            // item's id, so unchecking leaves a false entry rather than removing it.
            Checkbox(
                checked = selectedItems[item.id] == true,
                onCheckedChange = { selectedItems[item.id] = it }
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The source line appears only for a non-empty listName, so items without one get
                // a single-line row.
                if (item.listName.isNotEmpty()) {
                    // Half-alpha onSurface colour and small type mark this as secondary text under
                    // the name.
                    Text(
                        text = "מ: " + item.listName,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
