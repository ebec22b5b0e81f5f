package com.evrevel.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavHostController
import com.evrevel.app.ui.theme.EvreVelTheme
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class MainActivity : ComponentActivity() {

    // Buffered, so an action from the starting intent waits until MainActivityContent collects it.
    private val navigationActions = Channel<String>(Channel.BUFFERED)

    /** "join?code=CODE" and "open-budget-group/ID" actions taken from the activity's intents. */
    val navigationFlow: Flow<String> = navigationActions.receiveAsFlow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = MainActivityContent(this)
        setContent { EvreVelTheme { content() } }
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    // evrevel://join?code=CODE and evrevel://open-budget-group/ID
    private fun handleIntent(intent: Intent?) {
        val data = intent?.data ?: return
        when (data.host) {
            "join" -> data.getQueryParameter("code")?.let { navigationActions.trySend("join?code=$it") }
            "open-budget-group" -> data.lastPathSegment?.let { navigationActions.trySend("open-budget-group/$it") }
        }
    }

    fun handleDeepLinkNav(navController: NavHostController, code: String) {
        navController.navigate("join?code=$code")
    }
}
