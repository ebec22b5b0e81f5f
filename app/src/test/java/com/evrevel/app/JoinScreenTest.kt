/*
 * Checks the join screen through MainActivity against the test server. One test makes a list as
 * one account, signs in as a second, opens a join deep link carrying the invite code, taps join,
 * and checks that the second account now holds that list. The other test reaches the join screen
 * from the lists screen and checks the empty-code prompt and the server's refusal of an unknown
 * code.
 */
package com.evrevel.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** JoinScreen, from MainActivity against the stub server. */
@RunWith(AndroidJUnit4::class)
class JoinScreenTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    /**
     * A getter, so each use calls getInstance again instead of keeping one instance per test
     * object.
     */
    private val repository get() = CartRepository.getInstance()

    /**
     * Returns true when any node shows exactly this text; unlike onNodeWithText, it does not fail
     * when there are no matches or several.
     */
    private fun found(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun joinsFromDeepLinkAndOpensList() {
        TestServer.signIn()
        val list = runBlocking { repository.createList("משותפת").getOrThrow() }
        TestServer.signIn() // a second account, now the stored login
        // setClass makes the link explicit for MainActivity while the URI carries the code.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("evrevel://join?code=${list.inviteCode}"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        activity.launch(link)
        compose.waitFor("הצטרפות לרשימה")
        compose.onNodeWithText(list.inviteCode).assertExists()
        compose.onNodeWithText("הצטרף").performClick()
        // The join screen's title disappearing shows that the app moved on after the join.
        compose.waitUntil(10_000) { !found("הצטרפות לרשימה") }
        // The second account started with no lists, so after the join it holds exactly the joined
        // list.
        assertEquals(listOf(list.id), runBlocking { repository.getLists() }.getOrThrow().map { it.id })
    }

    @Test
    fun refusesEmptyAndWrongCode() {
        TestServer.signIn()
        // The refusal text is taken from the server first, so the screen check below does not
        // hard-code the server's message.
        val refusal = runBlocking { repository.joinList("NO-SUCH") }.exceptionOrNull()!!.message!!
        activity.launch()
        compose.waitFor("הרשימות שלי")
        compose.onNodeWithContentDescription("הצטרפות לרשימה").performClick()
        compose.waitFor("קוד הזמנה")
        // With the field still empty, the screen shows its own prompt for a code.
        compose.onNodeWithText("הצטרף").performClick()
        compose.waitFor("נא להזין קוד הזמנה")
        compose.onNodeWithText("קוד הזמנה").performTextInput("NO-SUCH")
        compose.onNodeWithText("הצטרף").performClick()
        compose.waitFor(refusal)
    }
}
