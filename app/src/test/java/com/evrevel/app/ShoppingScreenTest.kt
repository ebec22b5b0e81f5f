/*
 * Drives the shopping-list screen end to end: each test first calls openList, which signs in a
 * fresh account, seeds a list and its items through CartRepository, launches MainActivity and
 * opens that list. Each test then acts on Compose nodes found by their Hebrew text or content
 * description. Afterwards it reads the result back through the same repository, either from the
 * server or from the repository's shared preferences. openList has to come first in every test
 * because it sets list and the sign-in that repo's calls need.
 */
package com.evrevel.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The shopping list's jobs, from the lists screen of a signed-in user against the stub server. */
@RunWith(AndroidJUnit4::class)
class ShoppingScreenTest {
    /**
     * Reading the lazy server starts it and sets the API URL property. This block sits above repo
     * because Kotlin runs init blocks and property initializers in declaration order, so the
     * property is set before CartRepository.getInstance() runs.
     */
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Order 1 puts this rule inside the compose rule, which keeps the lower default order, so
     * MainActivityRule.after() closes the activity before the compose rule is torn down.
     */
    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()

    /**
     * Refetches the current list's items from the server on every try while idling the main
     * looper, until the check passes or 10 seconds run out.
     */
    private fun waitServer(check: (List<com.evrevel.app.data.model.ShoppingItem>) -> Boolean) =
        compose.waitWithLooper { check(runBlocking { repo.getItems(list.id).getOrThrow() }) }

    /**
     * Set by openList; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var list: ShoppingList

    /** Signs in, makes a list with these items, then opens it from the lists screen. */
    private fun openList(vararg items: String, prepare: () -> Unit = {}) {
        // Registers a fresh account, so the repository holds a token before the list is created.
        TestServer.signIn()
        runBlocking {
            list = repo.createList("רשימת בדיקה").getOrThrow()
            // Every seeded item gets category OTHER, quantity 1.0 and the same unit; getOrThrow
            // fails the test at once if the server refuses.
            items.forEach { repo.addItem(list.id, it, "OTHER", 1.0, "יח'").getOrThrow() }
        }
        // Runs after the list exists, so it can use list.id, and before launch, so whatever it
        // stores is in place when the screen first reads it.
        prepare()
        activity.launch()
        compose.waitFor("רשימת בדיקה")
        compose.onNodeWithText("רשימת בדיקה").performClick()
        compose.waitFor("הוסף פריט")
        // Waiting for each seeded name and then for half a second of server silence keeps the
        // clicks that follow from landing while the list is still reloading.
        items.forEach { compose.waitFor(it) }
        compose.waitForQuietServer()
    }

    @Test
    fun addsItemFromSuggestionWithGuessedCategory() {
        openList()
        compose.onNodeWithText("הוסף פריט").performClick()
        compose.onNodeWithText("שם המוצר").performTextInput("חל")
        // Waits for one suggestion to appear, so the suggestions are rendered before the click
        // below picks a different one.
        compose.waitFor("חלה")
        compose.onNodeWithText("חלב").performClick()
        compose.onNodeWithText("הוסף").performClick()
        // No category was chosen by hand, so the category label here, and DAIRY on the server,
        // show it was derived from the picked name.
        compose.waitFor("מוצרי חלב")
        waitServer { it.map { i -> i.name to i.categoryName } == listOf("חלב" to "DAIRY") }
    }

    @Test
    fun togglesIntoCartAndUndoes() {
        openList("חלב")
        // The name itself: the card's middle may be its price button.
        compose.onNodeWithText("חלב", useUnmergedTree = true).performClick()
        // The cart counter now reports one item.
        compose.waitFor("בעגלה (1)")
        waitServer { it.single().inCart }
        compose.onNodeWithText("ביטול").performClick()
        // Undo is confirmed by the counter text leaving the screen, before checking that the
        // server flag went back too.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("בעגלה (1)").fetchSemanticsNodes().isEmpty() }
        waitServer { !it.single().inCart }
    }

    @Test
    fun deletesItem() {
        openList("לחם")
        compose.onNodeWithContentDescription("מחק").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("לחם").fetchSemanticsNodes().isEmpty() }
        waitServer { it.isEmpty() }
    }

    @Test
    fun setsAndClearsItemPrice() {
        openList("מוצר בדיקה")
        compose.onNodeWithText("מחיר").performClick()
        compose.onNodeWithText("מחיר (₪)").performTextInput("12.5")
        compose.onNodeWithText("שמור").performClick()
        compose.waitFor("₪12.50")
        // The typed 12.5 is shown with two decimals and stored as 12.5.
        waitServer { it.single().customPrice == 12.5 }
        // The price button now carries the price text, so it is found by that text.
        compose.onNodeWithText("₪12.50").performClick()
        // Emptying the field and saving clears the price, and the button falls back to its plain
        // label.
        compose.onNodeWithText("מחיר (₪)").performTextReplacement("")
        compose.onNodeWithText("שמור").performClick()
        compose.waitFor("מחיר")
        waitServer { it.single().customPrice == null }
    }

    @Test
    fun choosesTheCheapestChainWhenNoneIsSaved() {
        openList("חלב", "לחם")
        // In the stub, comparePrices orders chains by total, then by more items found, then by
        // chain id, so first() is the chain the screen should pick on its own.
        val cheapest = runBlocking { repo.comparePrices(listOf("חלב", "לחם")).getOrThrow() }.first()
        compose.waitFor("מחירים לפי: ${cheapest.chainName}")
        // The pick is stored under chain_id_<list id>; the default -1 means the key is missing,
        // and the assertion then fails.
        assertEquals(cheapest.chainId, repo.getPrefs()!!.getInt("chain_id_${list.id}", -1))
    }

    @Test
    fun choosesAndClearsChainWithPricesAndTotal() {
        // A saved choice is used as it is, so no cheapest-chain choice races the test.
        openList("חלב", "לחם") {
            // commit() writes synchronously, so the saved choice is stored before the activity
            // launches.
            repo.getPrefs()!!.edit().putInt("chain_id_${list.id}", 2).putString("chain_name_${list.id}", "רמי לוי").commit()
        }
        compose.waitFor("מחירים לפי: רמי לוי")
        compose.waitFor("₪6.50")
        compose.waitFor("₪14.40")
        compose.onNodeWithContentDescription("בחירת רשת").performClick()
        compose.onNodeWithText("שופרסל").performClick()
        compose.waitFor("₪6.90")
        compose.waitFor("₪15.80")
        // Choosing another chain overwrites the saved id.
        assertEquals(1, repo.getPrefs()!!.getInt("chain_id_${list.id}", -1))
        compose.onNodeWithContentDescription("בחירת רשת").performClick()
        compose.onNodeWithText("נקה בחירת רשת").performClick()
        compose.waitFor("בחר רשת להשוואת מחירים")
        // Once cleared, the screen asks for a chain again, and the price shown for the cleared
        // chain is gone.
        compose.onNodeWithText("₪6.90").assertDoesNotExist()
    }

    @Test
    fun setsListBudget() {
        openList()
        compose.onNodeWithContentDescription("תבניות מועדפות").performClick()
        compose.onNodeWithText("סכום (₪)").performTextInput("500")
        // Replaced rather than typed, so any text the field already holds is overwritten.
        compose.onNodeWithText("יום איפוס בחודש (1-31)").performTextReplacement("10")
        compose.onNodeWithText("שמור").performClick()
        // Nothing has been bought yet, so the header shows 0 spent of the 500 just set.
        compose.waitFor("₪0.00 מתוך ₪500.00")
        val budget = runBlocking { repo.getBudget(list.id).getOrThrow() }
        // Both values are read back from the server, not from the screen.
        assertEquals(500.0 to 10, budget.monthlyBudget to budget.resetDay)
    }
}
