/*
 * Checks the pure rules below the shopping screen without a server. CategoryDetector is checked
 * for category guesses and name suggestions. ShoppingUiState is checked for how it groups items
 * outside and inside the cart. WhatsAppSharer is checked for the exact message it shares, read
 * from the chooser intent that Robolectric records.
 */
package com.evrevel.app

import android.app.Activity
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.model.Category
import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.ui.viewmodel.ShoppingUiState
import com.evrevel.app.util.CategoryDetector
import com.evrevel.app.util.WhatsAppSharer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rules the shopping screen rests on: category guessing, grouping, the shared message. */
@RunWith(AndroidJUnit4::class)
class ShoppingRulesTest {

    @Test
    fun detectorTakesTheLongestKeyword() {
        // Shorter keywords of earlier categories lie inside these names: "פיצה", "ירקות", "שוקו",
        // "דג", "קרם", "צ'יפס".
        assertEquals(Category.FROZEN, CategoryDetector.detect("פיצה קפואה"))
        // Spaces at either end do not stop a match.
        assertEquals(Category.FROZEN, CategoryDetector.detect(" ירקות קפואים "))
        assertEquals(Category.SNACKS, CategoryDetector.detect("שוקולד"))
        assertEquals(Category.LEGUMES, CategoryDetector.detect("דגנים"))
        assertEquals(Category.CLEANING, CategoryDetector.detect("קרם גוף"))
        assertEquals(Category.SNACKS, CategoryDetector.detect("תפוצ'יפס"))
        assertEquals(Category.SNACKS, CategoryDetector.detect("חטיף"))
        // A name with no keyword falls back to OTHER.
        assertEquals(Category.OTHER, CategoryDetector.detect("abc"))
    }

    @Test
    fun suggestionsFollowCategoryOrderUpToFive() {
        // Suggestions come in category order and stop at five, as "סו" shows; a query equal to a
        // whole suggestion, and a one-letter query, both return nothing.
        assertEquals(listOf("חלב", "חלה", "חלווה"), CategoryDetector.getSuggestions("חל"))
        assertEquals(listOf("סויה חלב", "סולת", "סוכר", "סופגנייה", "סודה"), CategoryDetector.getSuggestions("סו"))
        assertEquals(emptyList<String>(), CategoryDetector.getSuggestions("חלב"))
        assertEquals(emptyList<String>(), CategoryDetector.getSuggestions("ח"))
    }

    @Test
    fun uiStateGroupsItemsOutOfCartByCategoryOrder() {
        // Category names are matched regardless of case, so "dairy" counts as DAIRY, and an
        // unknown name falls into OTHER; the item in the cart is kept apart from the rest.
        val state = ShoppingUiState(items = listOf(
            ShoppingItem(id = "1", name = "לחם", categoryName = "BAKERY"),
            ShoppingItem(id = "2", name = "חלב", categoryName = "DAIRY"),
            ShoppingItem(id = "3", name = "משהו", categoryName = "unknown"),
            ShoppingItem(id = "4", name = "גבינה", categoryName = "dairy"),
            ShoppingItem(id = "5", name = "מים", categoryName = "DRINKS", inCart = true),
        ))
        // Groups follow the category order, DAIRY before BAKERY before OTHER, and within a group
        // the items keep their input order, so חלב comes before גבינה.
        assertEquals(
            listOf(Category.DAIRY to listOf("חלב", "גבינה"), Category.BAKERY to listOf("לחם"), Category.OTHER to listOf("משהו")),
            state.itemsByCategory.map { (category, items) -> category to items.map { it.name } }
        )
        assertEquals(listOf(Category.DRINKS), state.cartItemsByCategory.keys.toList())
        // cartCount counts only the one item that is in the cart.
        assertEquals(1, state.cartCount)
    }

    @Test
    fun whatsAppMessageListsItemsByCategoryThenCartThenCode() {
        // A real activity is needed for the share to start an intent that the shadow records.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        WhatsAppSharer.shareList(
            activity,
            ShoppingList(name = "שבועית", inviteCode = "ABC123"),
            listOf(
                ShoppingItem(name = "לחם", categoryName = "BAKERY"),
                ShoppingItem(name = "חלב", categoryName = "DAIRY", quantity = 2.0, unit = "ליטר"),
                ShoppingItem(name = "מים", categoryName = "DRINKS", inCart = true),
            )
        )
        // No WhatsApp here, so the message goes to the system share sheet.
        val chooser = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // Items outside the cart come first, grouped by category, each with ☐. Quantity 2.0 with
        // unit ליטר prints as "(2 ליטר)", while לחם, left at its default quantity, gets no
        // brackets. The cart section with ✅ follows, then a separator and the code in asterisks.
        assertEquals(
            "🛒 *שבועית*\n\n*רשימת קניות:*\n🥛 *מוצרי חלב*\n  ☐ חלב (2 ליטר)\n\n🍞 *מאפים*\n  ☐ לחם\n\n" +
                "*בעגלה:*\n  ✅ מים\n\n---\nקוד הצטרפות: *ABC123*\n",
            text
        )
    }
}
