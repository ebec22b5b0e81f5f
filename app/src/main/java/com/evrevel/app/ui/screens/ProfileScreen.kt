/*
 * Shows the signed-in user's profile from CartRepository and lets them edit name and username,
 * change the password, open the admin screen or log out. ProfileScreen keeps its state in
 * remembered MutableState holders: the loaded profile, the two edit fields, one message line and
 * the dialog flag. load() fills them when the screen first appears and again after each successful
 * save. The password dialog shares the message holder with the screen body, and changePassword
 * writes its outcome into that holder. All repository calls except logout run in the composition's
 * coroutine scope.
 */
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evrevel.app.data.model.ProfileUser
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.launch

// Changes the password and reports the outcome in the profile message; closes the dialog on success.
suspend fun changePassword(
    repository: CartRepository,
    currentPw: String,
    newPw: String,
    message: MutableState<String?>,
    showPasswordDialog: MutableState<Boolean>
) {
    // The result is checked twice, independently: success sets the message and hides the dialog,
    // while a failure leaves the dialog open and puts the exception's message in the message line,
    // or clears the line if that message is null.
    val result = repository.changePassword(currentPw, newPw)
    if (result.isSuccess) {
        message.value = "\u05d4\u05e1\u05d9\u05e1\u05de\u05d4 \u05e9\u05d5\u05e0\u05ea\u05d4 \u05d1\u05d4\u05e6\u05dc\u05d7\u05d4"
        showPasswordDialog.value = false
    }
    val error = result.exceptionOrNull()
    if (error != null) message.value = error.message
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(navController: NavHostController) {
    // remember keeps one repository reference across recompositions, so getInstance is not called
    // on every redraw.
    val repository = remember { CartRepository.getInstance() }
    val scope = rememberCoroutineScope()
    // Null means the profile is not loaded yet or loading failed; the column below uses this to
    // choose between the spinner, the error and the details.
    val profile = remember { mutableStateOf<ProfileUser?>(null) }
    val name = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    // One message slot serves both the screen body and the dialog, so text set from either place
    // appears in both while the dialog is open.
    val message = remember { mutableStateOf<String?>(null) }
    val showPasswordDialog = remember { mutableStateOf(false) }

    // Loads the profile and fills the edit fields with the stored name and username.
    suspend fun load() {
        // On success, a null username becomes an empty field through orEmpty. On failure, profile
        // keeps its previous value and only the message changes.
        repository.getProfile()
            .onSuccess { profile.value = it; name.value = it.name; username.value = it.username.orEmpty() }
            .onFailure { message.value = it.message }
    }
    // Keyed on Unit, the effect runs load once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { load() }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = { Text("הפרופיל שלי", fontWeight = FontWeight.Bold) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            val user = profile.value
            if (user == null) {
                // The spinner shows only while there is neither a profile nor a message, so a
                // failed first load shows its error instead of spinning forever; return@Column
                // skips the rest of the column.
                if (message.value == null) CircularProgressIndicator()
                return@Column
            }
            Text(user.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            user.username?.let { Text("@$it", style = MaterialTheme.typography.bodyMedium) }
            // An empty email string shows as a dash instead of a blank.
            Text("אימייל: ${user.email.ifEmpty { "-" }}")
            Text("סוג חשבון: ${if (user.isGuest) "אורח" else "משתמש רשום"}")
            // take(10) keeps at most the first ten characters of the stored value, so a
            // 20-character value shows only its first 10; a null value shows a dash.
            Text("נרשם: ${user.createdAt?.take(10) ?: "-"}")
            Text("כניסה אחרונה: ${user.lastLoginAt?.take(10) ?: "-"}")
            Text("רשימות: ${user.listCount} • קבוצות תקציב: ${user.groupCount}")

            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text("שם") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = username.value,
                onValueChange = { username.value = it },
                label = { Text("שם משתמש") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The button stays disabled while the name is blank, so a name made only of spaces is
            // never sent.
            Button(
                onClick = {
                    scope.launch {
                        // Both fields are trimmed, and a username that is empty after trimming is
                        // sent as null, so "  " clears it. The success value may be null, which
                        // falls back to a default text. load() then re-reads the profile so the
                        // header matches what was saved.
                        repository.updateProfile(name.value.trim(), username.value.trim().ifEmpty { null })
                            .onSuccess { message.value = it ?: "הפרופיל עודכן"; load() }
                            .onFailure { message.value = it.message }
                    }
                },
                enabled = name.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("שמור שינויים") }
            // Guest accounts get no password option. Clicking clears the message first, so an old
            // screen message does not show in the dialog as an error.
            if (!user.isGuest) {
                OutlinedButton(onClick = { message.value = null; showPasswordDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("שינוי סיסמה")
                }
            }
            // Navigates to the "admin" route without popping anything, so Back returns to this
            // screen.
            OutlinedButton(onClick = { navController.navigate("admin") }, modifier = Modifier.fillMaxWidth()) {
                Text("ניהול מערכת")
            }
            // Logging out clears the stored login and leaves nothing behind the login screen.
            Button(
                onClick = {
                    repository.logout()
                    navController.navigate("login") { popUpTo(navController.graph.id) { inclusive = true } }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("התנתקות") }
        }
    }

    // The dialog is composed outside the Scaffold. Its remembered fields live only while the flag
    // is true, so closing and reopening the dialog starts with empty fields.
    if (showPasswordDialog.value) {
        val currentPw = remember { mutableStateOf("") }
        val newPw = remember { mutableStateOf("") }
        // Confirm stays disabled until both fields have at least one character. A success closes
        // the dialog and drops the typed passwords with it.
        AlertDialog(
            onDismissRequest = { showPasswordDialog.value = false },
            title = { Text("שינוי סיסמה") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Here the shared message uses the error color, although a success text would
                    // also land here if the dialog stayed open.
                    message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    OutlinedTextField(
                        value = currentPw.value,
                        onValueChange = { currentPw.value = it },
                        label = { Text("סיסמה נוכחית") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                    )
                    OutlinedTextField(
                        value = newPw.value,
                        onValueChange = { newPw.value = it },
                        label = { Text("סיסמה חדשה") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = { scope.launch { changePassword(repository, currentPw.value, newPw.value, message, showPasswordDialog) } },
                    enabled = currentPw.value.isNotEmpty() && newPw.value.isNotEmpty()
                ) { Text("שנה סיסמה") }
            },
            dismissButton = { TextButton(onClick = { showPasswordDialog.value = false }) { Text("ביטול") } }
        )
    }
}
