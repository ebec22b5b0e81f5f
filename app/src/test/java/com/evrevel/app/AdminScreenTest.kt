package com.evrevel.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.api.RetrofitClient
import com.evrevel.app.data.model.GuestRequest
import com.evrevel.app.data.model.RegisterRequest
import com.evrevel.app.data.repository.CartRepository
import com.evrevel.app.ui.screens.NextPageAction
import com.evrevel.app.ui.screens.PreviousPageAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AdminScreenTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()
    private val api = RetrofitClient.apiService
    private val tag = "t${System.nanoTime()}"

    // What lies below the screen is composed only once scrolled into view.
    private fun waitShown(text: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun waitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    // The admin account logs in (or is registered on first use), then lists -> profile -> admin.
    private fun openAdmin(admin: Boolean = true) {
        if (admin) runBlocking {
            repo.login(TestServer.ADMIN_EMAIL, "secret1").getOrNull()
                ?: repo.register("מנהל", TestServer.ADMIN_EMAIL, "secret1").getOrThrow()
        } else TestServer.signIn()
        activity.launch()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("פרופיל").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("פרופיל").performClick()
        compose.waitFor("ניהול מערכת")
        compose.onNodeWithText("ניהול מערכת").performScrollTo().performClick()
    }

    private fun search() {
        compose.waitFor("Benutzer gesamt", substring = true)
        compose.onNodeWithText("Suche nach Name oder E-Mail").performTextInput(tag)
    }

    @Test
    fun filtersSearchesAndDeletesUsers() {
        runBlocking {
            api.register(RegisterRequest("$tag רשום", TestServer.newEmail(), "secret1"))
            api.guestLogin(GuestRequest("$tag אורח"))
        }
        openAdmin()
        search()
        waitShown("2 Benutzer")
        waitShown("$tag רשום")
        waitShown("Gäste")
        compose.onNodeWithText("Gäste").performClick()
        waitShown("1 Benutzer")
        waitShown("$tag אורח")
        waitGone("$tag רשום")

        compose.onNodeWithContentDescription("Löschen $tag אורח").performClick()
        compose.onNodeWithText("Bestätigen").performClick()
        waitShown("0 Benutzer")
        compose.onNodeWithText("$tag אורח", substring = true).assertTextContains("נמחק", substring = true)
    }

    @Test
    fun cleansUpInactiveGuests() {
        runBlocking { api.guestLogin(GuestRequest("$tag ישן")) }
        TestServer.server.settings["inactive_days"] = "0"
        try {
            openAdmin()
            search()
            waitShown("$tag ישן")
            compose.onNodeWithContentDescription("Inaktive bereinigen").performClick()
            compose.onNodeWithText("Bestätigen").performClick()
            compose.waitFor("נמחקו", substring = true)
            waitGone("$tag ישן")
        } finally {
            TestServer.server.settings.remove("inactive_days")
        }
    }

    @Test
    fun refusesNonAdmin() {
        openAdmin(admin = false)
        compose.waitFor("אין לך הרשאת מנהל")
    }

    @Test
    fun pagingStaysWithinBounds() {
        val page = mutableStateOf(1)
        val pages = mutableStateOf(2)
        PreviousPageAction(page)()
        assertEquals(1, page.value)
        repeat(2) { NextPageAction(page, pages)() }
        assertEquals(2, page.value)
        PreviousPageAction(page)()
        assertEquals(1, page.value)
    }
}
