/*
 * Draws one row of the chain picker as a full-width, clickable, rounded surface that is tinted
 * when its chain id matches the selected id, and reports taps through onSelect.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrevel.app.data.model.Chain

internal class ChainPickerItem(
    private val items: List<Chain>,
    private val selectedChainId: Int?,
    private val onSelect: (Chain) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val chain = items[index]
        // A null selectedChainId never matches, so no row is tinted when nothing is selected.
        val isSelected = chain.id == selectedChainId
        // The click lambda is remembered with chain and onSelect as keys, so the same instance is
        // kept across recompositions until either of them changes.
        val onClick = remember(chain, onSelect) { { onSelect(chain) } }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(8.dp),
            color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
        ) {
            ChainPickerItemLabel(isSelected, chain)
        }
    }
}
