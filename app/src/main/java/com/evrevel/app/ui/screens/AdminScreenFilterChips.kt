/*
 * Shows four filter chips in one row, spaced 8 dp, inside a lazy list item. The class keeps only
 * references to the shared filter and page state. On each recomposition every chip compares
 * selectedFilter with its own key to decide whether it looks selected, and it hands clicks to a
 * remembered handler built from both states.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

// Renders the row of user filter chips; selecting a chip changes the filter and the current page.
internal class AdminScreenFilterChips(
    private val selectedFilter: MutableState<String>,
    private val currentPage: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A chip is selected only on an exact string match, so an unknown value such as "All"
            // leaves every chip unselected. remember without keys keeps the first handler for this
            // composition slot. Because that handler holds the state objects rather than their
            // values, later clicks still act on the current state.
            FilterChip(
                selected = selectedFilter.value == "all",
                onClick = remember { allFilterClick(selectedFilter, currentPage) },
                label = { Text("Alle") },
                leadingIcon = null
            )
            FilterChip(
                selected = selectedFilter.value == "regular",
                onClick = remember { regularFilterClick(selectedFilter, currentPage) },
                label = { Text("Registrierte") },
                leadingIcon = null
            )
            FilterChip(
                selected = selectedFilter.value == "guests",
                onClick = remember { guestsFilterClick(selectedFilter, currentPage) },
                label = { Text("Gäste") },
                leadingIcon = null
            )
            FilterChip(
                selected = selectedFilter.value == "inactive",
                onClick = remember { inactiveFilterClick(selectedFilter, currentPage) },
                label = { Text("Inaktiv") },
                leadingIcon = null
            )
        }
    }
}
