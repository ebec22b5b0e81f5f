package com.evrevel.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evrevel.app.data.model.BudgetGroup
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.ui.viewmodel.ListsViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListsScreen(navController: NavHostController) {
    val viewModel: ListsViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // The list or budget group waiting for the delete confirmation.
    var deleteTarget by remember { mutableStateOf<Any?>(null) }

    // Coming back from another screen shows lists joined or changed there.
    LaunchedEffect(Unit) { viewModel.loadLists() }
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("הרשימות שלי", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = { navController.navigate("join") }) {
                        Icon(Icons.Default.GroupAdd, contentDescription = "הצטרפות לרשימה")
                    }
                    IconButton(onClick = { navController.navigate("profile") }) {
                        Icon(Icons.Default.Person, contentDescription = "פרופיל")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = viewModel::showCreateDialog) { Icon(Icons.Default.Add, contentDescription = "יצירה חדשה") }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            // Room under the last row for the "+" button
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (uiState.isLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            if (uiState.monthlySummary.isNotEmpty()) item {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text("הוצאות חודשיות", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        uiState.monthlySummary.forEach { month ->
                            Text("${month.monthName}: ₪%.0f מתוך ₪%.0f".format(month.totalSpent, month.budget))
                            month.previousMonthSpent?.let {
                                Text("החודש הקודם: ₪%.0f".format(it), style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
            if (uiState.budgetGroups.isNotEmpty()) item { Text("קבוצות תקציב", style = MaterialTheme.typography.titleMedium) }
            items(uiState.budgetGroups, key = { "group_${it.id}" }) { group ->
                ListsRow(
                    group.name,
                    "₪%.0f מתוך ₪%.0f • %d רשימות".format(group.totalSpent, group.monthlyBudget, group.listCount),
                    { navController.navigate("budget-group/${group.id}") },
                    { deleteTarget = group; showDeleteDialog.value = true }
                )
            }
            if (uiState.lists.isNotEmpty()) item { Text("רשימות", style = MaterialTheme.typography.titleMedium) }
            items(uiState.lists, key = { "list_${it.id}" }) { list ->
                ListsRow(
                    list.name,
                    "${list.itemCount} פריטים • ${list.memberCount} משתתפים",
                    { navController.navigate("shopping/${list.id}") },
                    { deleteTarget = list; showDeleteDialog.value = true }
                )
            }
        }
    }

    if (uiState.showCreateChoiceDialog) {
        AlertDialog(
            onDismissRequest = viewModel::hideCreateChoiceDialog,
            title = { Text("מה ליצור?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = viewModel::showRegularCreateDialog, modifier = Modifier.fillMaxWidth()) { Text("רשימה רגילה") }
                    OutlinedButton(onClick = viewModel::showBudgetGroupCreateDialog, modifier = Modifier.fillMaxWidth()) { Text("קבוצת תקציב") }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::hideCreateChoiceDialog) { Text("ביטול") } }
        )
    }

    // One dialog for both: a new list asks for its name, a new budget group also for its monthly budget.
    if (uiState.showCreateDialog || uiState.showCreateBudgetGroupDialog) {
        val isGroup = uiState.showCreateBudgetGroupDialog
        var name by remember { mutableStateOf("") }
        var budget by remember { mutableStateOf("") }
        val amount = budget.toDoubleOrNull()
        val dismiss = if (isGroup) viewModel::hideCreateBudgetGroupDialog else viewModel::hideCreateDialog
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(if (isGroup) "קבוצת תקציב חדשה" else "רשימה חדשה") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("שם") }, singleLine = true)
                    if (isGroup) OutlinedTextField(
                        value = budget,
                        onValueChange = { budget = it },
                        label = { Text("תקציב חודשי (₪)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (!isGroup) viewModel.createList(name.trim())
                        else viewModel.createBudgetGroup(name.trim(), amount ?: 0.0) { navController.navigate("budget-group/$it") }
                    },
                    enabled = name.isNotBlank() && (!isGroup || (amount ?: -1.0) >= 0)
                ) { Text("צור") }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text("ביטול") } }
        )
    }

    if (showDeleteDialog.value) {
        val hide = remember { HideDeleteDialog(showDeleteDialog) }
        val target = deleteTarget
        AlertDialog(
            onDismissRequest = hide,
            title = { Text("מחיקה") },
            text = { Text("למחוק את \"${(target as? BudgetGroup)?.name ?: (target as? ShoppingList)?.name}\"?") },
            confirmButton = {
                TextButton(onClick = {
                    if (target is BudgetGroup) viewModel.deleteBudgetGroup(target.id)
                    if (target is ShoppingList) viewModel.deleteList(target.id)
                    hide()
                }) { Text("מחק", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = hide) { Text("ביטול") } }
        )
    }
}

@Composable
private fun ListsRow(title: String, subtitle: String, onClick: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(vertical = 12.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "מחק $title") }
        }
    }
}
