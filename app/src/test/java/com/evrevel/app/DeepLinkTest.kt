/*
 * Starts MainActivity with VIEW intents on the evrevel scheme and checks where each one lands. A
 * join link, given at launch, opens the join screen with its code filled in. A budget-group link,
 * handed to the running activity through onNewIntent, opens that group.
 */
package com.evrevel.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DeepLinkTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()

    /**
     * An explicit intent names MainActivity directly and carries the URI as its data, so it
     * reaches the activity without matching intent filters.
     */
    private fun link(uri: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri), ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    @Test
    fun joinLinkOpensJoinWithItsCode() {
        TestServer.signIn()
        activity.launch(link("evrevel://join?code=AB12CD"))
        compose.waitFor("הצטרפות לרשימה")
        compose.waitFor("AB12CD")
        // It stays there: the stored login does not move on to the lists over it.
        compose.waitForIdle()
        compose.onNodeWithText("AB12CD").assertExists()
    }

    @Test
    fun budgetGroupLinkOpensTheGroup() {
        TestServer.signIn()
        // With a 3000 budget and nothing spent, the group screen reads ₪0.00 out of ₪3000.00, the
        // text waited for below.
        val group = runBlocking { repo.createBudgetGroup("משק בית", 3000.0).getOrThrow() }
        // The link reaches the app already running on the lists.
        activity.launch()
        compose.waitFor("משק בית")
        activity.scenario.onActivity {
            // callActivityOnNewIntent delivers the link to the activity that is already showing,
            // instead of starting a new one.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, link("evrevel://open-budget-group/${group.id}"))
        }
        compose.waitFor("הוצאות: ₪0.00 מתוך ₪3000.00")
    }
}
