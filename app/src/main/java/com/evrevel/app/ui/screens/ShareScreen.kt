package com.evrevel.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.data.repository.CartRepository
import com.evrevel.app.util.WhatsAppSharer

/** "share/{listId}": the list's invite code, to copy or to send by WhatsApp or the share sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShareScreen(navController: NavHostController) {
    val args = remember { navController.currentBackStackEntry?.arguments }
    val listId = args?.getString("listId").orEmpty()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    var list by remember { mutableStateOf<ShoppingList?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(listId) {
        CartRepository.getInstance().getList(listId)
            .onSuccess { list = it }
            .onFailure { error = it.message }
    }

    Scaffold(
        topBar = {
            BackTopBar(
                navController = navController,
                title = { Text("שיתוף רשימה") }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            val shown = list
            if (shown == null) {
                if (error == null) CircularProgressIndicator()
            } else {
                Text(shown.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("הזמינו חברים ובני משפחה לרשימה עם קוד ההזמנה:", textAlign = TextAlign.Center)
                Card {
                    Text(
                        shown.inviteCode,
                        modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
                        style = MaterialTheme.typography.headlineLarge,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 4.sp
                    )
                }
                OutlinedButton(onClick = {
                    clipboard.setText(AnnotatedString(shown.inviteCode))
                    Toast.makeText(context, "הקוד הועתק", Toast.LENGTH_SHORT).show()
                }) {
                    Icon(Icons.Default.ContentCopy, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("העתק קוד")
                }
                Button(onClick = { WhatsAppSharer.shareInvite(context, shown) }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Default.Share, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("שתף בוואטסאפ")
                }
                OutlinedButton(
                    onClick = {
                        WhatsAppSharer.shareGeneric(context, "הצטרפו לרשימת הקניות \"${shown.name}\" עם קוד ההזמנה: ${shown.inviteCode}")
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("שיתוף באפליקציה אחרת") }
            }
        }
    }
}
