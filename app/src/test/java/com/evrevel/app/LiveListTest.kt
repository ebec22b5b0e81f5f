/*
 * Checks the live behaviour of an open list in MainActivity: notifications about another member's
 * changes, and the budget warning. A second account is registered and joined directly through the
 * API service, so its changes reach the server while the app stays signed in as the first account.
 * Notifications are read from Robolectric's shadow NotificationManager by their title or text.
 * Each test clears NotificationHelper's stored instance first, so the helper uses the current
 * Application.
 */
package com.evrevel.app

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.api.RetrofitClient
import com.evrevel.app.data.model.AddItemRequest
import com.evrevel.app.data.model.JoinListRequest
import com.evrevel.app.data.model.RegisterRequest
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.data.model.ToggleCartRequest
import com.evrevel.app.data.repository.CartRepository
import com.evrevel.app.util.NotificationHelper
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class LiveListTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()
    private val api = RetrofitClient.apiService
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // NotificationHelper keeps the first Application it saw; each test has a new one.
    @Before
    fun resetNotificationHelper() {
        // Sets the static field named instance to null through reflection, so the next use builds
        // a fresh helper.
        NotificationHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Passes when any posted notification has this text as either its title or its body.
     */
    private fun waitForNotification(text: String) = compose.waitWithLooper {
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.any {
            it.extras.getCharSequence(Notification.EXTRA_TITLE) == text || it.extras.getCharSequence(Notification.EXTRA_TEXT) == text
        }
    }

    // The list as the user opens it from the lists screen.
    private fun open(list: ShoppingList, firstItem: String) {
        activity.launch()
        compose.waitFor(list.name)
        compose.onNodeWithText(list.name).performClick()
        compose.waitFor(firstItem)
        // Waits until the server is quiet after the list opens, so later changes arrive as updates
        // and not as part of the first load.
        compose.waitForQuietServer()
    }

    @Test
    fun notifiesOfAnotherMembersChanges() {
        TestServer.signIn()
        val list = runBlocking { repo.createList("קניות משותפות").getOrThrow() }
        val milk = runBlocking { repo.addItem(list.id, "חלב", "DAIRY", 1.0, "יח'").getOrThrow() }
        val other = runBlocking {
            // Registered through the raw API, not the repository, so the stored login remains the
            // first account; calls send the token with a "Bearer " prefix.
            val token = "Bearer " + api.register(RegisterRequest("יוסי", TestServer.newEmail(), "secret1")).body()!!.token
            api.joinList(token, JoinListRequest(list.inviteCode))
            token
        }
        open(list, "חלב")

        runBlocking {
            api.addItem(other, list.id, AddItemRequest("לחם", "BAKERY", 1.0, "יח'", null))
            // The other member puts חלב in the cart; together with the added לחם, that gives two
            // separate notifications.
            api.toggleCart(other, milk.id, ToggleCartRequest(null, null))
        }
        // Runs the main looper for up to ten seconds, so the updates that reached the app are
        // processed.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        waitForNotification("יוסי הוסיף/ה \"לחם\" לרשימה")
        waitForNotification("\"חלב\" סומן כנרכש")
        compose.waitFor("לחם")
    }

    @Test
    fun warnsAtEightyPercentOfTheBudget() {
        TestServer.signIn()
        val list = runBlocking { repo.createList("רשימה עם תקציב").getOrThrow() }
        runBlocking {
            // A budget of 100 and one item priced 85, so that item alone is 85 percent of the
            // budget, past the eighty percent in the test's name.
            repo.setBudget(list.id, 100.0).getOrThrow()
            repo.addItem(list.id, "גבינה", "DAIRY", 1.0, "יח'", 85.0).getOrThrow()
        }
        open(list, "גבינה")
        // The item row is scrolled into view and tapped, and the tap is what leads to the warning.
        compose.onNodeWithText("גבינה", useUnmergedTree = true).performScrollTo().performClick()
        waitForNotification("אזהרת תקציב")
    }
}
