package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evrevel.app.ui.viewmodel.PriceHistoryViewModel

/**
 * "price-history/{productName}/{chainId}": a product's prices at one chain by date, over the last
 * 7, 30 or 90 days.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PriceHistoryScreen(navController: NavHostController) {
    val args = remember { navController.currentBackStackEntry?.arguments }
    val productName = args?.getString("productName").orEmpty()
    val chainId = args?.getInt("chainId") ?: 0
    val viewModel: PriceHistoryViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()

    // Keeps the chosen period when the screen is composed again.
    LaunchedEffect(Unit) { viewModel.loadHistory(productName, chainId, uiState.selectedDays) }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = {
                    Column {
                        Text(uiState.productName ?: productName, fontWeight = FontWeight.Bold)
                        uiState.chainName?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(7, 30, 90).forEach { days ->
                        FilterChip(
                            selected = uiState.selectedDays == days,
                            onClick = { viewModel.changePeriod(productName, chainId, days) },
                            label = { Text("$days ימים") }
                        )
                    }
                }
            }
            if (uiState.isLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            uiState.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // chainName comes with the first answer, so the note waits for it.
            if (!uiState.isLoading && uiState.chainName != null && uiState.history.isEmpty()) item {
                Text("אין מחירים לתקופה זו ברשת זו")
            }
            items(uiState.history) { point ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text(point.date, Modifier.weight(1f))
                        Text("₪%.2f".format(point.price), fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
