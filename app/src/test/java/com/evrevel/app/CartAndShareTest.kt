/*
 * Drives the list screen through MainActivity against the test server. openList signs in, builds a
 * list on the server through CartRepository, puts the first inCart items in the cart, then opens
 * the list by tapping its name. The cart test moves one item back to the list, clears the cart,
 * and checks the stored items with serverItems. The share test reads the text from the chooser
 * intents that Robolectric records, through sharedText, and checks the invite code on the
 * clipboard.
 */
package com.evrevel.app

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The cart and share jobs, reached from a list opened on the lists screen. */
@RunWith(AndroidJUnit4::class)
class CartAndShareTest {
    /**
     * Reading TestServer.server while the test class is constructed makes sure that object is
     * initialized before any rule or test body runs.
     */
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * order = 1 places this rule inside the compose rule, so the activity is torn down before the
     * compose rule's own teardown.
     */
    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Reads the items straight from the server, so assertions check what was stored rather than
     * what the screen shows; getOrThrow turns a failed call into a test failure.
     */
    private fun serverItems(list: ShoppingList) = runBlocking { repo.getItems(list.id).getOrThrow() }

    private fun openList(vararg items: String, inCart: Int = 0): ShoppingList {
        TestServer.signIn()
        val list = runBlocking {
            val list = repo.createList("רשימת בדיקה").getOrThrow()
            items.forEachIndexed { i, name ->
                val item = repo.addItem(list.id, name, "OTHER", 1.0, "יח'").getOrThrow()
                // Only indices below inCart go into the cart: with חלב, לחם, ביצים and inCart = 2,
                // חלב and לחם are in the cart and ביצים stays out.
                if (i < inCart) repo.toggleItemCart(list.id, item.id, true).getOrThrow()
            }
            list
        }
        activity.launch()
        compose.waitFor("רשימת בדיקה")
        compose.onNodeWithText("רשימת בדיקה").performClick()
        // Waits for the last item and then for a quiet server, so every load has settled before
        // the test clicks.
        compose.waitFor(items.last())
        compose.waitForQuietServer()
        return list
    }

    /** The text of the last share sheet started. */
    private fun sharedText(): String {
        // peekNextStartedActivity only looks; nextStartedActivity below takes the intent off the
        // queue, so a later call sees the next share.
        compose.waitWithLooper { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun putsOneBackAndClearsCart() {
        val list = openList("חלב", "לחם", "ביצים", inCart = 2)
        compose.onNodeWithText("עגלה (2)", useUnmergedTree = true).performClick()
        compose.waitFor("עגלה (2)")
        // With two items in the cart, index 0 is the first "החזר לרשימה" button; the wait below
        // watches the server's in-cart count drop from 2 to 1.
        compose.onAllNodesWithText("החזר לרשימה")[0].performClick()
        compose.waitWithLooper { serverItems(list).count { it.inCart } == 1 }
        compose.onNodeWithContentDescription("נקה עגלה").performClick()
        compose.onNodeWithText("נקה").performClick()
        compose.waitFor("העגלה ריקה")
        // Clearing the cart takes what was still in it off the list: of the two cart items, one
        // went back and the other is gone, leaving חלב and ביצים, both out of the cart.
        assertEquals(listOf("חלב" to false, "ביצים" to false), serverItems(list).map { it.name to it.inCart })
    }

    @Test
    fun sharesListAndInvite() {
        val list = openList("חלב")
        // The icon described as "הקלטה קולית" is the one that starts the list share here; its text
        // opens with the list name between asterisks.
        compose.onNodeWithContentDescription("הקלטה קולית").performClick()
        assertTrue(sharedText().startsWith("🛒 *רשימת בדיקה*"))

        compose.onNodeWithContentDescription("שיתוף").performClick()
        compose.waitFor(list.inviteCode)
        compose.onNodeWithText("העתק קוד").performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // The copy reaches the clipboard asynchronously, so the test polls until its first item
        // equals the invite code.
        compose.waitWithLooper { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == list.inviteCode }
        compose.onNodeWithText("שתף בוואטסאפ").performClick()
        val invite = sharedText()
        // Passing invite as the message prints the full shared text if the check fails.
        assertTrue(invite, invite.startsWith("🛒 הוזמנת") && "*${list.inviteCode}*" in invite)
    }
}
