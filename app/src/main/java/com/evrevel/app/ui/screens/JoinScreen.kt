package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JoinScreen(navController: NavHostController) {
    val args = remember { navController.currentBackStackEntry?.arguments }
    val repository = remember { CartRepository.getInstance() }
    // Answers come back on the main thread, where navigation must run.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    var code by remember { mutableStateOf(args?.getString("code").orEmpty()) }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = { Text("הצטרפות לרשימה") }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("הזן את קוד ההזמנה שקיבלת", style = MaterialTheme.typography.bodyLarge)
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.uppercase(); error = null },
                label = { Text("קוד הזמנה") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    if (code.isBlank()) {
                        error = "נא להזין קוד הזמנה"
                    } else scope.launch {
                        isLoading = true
                        repository.joinList(code)
                            .onSuccess { list ->
                                // The joined list replaces this screen, so "back" leads to the lists.
                                navController.navigate("shopping/${list.id}") {
                                    popUpTo("join?code={code}") { inclusive = true }
                                }
                            }
                            .onFailure { error = it.message }
                        isLoading = false
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("הצטרף") }
        }
    }
}
