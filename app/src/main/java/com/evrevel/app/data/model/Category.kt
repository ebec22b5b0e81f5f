/*
 * Grocery categories, each pairing a Hebrew label, an emoji icon, a Compose color and a sort
 * position; fromString turns text into an entry and falls back to OTHER.
 */
package com.evrevel.app.data.model

import androidx.compose.ui.graphics.Color

// ============================================
// CATEGORY
// ============================================
enum class Category(val hebrewLabel: String, val icon: String, val color: Color, val sortOrder: Int) {
    DAIRY("מוצרי חלב", "🥛", Color(0xFF81D4FA), 0),
    MEAT("בשר ועוף", "🥩", Color(0xFFEF5350), 1),
    PRODUCE("ירקות ופירות", "🥬", Color(0xFF66BB6A), 2),
    LEGUMES("קטניות ודגנים", "🫘", Color(0xFF8D6E63), 3),
    BAKERY("מאפים", "🍞", Color(0xFFFF9800), 4),
    FROZEN("קפואים", "🧊", Color(0xFF4DD0E1), 5),
    DRINKS("משקאות", "🥤", Color(0xFFAB47BC), 6),
    SNACKS("חטיפים", "🍿", Color(0xFFFFD54F), 7),
    CLEANING("ניקיון", "🧹", Color(0xFF26A69A), 8),
    OTHER("אחר", "📦", Color(0xFF9E9E9E), 9);

    companion object {
        /**
         * Matches enum names ignoring case, so "dairy" gives DAIRY; unknown or empty text gives
         * OTHER instead of throwing.
         */
        fun fromString(value: String): Category {
            return entries.find { it.name.equals(value, ignoreCase = true) } ?: OTHER
        }
    }
}
