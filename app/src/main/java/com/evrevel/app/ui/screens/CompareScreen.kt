package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evrevel.app.data.repository.CartRepository
import com.evrevel.app.ui.viewmodel.PriceViewModel

/**
 * "compare/{listId}": the list's items priced at every chain, cheapest first as the server sends
 * them, with the cheapest and the dearest chain marked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompareScreen(navController: NavHostController) {
    val args = remember { navController.currentBackStackEntry?.arguments }
    val listId = args?.getString("listId").orEmpty()
    val viewModel: PriceViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    var itemsError by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(listId) {
        CartRepository.getInstance().getItems(listId)
            .onSuccess { items -> viewModel.compareCart(items.map { it.name }.distinct()) }
            .onFailure { itemsError = it.message }
    }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = { Text("השוואת מחירים", fontWeight = FontWeight.Bold) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (uiState.isLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            (itemsError ?: uiState.error)?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            items(uiState.comparison, key = { it.chainId }) { chain ->
                val cheapest = chain.chainName == uiState.cheapest
                val dearest = !cheapest && chain.chainName == uiState.mostExpensive
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = when {
                            cheapest -> MaterialTheme.colorScheme.primaryContainer
                            dearest -> MaterialTheme.colorScheme.errorContainer
                            else -> MaterialTheme.colorScheme.surfaceVariant
                        }
                    )
                ) {
                    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(chain.chainName, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text("₪%.2f".format(chain.total), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        }
                        if (cheapest) Text("הזול ביותר", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        if (dearest) Text("היקר ביותר", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                        Text("נמצאו ${chain.itemsFound} מתוך ${chain.itemsTotal} פריטים", style = MaterialTheme.typography.bodySmall)
                        if (chain.savings > 0) Text("חיסכון: ₪%.2f".format(chain.savings), style = MaterialTheme.typography.bodySmall)
                        chain.items.forEach {
                            Text("${it.name}: ${if (it.found && it.price != null) "₪%.2f".format(it.price) else "לא נמצא"}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
