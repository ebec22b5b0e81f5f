/*
 * Checks the profile screen, opened from the lists through the profile icon. Each test signs in
 * and, where needed, seeds data through CartRepository. It reads or edits the account on screen,
 * then confirms the result on the server: saved name and username, a password change after the
 * server first refuses a wrong current password, and a logout that leaves nothing to go back to.
 */
package com.evrevel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileScreenTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()

    /**
     * Scrolls first, because the buttons can sit below the visible part of the form.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    // From the lists, as the user goes: the profile icon.
    private fun openProfile() {
        activity.launch()
        // The lists screen loads before its toolbar icon exists, so the test waits for the icon.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("פרופיל").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("פרופיל").performClick()
    }

    @Test
    fun showsAndEditsProfile() {
        // signIn's first argument is the account name, and it returns the email used.
        val email = TestServer.signIn("דנה")
        runBlocking { repo.createList("קניות שבועיות").getOrThrow() }
        openProfile()
        compose.waitFor("אימייל: $email")
        compose.onNodeWithText("סוג חשבון: משתמש רשום").assertExists()
        // Counts the one list created above and no budget groups.
        compose.onNodeWithText("רשימות: 1 • קבוצות תקציב: 0").assertExists()

        // The name field already holds "דנה", so it is replaced; the username field starts empty
        // and is typed into.
        compose.onNodeWithText("שם").performTextReplacement("דנה לוי")
        compose.onNodeWithText("שם משתמש").performTextInput("danal")
        click("שמור שינויים")
        // The saved username shows with an @ in front.
        compose.waitFor("@danal")
        val user = runBlocking { repo.getProfile().getOrThrow() }
        assertEquals("דנה לוי", user.name)
        assertEquals("danal", user.username)
    }

    @Test
    fun changesPasswordInDialog() {
        val email = TestServer.signIn(password = "secret1")
        openProfile()
        compose.waitFor("שינוי סיסמה")
        click("שינוי סיסמה")
        compose.onNodeWithText("סיסמה נוכחית").performTextInput("wrong1")
        compose.onNodeWithText("סיסמה חדשה").performTextInput("secret2")
        compose.onNodeWithText("שנה סיסמה").performClick()
        // The server's refusal shows and the dialog stays open.
        compose.waitFor("הסיסמה הנוכחית שגויה")
        compose.onNodeWithText("סיסמה נוכחית").performTextReplacement("secret1")
        compose.onNodeWithText("שנה סיסמה").performClick()
        compose.waitFor("הסיסמה שונתה בהצלחה")
        // After success the dialog is closed, so its current-password field is gone.
        assertTrue(compose.onAllNodesWithText("סיסמה נוכחית").fetchSemanticsNodes().isEmpty())
        // Logging in with the new password succeeds.
        assertTrue(runBlocking { repo.login(email, "secret2") }.isSuccess)
    }

    @Test
    fun logsOutToLoginWithNothingBehind() {
        TestServer.signIn()
        openProfile()
        compose.waitFor("התנתקות")
        click("התנתקות")
        compose.waitFor("התחברות")
        assertNull(repo.getToken())
        var finishing = false
        activity.scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            finishing = it.isFinishing
        }
        // Back from the login screen finishes the activity, so no earlier screen was left behind
        // the logout.
        assertTrue(finishing)
    }
}
