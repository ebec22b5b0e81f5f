package com.evrevel.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evrevel.app.ui.viewmodel.ShoppingViewModel

/**
 * "shopping/{listId}?inBudgetGroup={inBudgetGroup}": the list's header, its items by category and
 * the add bar, with the add, chain, budget and error dialogs and the undo snackbar.
 */
@Composable
fun ShoppingScreen(navController: NavHostController) {
    val args = remember { navController.currentBackStackEntry?.arguments }
    val listId = args?.getString("listId").orEmpty()
    val inBudgetGroup = args?.getBoolean("inBudgetGroup") ?: false
    val viewModel: ShoppingViewModel = viewModel(factory = ShoppingViewModel.Factory(listId))
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val header = remember(viewModel) {
        ShoppingListScreenContent(
            onBack = { navController.popBackStack() },
            uiState = uiState,
            onShareClick = { navController.navigate("share/$listId") },
            isInBudgetGroup = inBudgetGroup,
            onCompareClick = { navController.navigate("compare/$listId") },
            context = context,
            viewModel = viewModel,
        )
    }
    // The product name is encoded, so a name with "/" or "?" stays one route segment.
    val content = remember(viewModel) {
        ShoppingListContent(inBudgetGroup, uiState, viewModel) { name, chainId ->
            navController.navigate("price-history/${Uri.encode(name)}/$chainId")
        }
    }
    val bottomBar = remember(viewModel) { ShoppingListBottomBar(viewModel) }
    val state = uiState.value

    // The view model hides the snackbar after 5 s, which cancels this effect and so the snackbar.
    val toggled = state.lastToggledItem
    LaunchedEffect(state.showUndoSnackbar, toggled) {
        if (state.showUndoSnackbar && toggled != null) {
            val result = snackbarHostState.showSnackbar(
                message = if (toggled.inCart) "${toggled.name} הוחזר לרשימה" else "${toggled.name} נוסף לעגלה",
                actionLabel = "ביטול",
                duration = SnackbarDuration.Indefinite
            )
            if (result == SnackbarResult.ActionPerformed) viewModel.undoToggle() else viewModel.dismissSnackbar()
        }
    }

    Scaffold(
        topBar = {
            Surface(color = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary) {
                Column {
                    header.Content()
                    if (state.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
            }
        },
        bottomBar = { bottomBar() },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (state.cartCount > 0) {
                ExtendedFloatingActionButton(
                    onClick = { navController.navigate("cart/$listId") },
                    icon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
                    text = { Text("עגלה (${state.cartCount})") }
                )
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            content = content
        )
    }

    if (state.showAddDialog) {
        AddItemDialog(onAdd = viewModel::addItem, onDismiss = viewModel::hideAddDialog)
    }
    if (state.showChainPicker) {
        AlertDialog(
            onDismissRequest = viewModel::hideChainPicker,
            title = { Text("בחר רשת") },
            text = {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    content = ChainPickerContent(state.selectedChainId, state.chains, ClearChainAction(viewModel), viewModel::selectChain)
                )
            },
            confirmButton = { TextButton(onClick = viewModel::hideChainPicker) { Text("סגור") } }
        )
    }
    if (state.showBudgetDialog) {
        BudgetDialog(
            budget = state.budgetInfo,
            onSave = { amount, resetDay -> viewModel.setBudget(amount, resetDay); viewModel.hideBudgetDialog() },
            onDismiss = viewModel::hideBudgetDialog
        )
    }
    state.error?.let { error ->
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            title = { Text("שגיאה") },
            text = { Text(error) },
            confirmButton = { TextButton(onClick = viewModel::clearError) { Text("אישור") } }
        )
    }
}
