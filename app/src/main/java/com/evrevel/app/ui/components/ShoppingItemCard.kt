package com.evrevel.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.evrevel.app.data.model.ShoppingItem

/**
 * One item of the shopping list: a tap (or its checkbox) runs onToggleCart, which puts it into or
 * out of the cart. The price shown is the item's own price, else the chosen chain's (price);
 * tapping it edits the item's own price through onPriceChange(itemId, newPrice), an empty field
 * clearing it.
 */
@Composable
fun ShoppingItemCard(
    item: ShoppingItem,
    onToggleCart: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    price: Double? = null,
    onPriceHistoryClick: ((String) -> Unit)? = null,
    onPriceChange: (String, Double?) -> Unit = { _, _ -> }
) {
    var editPrice by remember { mutableStateOf(false) }
    val shownPrice = item.customPrice ?: price
    Card(
        onClick = onToggleCart,
        modifier = modifier.fillMaxWidth().padding(vertical = 3.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (item.inCart) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface
        )
    ) {
        Row(modifier = Modifier.padding(end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = item.inCart, onCheckedChange = { onToggleCart() })
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.name,
                    fontWeight = FontWeight.Medium,
                    textDecoration = if (item.inCart) TextDecoration.LineThrough else null
                )
                // A single unit without a unit name needs no quantity line.
                if (item.quantity != 1.0 || !item.unit.isNullOrBlank()) {
                    val quantity = if (item.quantity % 1.0 == 0.0) item.quantity.toLong().toString() else item.quantity.toString()
                    Text(
                        text = "$quantity ${item.unit.orEmpty()}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            TextButton(onClick = { editPrice = true }) {
                Text(shownPrice?.let { "₪%.2f".format(it) } ?: "מחיר")
            }
            if (onPriceHistoryClick != null) {
                IconButton(onClick = { onPriceHistoryClick(item.name) }) {
                    Icon(Icons.AutoMirrored.Filled.ShowChart, contentDescription = "היסטוריית מחירים")
                }
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "מחק", tint = MaterialTheme.colorScheme.error)
            }
        }
    }

    if (editPrice) {
        var text by remember { mutableStateOf(item.customPrice?.toString().orEmpty()) }
        AlertDialog(
            onDismissRequest = { editPrice = false },
            title = { Text("מחיר: ${item.name}") },
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("מחיר (₪)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            },
            confirmButton = {
                // Text that is not a number is refused; an empty field removes the item's price.
                TextButton(
                    onClick = { onPriceChange(item.id, text.toDoubleOrNull()); editPrice = false },
                    enabled = text.isBlank() || text.toDoubleOrNull() != null
                ) { Text("שמור") }
            },
            dismissButton = { TextButton(onClick = { editPrice = false }) { Text("ביטול") } }
        )
    }
}
