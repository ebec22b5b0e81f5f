package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evrevel.app.data.model.AdminStats
import com.evrevel.app.data.model.AdminUser
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScreen(navController: NavHostController) {
    val repository = remember { CartRepository.getInstance() }
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    val stats = remember { mutableStateOf<AdminStats?>(null) }
    val selectedFilter = remember { mutableStateOf("all") }
    val searchQuery = remember { mutableStateOf("") }
    val currentPage = remember { mutableStateOf(1) }
    val users = remember { mutableStateOf<List<AdminUser>>(emptyList()) }
    val totalUsers = remember { mutableStateOf(0) }
    val totalPages = remember { mutableStateOf(1) }
    val message = remember { mutableStateOf<String?>(null) }
    // The pending confirmation: its question and the action that runs on "Bestätigen".
    val confirm = remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    val reload = {
        loadData(scope, repository, isLoading, stats, selectedFilter, searchQuery, currentPage, users, totalUsers, totalPages, message)
    }

    // A new filter, search or page loads again.
    LaunchedEffect(selectedFilter.value, searchQuery.value, currentPage.value) { reload() }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController, backDescription = "Zurück",
                title = { Text("Administration", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = {
                        confirm.value = "Inaktive Gastbenutzer löschen?" to {
                            scope.launch {
                                repository.cleanupInactiveUsers()
                                    .onSuccess { message.value = it; reload() }
                                    .onFailure { message.value = it.message }
                            }
                            Unit
                        }
                    }) {
                        Icon(Icons.Default.CleaningServices, contentDescription = "Inaktive bereinigen")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                if (isLoading.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            }
            stats.value?.let { s ->
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text("Benutzer gesamt: ${s.totalUsers}", fontWeight = FontWeight.Bold)
                            Text("Registriert: ${s.registeredUsers} • Gäste: ${s.guestUsers} • Inaktiv: ${s.inactiveUsers}")
                            Text("Listen: ${s.totalLists} • Artikel: ${s.totalItems}")
                        }
                    }
                }
            }
            item { AdminScreenFilterChips(selectedFilter, currentPage)(this) }
            item {
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it; currentPage.value = 1 },
                    label = { Text("Suche nach Name oder E-Mail") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item { Text("${totalUsers.value} Benutzer", style = MaterialTheme.typography.bodySmall) }
            items(users.value, key = AdminUserIdSelector) { user ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(user.name, fontWeight = FontWeight.Bold)
                            Text(user.email ?: "Gast #${user.id}", style = MaterialTheme.typography.bodySmall)
                            Text(
                                "Listen: ${user.listCount} • Letzter Login: ${user.lastLoginAt?.take(10) ?: "-"}",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        IconButton(onClick = {
                            confirm.value = "Benutzer ${user.name} löschen?" to AdminUserDeleteAction(
                                scope, repository, user, message, isLoading, stats,
                                selectedFilter, searchQuery, currentPage, users, totalUsers, totalPages
                            )
                        }) {
                            Icon(Icons.Default.Delete, contentDescription = "Löschen ${user.name}")
                        }
                    }
                }
            }
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextButton(onClick = PreviousPageAction(currentPage), enabled = currentPage.value > 1) { Text("Zurück") }
                    Text("Seite ${currentPage.value} von ${totalPages.value}")
                    TextButton(
                        onClick = NextPageAction(currentPage, totalPages),
                        enabled = currentPage.value < totalPages.value
                    ) { Text("Weiter") }
                }
            }
        }
    }

    confirm.value?.let { (question, action) ->
        AlertDialog(
            onDismissRequest = { confirm.value = null },
            title = { Text(question) },
            confirmButton = { Button(onClick = { confirm.value = null; action() }) { Text("Bestätigen") } },
            dismissButton = { TextButton(onClick = { confirm.value = null }) { Text("Abbrechen") } }
        )
    }
}
