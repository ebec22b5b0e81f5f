package com.evrevel.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

// BudgetGroupScreen, opened as evrevel://open-budget-group/ID, against the stub server.
@RunWith(AndroidJUnit4::class)
class BudgetGroupScreenTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val repo = CartRepository.getInstance()

    /**
     * Signs in, makes a group with [lists] (the first holding milk, bought for [paid] if given) and
     * opens it through its deep link; returns the lists' ids.
     */
    private fun openGroup(vararg lists: String, paid: Double? = null): List<String> {
        TestServer.signIn()
        val (group, ids) = runBlocking {
            val group = repo.createBudgetGroup("בית", 1000.0).getOrThrow().id
            val ids = lists.map { repo.createListInGroup(group, it).getOrThrow().id }
            ids.firstOrNull()?.let {
                val milk = repo.addItem(it, "חלב", "DAIRY", 1.0, "יח'").getOrThrow()
                if (paid != null) repo.toggleItemCart(it, milk.id, true, paid, 1).getOrThrow()
            }
            group to ids
        }
        activity.launch(
            Intent(Intent.ACTION_VIEW, Uri.parse("evrevel://open-budget-group/$group"))
                .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        )
        compose.waitFor("רשימות")
        lists.forEach { compose.waitFor(it) }
        return ids
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun clickIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    @Test
    fun showsSpendingByCategoryAndOpensAList() {
        openGroup("שבועית", paid = 12.5)
        compose.waitFor("הוצאות: ₪12.50 מתוך ₪1000.00")
        compose.waitFor("🥛 מוצרי חלב: ₪12.50")
        click("שבועית")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("רשימות").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun withoutListsCreateOpensTheCreateDialogAtOnce() {
        openGroup()
        clickIcon("רשימה חדשה")
        compose.waitFor("קטגוריה (לא חובה)")
        compose.onNodeWithText("שם").performTextInput("ירקות")
        click("צור")
        compose.waitFor("ירקות")
    }

    @Test
    fun unpurchasedItemsAreMovedBeforeTheNewListIsMade() {
        val (_, newest) = openGroup("ישנה", "חדשה")
        clickIcon("רשימה חדשה")
        compose.waitFor("פריטים שלא נקנו")
        compose.onNode(isToggleable()).performClick()
        click("העבר")
        compose.waitFor("קטגוריה (לא חובה)")
        compose.onNodeWithText("שם").performTextInput("שלישית")
        click("צור")
        compose.waitFor("1 פריטים", count = 2)
        compose.waitWithLooper {
            runBlocking {
                repo.getItems(newest).getOrThrow().map { it.name } == listOf("חלב") &&
                    repo.getLists().getOrThrow().any { it.name == "שלישית" }
            }
        }
    }

    @Test
    fun failedTransferShowsTheServersError() {
        val (_, newest) = openGroup("ישנה", "חדשה")
        clickIcon("רשימה חדשה")
        compose.waitFor("פריטים שלא נקנו")
        runBlocking { repo.deleteList(newest).getOrThrow() }
        compose.onNode(isToggleable()).performClick()
        click("העבר")
        compose.waitFor("הרשימה לא נמצאה")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("הרשימה לא נמצאה").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun addsItemsOfEarlierListsToAList() {
        openGroup("ישנה", "חדשה")
        clickIcon("מרשימות קודמות לחדשה")
        compose.waitFor("פריטים מרשימות קודמות")
        compose.onNode(isToggleable()).performClick()
        click("הוסף")
        compose.waitFor("1 פריטים", count = 2)
    }

    @Test
    fun deletesAListAfterConfirming() {
        openGroup("ישנה")
        clickIcon("מחק ישנה")
        click("מחק")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("ישנה").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun editsNameAndBudget() {
        openGroup()
        clickIcon("עריכת קבוצה")
        compose.waitFor("יום איפוס (1-28)")
        compose.onNodeWithText("שם").apply { performTextClearance(); performTextInput("משפחה") }
        compose.onNodeWithText("תקציב חודשי (₪)").apply { performTextClearance(); performTextInput("1500") }
        click("שמור")
        compose.waitFor("משפחה")
        compose.waitFor("הוצאות: ₪0.00 מתוך ₪1500.00")
    }

    @Test
    fun shareDialogListsTheMembers() {
        openGroup()
        clickIcon("שיתוף")
        compose.waitFor("טסט (מנהל)")
    }
}
