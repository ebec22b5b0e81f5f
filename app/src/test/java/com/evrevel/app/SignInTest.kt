/*
 * Drives the sign-in flows through MainActivity: registering, logging in, entering as a guest,
 * refused attempts and resetting a password. Tests that need an existing account create it through
 * TestServer.signIn and then log the repository out, so the app opens on the login screen with a
 * known e-mail and the password secret1. Reset codes are read from the stub server's log, where it
 * records each mailed code. Outcomes are checked on screen and through CartRepository.isLoggedIn.
 */
package com.evrevel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** LoginScreen and ForgotPasswordScreen, from MainActivity against the stub server. */
@RunWith(AndroidJUnit4::class)
class SignInTest {
    /**
     * Starts the stub server and sets the API URL before anything touches the repository.
     */
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Inside the compose rule, so the activity is closed before that rule is torn down.
     */
    @get:Rule(order = 1)
    val activity = MainActivityRule()

    /**
     * A getter, so each use calls CartRepository.getInstance() again instead of keeping one
     * reference.
     */
    private val repository get() = CartRepository.getInstance()

    // The sign-in screens scroll, and the test screen is small.
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /** An account on the server, with no stored login. */
    private fun account(): String = TestServer.signIn().also { repository.logout() }

    /**
     * Waits for the login title, so every test starts from the login screen; it returns the
     * scenario for tests that act on the activity.
     */
    private fun start() = activity.launch().also { compose.waitFor("התחברות") }

    /** Asks for a reset code on the forgot-password screen and reads it from the server's mail stand-in. */
    private fun askResetCode(email: String): String {
        start()
        click("שכחתי סיסמה")
        type("אימייל", email)
        click("שלח קוד איפוס")
        compose.waitFor("קוד איפוס")
        // last picks the newest mail to this address, so a repeated request reads its own code; if
        // there is no such line, last throws and the test fails.
        return TestServer.server.log.last { it.startsWith("MAIL to $email:") }.substringAfter("reset code ").trim()
    }

    @Test
    fun registers() {
        start()
        click("אין לך חשבון? הירשם")
        type("שם", "דנה")
        // A fresh address, because the server refuses one that is already registered.
        type("אימייל", TestServer.newEmail())
        type("סיסמה", "secret1")
        click("הירשם")
        compose.waitFor("הרשימות שלי")
        assertTrue(repository.isLoggedIn())
    }

    @Test
    fun logsInAndLeavesLoginBehind() {
        val email = account()
        val scenario = start()
        type("אימייל", email)
        type("סיסמה", "secret1")
        click("התחבר")
        compose.waitFor("הרשימות שלי")
        // Login is gone from the back stack: "back" on the lists closes the app.
        var finishing = false
        // onActivity runs the block on the main thread and waits for it, so finishing is set
        // before the assertion reads it.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        assertTrue(finishing)
    }

    @Test
    fun entersAsGuest() {
        start()
        click("כניסה כאורח")
        compose.waitFor("הרשימות שלי")
        assertTrue(repository.isLoggedIn())
    }

    @Test
    fun refusesEmptyFieldsAndWrongPassword() {
        val email = account()
        // Fails a login through the repository first to learn the exact refusal text, so the
        // screen check needs no copy of the server's message.
        val refusal = runBlocking { repository.login(email, "wrong1") }.exceptionOrNull()!!.message!!
        start()
        // Clicking with both fields empty must show the local fill-in prompt.
        click("התחבר")
        compose.waitFor("נא למלא את כל השדות")
        type("אימייל", email)
        type("סיסמה", "wrong1")
        click("התחבר")
        compose.waitFor(refusal)
        // Neither the direct attempt nor the one from the screen left a login behind.
        assertFalse(repository.isLoggedIn())
    }

    @Test
    fun resetsPasswordWithMailedCode() {
        val email = account()
        val code = askResetCode(email)
        type("קוד איפוס", code)
        type("סיסמה חדשה", "newpass2")
        type("אימות סיסמה", "newpass2")
        click("אפס סיסמה")
        // A successful reset returns to the login screen, where the new password must then work.
        compose.waitFor("התחברות")
        type("אימייל", email)
        type("סיסמה", "newpass2")
        click("התחבר")
        compose.waitFor("הרשימות שלי")
    }

    @Test
    fun refusesConfirmationThatDiffers() {
        val email = account()
        val code = askResetCode(email)
        type("קוד איפוס", code)
        type("סיסמה חדשה", "newpass2")
        type("אימות סיסמה", "newpass3")
        click("אפס סיסמה")
        compose.waitFor("הסיסמאות אינן תואמות")
        // No request went out: the code was not used and the old password still works.
        assertTrue(runBlocking { repository.resetPassword(email, code, "newpass4") }.isSuccess)
    }
}
