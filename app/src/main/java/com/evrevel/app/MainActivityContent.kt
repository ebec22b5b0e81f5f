/*
 * Shows the app's root UI inside an activity: everything is laid out right-to-left, an update
 * prompt can be shown over the screens, and a navigation graph starting at the login screen hosts
 * them. One set of remembered state values drives the update dialog. Those values are filled from
 * saved preferences when a pending update exists, and the dialog's buttons read them back. A
 * collector on the activity's navigation flow turns incoming action strings into navigation on the
 * same controller that the NavHost uses, so both share one back stack.
 */
package com.evrevel.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evrevel.app.ui.screens.*

// Root content of MainActivity: RTL layout, update dialog and the app's navigation graph.
internal class MainActivityContent(private val activity: MainActivity) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Providing Rtl here makes every descendant, including the dialog and all navigation
        // destinations, mirror its layout.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // The same controller is used by the action collector below and by the NavHost, so
                // navigation from either goes through one back stack.
                val navController = rememberNavController()
                // These are plain remember values rather than rememberSaveable, so they are
                // rebuilt, and the dialog closes, whenever this composition is recreated from
                // scratch.
                val showUpdateDialog = remember { mutableStateOf(false) }
                val updateUrl = remember { mutableStateOf("") }
                val updateNotes = remember { mutableStateOf("") }
                val newVersionName = remember { mutableStateOf("") }
                val forceUpdate = remember { mutableStateOf(false) }
                val isDownloading = remember { mutableStateOf(false) }
                val context = LocalContext.current

                // A Unit key means this effect starts once when the composition is entered and is
                // not restarted by later recompositions.
                LaunchedEffect(Unit) { checkForUpdate(context) }

                LaunchedEffect(Unit) {
                    // A stored pending_url is what marks a pending update; a missing key yields
                    // null, and then the dialog state is left at its defaults.
                    val savedUrl = activity.getSharedPreferences("app_update", Context.MODE_PRIVATE).getString("pending_url", null)
                    if (savedUrl != null) {
                        updateUrl.value = savedUrl
                        // The elvis fallback turns a stored null into an empty string, so the text
                        // checks in the dialog body never see null.
                        updateNotes.value = activity.getSharedPreferences("app_update", Context.MODE_PRIVATE).getString("pending_notes", "") ?: ""
                        newVersionName.value = activity.getSharedPreferences("app_update", Context.MODE_PRIVATE).getString("pending_version", "") ?: ""
                        forceUpdate.value = activity.getSharedPreferences("app_update", Context.MODE_PRIVATE).getBoolean("pending_force", false)
                        // This flag is set last, so the dialog appears with its URL, notes,
                        // version and force flag already filled.
                        showUpdateDialog.value = true
                    }
                }

                // The dialog exists only while this flag is true; each close path sets it to
                // false.
                if (showUpdateDialog.value) {
                    // A back press or a tap outside closes the dialog only when the update is not
                    // forced and no download is running.
                    AlertDialog(
                        onDismissRequest = remember {
                            { if (!forceUpdate.value && !isDownloading.value) showUpdateDialog.value = false }
                        },
                        confirmButton = {
                            Button(
                                onClick = remember(context, updateUrl) {
                                    {
                                        // This flag is set before the download call, so the
                                        // confirm button is disabled at once and the dismiss paths
                                        // stop closing the dialog. The lambda reads
                                        // updateUrl.value only when clicked, so it uses the
                                        // current URL even though it is remembered by the state
                                        // object.
                                        isDownloading.value = true
                                        downloadAndInstallApk(context, updateUrl.value)
                                    }
                                },
                                enabled = !isDownloading.value
                            ) { Text("עדכן") }
                        },
                        dismissButton = {
                            if (!forceUpdate.value) {
                                // The lambda repeats the forced and downloading checks from
                                // onDismissRequest, so this button and the outside-tap path follow
                                // the same rule.
                                FilledTonalButton(onClick = remember(forceUpdate, isDownloading) {
                                    { if (!forceUpdate.value && !isDownloading.value) showUpdateDialog.value = false }
                                }) { Text("מאוחר יותר") }
                            }
                        },
                        title = {
                            Text(
                                if (isDownloading.value) "מוריד עדכון..." else "עדכון זמין",
                                fontWeight = FontWeight.Bold
                            )
                        },
                        text = {
                            Column {
                                // With an empty version name, this line shows the label with
                                // nothing after it.
                                Text("גרסה ${newVersionName.value}")
                                // Blank notes, including whitespace only, are left out together
                                // with their spacer.
                                if (updateNotes.value.isNotBlank()) {
                                    Spacer(modifier = Modifier.height(8.dp))
                                    Text(updateNotes.value, style = MaterialTheme.typography.bodySmall)
                                }
                                // While a download runs, an indeterminate progress bar replaces
                                // the hint text, and the title switches to its downloading
                                // wording.
                                if (isDownloading.value) {
                                    Spacer(modifier = Modifier.height(8.dp))
                                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                                } else {
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text("לחץ 'עדכן' כדי להוריד", style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        },
                        shape = RoundedCornerShape(20.dp)
                    )
                }

                LaunchedEffect(Unit) {
                    // Actions are handled by prefix, and a string that matches neither branch is
                    // ignored. Collection lasts as long as this composition.
                    activity.navigationFlow.collect { action ->
                        when {
                            action.startsWith("join?code=") -> {
                                // For example, "join?code=AB12" passes "AB12" to the activity's
                                // handler instead of navigating here directly.
                                activity.handleDeepLinkNav(navController, action.substringAfter("join?code="))
                            }
                            action.startsWith("open-budget-group/") -> {
                                val groupId = action.substringAfter("open-budget-group/")
                                // For example, "open-budget-group/42" navigates to
                                // "budget-group/42", which matches the budget-group/{groupId}
                                // route below.
                                navController.navigate("budget-group/$groupId")
                            }
                        }
                    }
                }
                // Route strings given to navigate must match one of these patterns, or navigation
                // to them fails.
                NavHost(navController = navController, startDestination = "login") {
                    composable("login") { LoginScreen(navController) }
                    composable("forgot-password") { ForgotPasswordScreen(navController) }
                    composable("lists") { ListsScreen(navController) }
                    composable("profile") { ProfileScreen(navController) }
                    composable("admin") { AdminScreen(navController) }
                    composable(
                        "budget-group/{groupId}",
                        arguments = listOf(navArgument("groupId", GroupIdArg))
                    ) { BudgetGroupScreen(navController) }
                    // inBudgetGroup is a query argument, so "shopping/7" and
                    // "shopping/7?inBudgetGroup=true" both match this route.
                    composable(
                        "shopping/{listId}?inBudgetGroup={inBudgetGroup}",
                        arguments = listOf(
                            navArgument("listId", ShoppingListIdArg),
                            navArgument("inBudgetGroup", InBudgetGroupArg)
                        )
                    ) { ShoppingScreen(navController) }
                    composable(
                        "cart/{listId}",
                        arguments = listOf(navArgument("listId", CartListIdArg))
                    ) { CartScreen(navController) }
                    composable(
                        "share/{listId}",
                        arguments = listOf(navArgument("listId", ShareListIdArg))
                    ) { ShareScreen(navController) }
                    composable(
                        "compare/{listId}",
                        arguments = listOf(navArgument("listId", CompareListIdArg))
                    ) { CompareScreen(navController) }
                    // This route takes the same "join?code=" form as the action strings handled by
                    // the collector above.
                    composable(
                        "join?code={code}",
                        arguments = listOf(navArgument("code", JoinCodeArg))
                    ) { JoinScreen(navController) }
                    // Both values are path segments, so a route such as "price-history/milk/3"
                    // fills productName with "milk" and chainId with "3".
                    composable(
                        "price-history/{productName}/{chainId}",
                        arguments = listOf(
                            navArgument("productName", ProductNameArg),
                            navArgument("chainId", ChainIdArg)
                        )
                    ) { PriceHistoryScreen(navController) }
                }
            }
        }
    }
}
