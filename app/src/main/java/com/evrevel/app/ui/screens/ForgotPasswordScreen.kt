package com.evrevel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(navController: NavHostController) {
    val repository = remember { CartRepository.getInstance() }
    // Answers come back on the main thread, where navigation must run.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val codeSent = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = { Text("שחזור סיסמה") }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it; error.value = null },
                label = { Text("אימייל") },
                singleLine = true,
                enabled = !codeSent.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            if (!codeSent.value) {
                Button(
                    onClick = {
                        if (email.value.isBlank()) {
                            error.value = "נא להזין אימייל"
                        } else scope.launch {
                            isLoading.value = true
                            repository.forgotPassword(email.value.trim())
                                .onSuccess { message.value = it; codeSent.value = true }
                                .onFailure { error.value = it.message }
                            isLoading.value = false
                        }
                    },
                    enabled = !isLoading.value,
                    modifier = Modifier.fillMaxWidth(),
                    content = forgotPasswordButtonContent(isLoading)
                )
            } else {
                message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                OutlinedTextField(
                    value = code.value,
                    onValueChange = codeChangeHandler(code, error),
                    label = { Text("קוד איפוס") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = newPassword.value,
                    onValueChange = newPasswordChangeHandler(newPassword, error),
                    label = { Text("סיסמה חדשה") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = confirmPassword.value,
                    onValueChange = confirmPasswordChangeHandler(confirmPassword, error),
                    label = { Text("אימות סיסמה") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        // Checked here, so a bad entry never reaches the server.
                        when {
                            code.value.isBlank() || newPassword.value.isEmpty() -> error.value = "נא למלא את כל השדות"
                            newPassword.value != confirmPassword.value -> error.value = "הסיסמאות אינן תואמות"
                            else -> scope.launch {
                                isLoading.value = true
                                repository.resetPassword(email.value.trim(), code.value.trim(), newPassword.value)
                                    .onSuccess { navController.popBackStack() }
                                    .onFailure { error.value = it.message }
                                isLoading.value = false
                            }
                        }
                    },
                    enabled = !isLoading.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("אפס סיסמה") }
            }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
