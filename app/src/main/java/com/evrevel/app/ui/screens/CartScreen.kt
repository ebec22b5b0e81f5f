package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

/**
 * "cart/{listId}": the items in the cart; each can go back to the list, and clearing the cart
 * (which removes its items from the list) asks first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(navController: NavHostController) {
    val args = remember { navController.currentBackStackEntry?.arguments }
    val listId = args?.getString("listId").orEmpty()
    val viewModel: ShoppingViewModel = viewModel(factory = ShoppingViewModel.Factory(listId))
    val uiState by viewModel.uiState.collectAsState()
    val showClearDialog = remember { mutableStateOf(false) }
    val cart = uiState.itemsInCart

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = { Text("עגלה (${cart.size})") },
                actions = {
                    if (cart.isNotEmpty()) {
                        IconButton(onClick = { showClearDialog.value = true }) {
                            Icon(Icons.Default.DeleteSweep, contentDescription = "נקה עגלה")
                        }
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
            uiState.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
            if (cart.isEmpty() && !uiState.isLoading) {
                item { Text("העגלה ריקה", modifier = Modifier.padding(24.dp), style = MaterialTheme.typography.titleMedium) }
            }
            items(
                count = cart.size,
                key = IndexedKey(CartItemKey(), cart),
                contentType = IndexedContentType(NullContentType(), cart)
            ) { index ->
                val item = cart[index]
                Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Row(modifier = Modifier.padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(item.name, fontWeight = FontWeight.Medium)
                            Text("${item.category.icon} ${item.category.hebrewLabel}", style = MaterialTheme.typography.bodySmall)
                        }
                        TextButton(onClick = ToggleCartAction(viewModel, item)) { Text("החזר לרשימה") }
                    }
                }
            }
        }
    }

    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = HideDeleteDialog(showClearDialog),
            title = { Text("ניקוי העגלה") },
            text = { Text("להסיר מהרשימה את ${cart.size} הפריטים שבעגלה?") },
            confirmButton = {
                TextButton(onClick = { viewModel.clearCart(); showClearDialog.value = false }) { Text("נקה") }
            },
            dismissButton = { TextButton(onClick = HideDeleteDialog(showClearDialog)) { Text("ביטול") } }
        )
    }
}
