/*
 * Checks the lists screen through MainActivity against the test server. Each test signs in, seeds
 * lists or budget groups through CartRepository, launches with start, and then drives the screen
 * through the small helpers. The results are read back from the server through the repository.
 * Covered are opening a list, a group and the profile and coming back, the monthly summary over
 * groups, creating a list or a group through the choice dialog, deleting after a confirm or a
 * cancel, and the display of a server error.
 */
package com.evrevel.app

import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** ListsScreen and ListsViewModel, from MainActivity against the stub server. */
@RunWith(AndroidJUnit4::class)
class ListsScreenTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repository get() = CartRepository.getInstance()

    /**
     * substring is passed on to onAllNodesWithText, so a part of a longer text can match.
     */
    private fun found(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Waits up to ten seconds until no node shows the text, which is how the tests tell that a
     * screen was left.
     */
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !found(text) }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    private fun start() = activity.launch().also { compose.waitFor("הרשימות שלי") }

    /**
     * Goes back through the activity's back dispatcher, the same path a system back press takes.
     */
    private fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun showsListsAndGroupsAndOpensThem() {
        TestServer.signIn()
        runBlocking {
            repository.createList("סופר").getOrThrow()
            repository.createBudgetGroup("בית", 2000.0).getOrThrow()
        }
        val scenario = start()
        compose.waitFor("סופר")
        compose.waitFor("בית")
        click("סופר")
        waitGone("הרשימות שלי")
        // Each back returns to the lists, so the next row can be tapped without relaunching.
        scenario.back()
        compose.waitFor("בית")
        click("בית")
        waitGone("הרשימות שלי")
        scenario.back()
        compose.waitFor("הרשימות שלי")
        clickIcon("פרופיל")
        waitGone("הרשימות שלי")
    }

    @Test
    fun monthlySummaryAddsUpTwoGroups() {
        TestServer.signIn()
        runBlocking {
            // Two groups: 100 spent of 1000 and 50 spent of 500. Each gets one list with one item,
            // put in the cart at that price, so the month adds up to 150 out of 1500.
            for ((spent, budget) in listOf(100.0 to 1000.0, 50.0 to 500.0)) {
                val group = repository.createBudgetGroup("קבוצה $budget", budget).getOrThrow()
                val list = repository.createListInGroup(group.id, "קניות").getOrThrow()
                val item = repository.addItem(list.id, "חלב", "DAIRY", 1.0, "יח'").getOrThrow()
                repository.toggleItemCart(list.id, item.id, true, spent).getOrThrow()
            }
        }
        start()
        // One month, summed over both groups; lists in a group are not among the regular lists.
        compose.waitFor(": ₪150 מתוך ₪1500", substring = true)
        assertTrue(!found("קניות"))
    }

    @Test
    fun createsListThroughChoiceDialog() {
        TestServer.signIn()
        start()
        clickIcon("יצירה חדשה")
        click("רשימה רגילה")
        compose.onNodeWithText("שם").performTextInput("ירקות")
        click("צור")
        // Lets the dialog close and the list reload before looking for the new row.
        compose.waitForIdle()
        compose.waitFor("ירקות")
        assertEquals(listOf("ירקות"), runBlocking { repository.getLists() }.getOrThrow().map { it.name })
    }

    @Test
    fun createsBudgetGroupAndOpensIt() {
        TestServer.signIn()
        start()
        clickIcon("יצירה חדשה")
        click("קבוצת תקציב")
        compose.onNodeWithText("שם").performTextInput("משפחה")
        compose.onNodeWithText("תקציב חודשי (₪)").performTextInput("1500")
        click("צור")
        waitGone("הרשימות שלי")
        val groups = runBlocking { repository.getBudgetGroups() }.getOrThrow()
        // The budget typed as "1500" is stored as the number 1500.0.
        assertEquals(listOf("משפחה" to 1500.0), groups.map { it.name to it.monthlyBudget })
    }

    @Test
    fun deletesListAndGroupAfterConfirm() {
        TestServer.signIn()
        val (group, last) = runBlocking {
            val group = repository.createBudgetGroup("קבוצה ישנה", 100.0).getOrThrow()
            (1..7).forEach { repository.createList("רשימה $it").getOrThrow() }
            group to repository.createList("ישנה").getOrThrow()
        }
        start()
        compose.waitFor("רשימה 1")
        // The last row, at the end of a list longer than the screen, under the "+" button.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("list_${last.id}")
        clickIcon("מחק ישנה")
        click("ביטול")
        compose.waitForIdle()
        // Cancel closes the confirm dialog and leaves the list in place.
        assertTrue(!found("מחיקה") && found("ישנה"))
        clickIcon("מחק ישנה")
        click("מחק")
        waitGone("ישנה")
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("group_${group.id}")
        clickIcon("מחק קבוצה ישנה")
        click("מחק")
        waitGone("קבוצה ישנה")
        runBlocking {
            // Only the seven numbered lists remain, in their creation order, and no groups are
            // left.
            assertEquals((1..7).map { "רשימה $it" }, repository.getLists().getOrThrow().map { it.name })
            assertTrue(repository.getBudgetGroups().getOrThrow().isEmpty())
        }
    }

    @Test
    fun showsServerError() {
        TestServer.signIn()
        // Replaces the stored token, so the server refuses the next call; the refusal text is
        // fetched directly so the screen can be checked for the same words.
        repository.getPrefs()!!.edit().putString("token", "expired").commit()
        val refusal = runBlocking { repository.getLists() }.exceptionOrNull()!!.message!!
        start()
        compose.waitFor(refusal)
        // The error disappears on its own after it shows.
        waitGone(refusal)
    }
}
