/*
 * Checks the price comparison and price history screens, reached as a user reaches them. openList
 * makes a budget group with one list holding the given items, and can store a chosen chain for
 * that list in preferences. It then opens the group through its deep link and taps the list. The
 * tests tap a toolbar icon and check the prices and texts that the test server's data yields.
 */
package com.evrevel.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// CompareScreen and PriceHistoryScreen, reached from a list's shopping screen as a user does.
@RunWith(AndroidJUnit4::class)
class PriceScreensTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    /** Opens a budget group's list holding [items], priced at [chainId] (kept as the chain picker keeps it, named by the id). */
    private fun openList(vararg items: String, chainId: Int? = null) {
        TestServer.signIn()
        val repo = CartRepository.getInstance()
        val group = runBlocking {
            val group = repo.createBudgetGroup("בית", 500.0).getOrThrow().id
            val list = repo.createListInGroup(group, "קניות").getOrThrow().id
            items.forEach { repo.addItem(list, it, "OTHER", 1.0, "יח'").getOrThrow() }
            // Keys carry the list id, "chain_id_<list>" and "chain_name_<list>"; the stored name
            // is "רשת <id>", yet the screens show the chain's own name, so the name on screen
            // comes from the id.
            chainId?.let { repo.getPrefs()!!.edit().putInt("chain_id_$list", it).putString("chain_name_$list", "רשת $it").commit() }
            group
        }
        // Opens the group screen directly, which is where the list row is tapped.
        activity.launch(
            Intent(Intent.ACTION_VIEW, Uri.parse("evrevel://open-budget-group/$group"))
                .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        )
        compose.waitFor("קניות")
        compose.onNodeWithText("קניות").performClick()
    }

    private fun clickIcon(description: String) {
        // The icon appears only after the shopping screen loads, so the test waits for it before
        // tapping.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(description).performClick()
    }

    @Test
    fun comparesTheListAtEveryChain() {
        openList("חלב", "במבה")
        clickIcon("השוואת מחירים")
        // ויקטורי doesn't sell במבה: cheapest with one item of two; שופרסל is the dearest.
        compose.waitFor("הזול ביותר")
        compose.waitFor("נמצאו 1 מתוך 2 פריטים")
        compose.waitFor("במבה: לא נמצא")
        // Scrolls the scrollable container until the dearest chain's card is on screen, then reads
        // its total and the saving.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("היקר ביותר"))
        compose.waitFor("₪12.40")
        compose.waitFor("חיסכון: ₪1.00")
    }

    @Test
    fun showsPriceHistoryByPeriod() {
        openList("חלב", chainId = 2)
        clickIcon("היסטוריית מחירים")
        compose.waitFor("רמי לוי")
        compose.waitFor("₪6.14")
        // ₪5.42 is absent under the default period and appears only after choosing 90 days, so the
        // default period is shorter than 90 days.
        assertTrue(compose.onAllNodesWithText("₪5.42").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("90 ימים").performClick()
        compose.waitFor("₪5.42")
    }

    @Test
    fun productTheChainDoesNotSellHasNoHistory() {
        // Chain 3 appears as ויקטורי, not as the stored "רשת 3"; the product has no price there,
        // so the empty-period message shows.
        openList("במבה", chainId = 3)
        clickIcon("היסטוריית מחירים")
        compose.waitFor("ויקטורי")
        compose.waitFor("אין מחירים לתקופה זו ברשת זו")
    }
}
