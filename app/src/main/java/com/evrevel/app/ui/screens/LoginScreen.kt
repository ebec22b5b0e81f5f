package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(navController: NavHostController) {
    val repository = remember { CartRepository.getInstance() }
    // Answers come back on the main thread, where navigation must run.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    var isRegister by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    // The login screen leaves the back stack, so "back" from the lists closes the app.
    val goToLists = { navController.navigate("lists") { popUpTo("login") { inclusive = true } } }
    // Only while login is on top: a deep link opened at start (e.g. join) stays, and returning
    // from it lands here again and goes on to the lists.
    LaunchedEffect(Unit) {
        if (repository.isLoggedIn() && navController.currentDestination?.route == "login") goToLists()
    }

    fun signIn(request: suspend () -> Result<*>) {
        scope.launch {
            isLoading = true
            error = null
            request().onSuccess { goToLists() }.onFailure { error = it.message }
            isLoading = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("EvreVel", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Text(
            if (isRegister) "הרשמה" else "התחברות",
            style = MaterialTheme.typography.titleLarge
        )
        if (isRegister) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it; error = null },
                label = { Text("שם") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        OutlinedTextField(
            value = email,
            onValueChange = { email = it; error = null },
            label = { Text("אימייל") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it; error = null },
            label = { Text("סיסמה") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                // Empty fields never reach the server.
                if (email.isBlank() || password.isBlank() || (isRegister && name.isBlank())) {
                    error = "נא למלא את כל השדות"
                } else if (isRegister) {
                    signIn { repository.register(name.trim(), email.trim(), password) }
                } else {
                    signIn { repository.login(email.trim(), password) }
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (isRegister) "הירשם" else "התחבר") }
        TextButton(onClick = { isRegister = !isRegister; error = null }) {
            Text(if (isRegister) "יש לך חשבון? התחבר" else "אין לך חשבון? הירשם")
        }
        if (!isRegister) {
            TextButton(onClick = { navController.navigate("forgot-password") }) { Text("שכחתי סיסמה") }
        }
        OutlinedButton(
            onClick = { signIn { repository.guestLogin() } },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("כניסה כאורח") }
    }
}
