/*
 * Builds the header row that sits above the cart section of a lazy list: a spacer, a tinted
 * divider and a bold label showing how many items are in the cart. The content is returned as a
 * LazyItemScope lambda, the shape a lazy list item slot accepts.
 */
package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrevel.app.ui.viewmodel.ShoppingUiState

@Composable
internal fun CartCountItemContent(
    uiState: State<ShoppingUiState>
): @Composable LazyItemScope.() -> Unit {
    // The count is read from uiState.value inside the lambda, so each composition of the item
    // shows the current count rather than one captured when this function ran.
    return {
        Spacer(modifier = Modifier.height(8.dp))

        // קו מפריד עבה יותר ובולט
        Divider(
            modifier = Modifier.padding(vertical = 8.dp),
            thickness = 2.dp,
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
        )

        // כותרת בולטת עם צבע primary
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Surface(
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
            ) { }
            // For example, a cartCount of 3 renders the label ending in (3), drawn in the same
            // primary colour as the divider above.
            Text(
                text = "בעגלה (${uiState.value.cartCount})",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
