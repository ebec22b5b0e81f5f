package com.evrevel.app.util

import com.evrevel.app.data.model.Category

/**
 * Detects product category based on Hebrew keywords.
 * Comprehensive Hebrew product dictionary covering common grocery items.
 */
object CategoryDetector {

    /**
     * mapOf keeps insertion order. detect takes the longest keyword found in the name, so
     * "פיצה קפואה" under FROZEN wins over "פיצה" under BAKERY; between keywords of equal length the
     * earlier category takes priority.
     */
    private val categoryKeywords: Map<Category, List<String>> = mapOf(
        Category.DAIRY to listOf(
            // Milk types
            "חלב", "גבינה", "יוגורט", "שמנת", "קוטג'", "קוטג", "לבן", "שוקו",
            // Specific dairy products
            "מוצרלה", "פרמזן", "גאודה", "עמק", "צהובה", "בולגרית", "חמאה",
            "מרגרינה", "קשקבל", "ריקוטה", "קממבר", "פודינג", "מילקי",
            "דנונה", "אקטיביה", "ביו", "קרם", "טופו", "סויה חלב"
        ),

        Category.MEAT to listOf(
            // Meats
            "בשר", "עוף", "חזה", "שניצל", "כנפיים", "ירכיים", "שוקיים",
            "סטייק", "טחון", "קבב", "המבורגר", "נקניק", "נקניקיות",
            "פרגית", "אנטריקוט", "צלעות", "כבש", "טלה", "כבד", "הודו",
            "סלמי", "פסטרמה", "נתח", "צוואר", "שישליק", "קציצות",
            "בקר", "דג", "סלמון", "טונה", "אמנון", "דניס", "פילה",
            "שרימפס", "קלמרי"
        ),

        Category.PRODUCE to listOf(
            // Fruits and vegetables
            "עגבנייה", "עגבניות", "מלפפון", "מלפפונים", "חסה", "בצל",
            "שום", "גזר", "תפוח", "תפוחים", "בננה", "בננות", "אבוקדו",
            "לימון", "תפוז", "קלמנטינה", "ענבים", "תות", "אבטיח",
            "מלון", "אפרסק", "שזיף", "נקטרינה", "מנגו", "אננס",
            "קיווי", "רימון", "פומלה", "פלפל", "חציל", "קישוא",
            "ברוקולי", "כרובית", "תרד", "רוקט", "כוסברה", "פטרוזיליה",
            "נענע", "שמיר", "בטטה", "תפוח אדמה", "דלעת", "סלרי",
            "שומר", "פטריות", "זיתים", "צנונית", "כרוב", "כרשה",
            "ירק", "ירקות", "פירות", "סלט", "עשבי תיבול"
        ),

        Category.LEGUMES to listOf(
            "אורז", "פסטה", "קוסקוס", "בורגול", "קינואה", "גריסים",
            "עדשים", "חומוס", "שעועית", "פול", "טחינה", "חיטה",
            "כוסמת", "שיבולת שועל", "קמח", "סולת", "לחם פיתה",
            "קטניות", "דגנים", "סוכר", "מלח", "פלפל שחור", "שמן",
            "שמן זית", "חומץ", "רוטב סויה", "רוטב", "קטשופ", "חרדל", "מיונז",
            "עגבניות מרוסקות", "תבלינים", "פפריקה", "כורכום", "כמון",
            "קינמון"
        ),

        Category.BAKERY to listOf(
            "לחם", "חלה", "פיתה", "באגט", "לחמנייה", "לחמניות",
            "עוגה", "עוגיות", "מאפה", "בורקס", "רוגלך", "קרואסון",
            "דונאט", "סופגנייה", "שמרים", "פיצה", "טורטייה",
            "פריכיות", "קרקר", "סדנאות"
        ),

        Category.FROZEN to listOf(
            "קפוא", "קפואים", "גלידה", "שלגון", "ארטיק",
            "ירקות קפואים", "צ'יפס", "נאגטס", "פיצה קפואה",
            "בורקס קפוא", "קציצות קפואות", "פלאפל קפוא",
            "מוקפץ", "אפונה קפואה", "תירס קפוא"
        ),

        Category.DRINKS to listOf(
            "מים", "מיץ", "קולה", "סודה", "בירה", "יין", "וודקה",
            "ערק", "ויסקי", "ג'ין", "ספרייט", "פנטה", "פיוז טי",
            "אייס טי", "מים מוגזים", "מים מינרליים", "טוניק",
            "אנרגיה", "סמוזי", "משקה", "שתייה", "קפה", "תה",
            "קקאו", "נס קפה", "קפסולות"
        ),

        Category.SNACKS to listOf(
            "חטיף", "ביסלי", "במבה", "תפוצ'יפס", "שוקולד",
            "סוכריות", "מסטיק", "גומי", "אגוזים", "שקדים",
            "בוטנים", "גרעינים", "פיצוחים", "קרמבו", "וופל",
            "פופקורן", "קורנפלקס", "גרנולה", "חטיפים", "פרינגלס",
            "דוריטוס", "אפרופו", "חלווה", "ממתקים", "סוכרייה"
        ),

        Category.CLEANING to listOf(
            "סבון", "שמפו", "מרכך", "מברשת שיניים", "משחת שיניים",
            "נייר טואלט", "מגבונים", "אקונומיקה", "אבקת כביסה",
            "מרכך כביסה", "סבון כלים", "סבון ידיים", "ספוג", "שקיות אשפה", "נוזל כלים",
            "תרסיס", "מטהר אוויר", "מגב", "סמרטוט", "פנסול",
            "דיאודורנט", "קרם גוף", "קרם פנים", "תחבושות",
            "חיתולים", "ניקיון", "אל כביסה", "מלבין", "חיטוי",
            "כפפות", "פילטר", "נר", "נרות", "גפרורים",
            "סוללות", "נורה", "שמפו", "מברשת", "מסרק"
        )
    )

    /**
     * Auto-detects the category of a product based on its name.
     * @param itemName the product name to detect category for
     * @return the detected Category, or OTHER if no match found
     */
    fun detect(itemName: String): Category {
        // The keywords are Hebrew, which has no case, so lowercase only affects any Latin letters
        // in the name. An empty or blank name contains none of the keywords and falls through to
        // OTHER.
        val normalizedName = itemName.trim().lowercase()

        // Check each category in order
        var detected = Category.OTHER
        var matchedLength = 0
        for ((category, keywords) in categoryKeywords) {
            for (keyword in keywords) {
                // The equality test is implied by contains, so any keyword occurring anywhere in
                // the name matches, including inside a longer word. The longest hit wins, so a
                // short keyword inside a longer one ("שוקו" in "שוקולד", "קרם" in "קרם גוף") does
                // not decide the category.
                if ((normalizedName == keyword || normalizedName.contains(keyword)) &&
                    keyword.length > matchedLength
                ) {
                    detected = category
                    matchedLength = keyword.length
                }
            }
        }

        return detected
    }

    /**
     * Returns autocomplete suggestions based on partial text input.
     * @param partialInput the partial text typed by the user
     * @return list of matching keyword suggestions
     */
    fun getSuggestions(partialInput: String): List<String> {
        // The length check runs before trimming, so input like " א" passes it and is then searched
        // as a single letter.
        if (partialInput.length < 2) return emptyList()

        val normalizedInput = partialInput.trim().lowercase()
        val suggestions = mutableListOf<String>()

        categoryKeywords.forEach { (_, keywords) ->
            for (keyword in keywords) {
                // A keyword equal to the input is left out, because suggesting exactly what was
                // typed adds nothing. A keyword listed twice, such as "שמפו", can appear twice in
                // the results.
                if (keyword.startsWith(normalizedInput) && keyword != normalizedInput) {
                    suggestions.add(keyword)
                }
            }
        }

        // The result follows the category order, then list order within each category, and is cut
        // to the first five, so matches from later categories may never be shown.
        return suggestions.take(5) // Return max 5 suggestions
    }
}
