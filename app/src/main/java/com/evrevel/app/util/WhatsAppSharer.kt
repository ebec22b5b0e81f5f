package com.evrevel.app.util

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.evrevel.app.data.model.Category
import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.data.model.ShoppingList

/**
 * WhatsApp Sharing Integration
 * Shares shopping list via WhatsApp with formatted message
 */
object WhatsAppSharer {

    /**
     * Share shopping list via WhatsApp
     * @param context Context used to start the share activity
     * @param list The shopping list to share
     * @param items The items in the list
     */
    fun shareList(context: Context, list: ShoppingList, items: List<ShoppingItem>) {
        // Splits items into not-yet-bought and already-in-cart sections; an empty list yields only
        // the header and invite code.
        val notInCart = items.filter { !it.inCart }
        val inCart = items.filter { it.inCart }

        val message = buildString {
            append("🛒 *${list.name}*")
            appendLine()
            appendLine()

            if (notInCart.isNotEmpty()) {
                append("*רשימת קניות:*")
                appendLine()

                // Group by category
                val byCategory = notInCart.groupBy { it.category }
                    .toSortedMap(compareBy { it.sortOrder })

                byCategory.forEach { (category, categoryItems) ->
                    append("${category.icon} *${category.hebrewLabel}*")
                    appendLine()

                    categoryItems.forEach { item ->
                        val checkbox = "☐"
                        // A quantity of exactly 1.0 shows no amount; otherwise e.g. 2.0 kg prints
                        // " (2 kg)".
                        val quantity = if (item.quantity == 1.0) "" else " (${formatQuantity(item.quantity)} ${item.unit})"
                        append("  $checkbox ${item.name}$quantity")
                        appendLine()
                    }
                    appendLine()
                }
            }

            if (inCart.isNotEmpty()) {
                append("*בעגלה:*")
                appendLine()

                inCart.forEach { item ->
                    append("  ✅ ${item.name}")
                    appendLine()
                }
                appendLine()
            }

            append("---")
            appendLine()
            // The invite code closes every shared list so recipients can join from the message
            // alone.
            append("קוד הצטרפות: *${list.inviteCode}*")
            appendLine()
        }

        shareViaWhatsApp(context, message)
    }

    /**
     * Share list invite via WhatsApp
     */
    fun shareInvite(context: Context, list: ShoppingList) {
        val message = buildString {
            append("🛒 הוזמנת להצטרף לרשימת קניות!")
            appendLine()
            appendLine()
            append("*${list.name}*")
            appendLine()
            appendLine()
            append("קוד הצטרפות: *${list.inviteCode}*")
            appendLine()
            appendLine()
            append("הורידו את עושים חשבון והכניסו את הקוד כדי להצטרף!")
        }

        shareViaWhatsApp(context, message)
    }

    /**
     * Open WhatsApp with the message
     * Uses WhatsApp intent if available, fallback to generic share
     */
    private fun shareViaWhatsApp(context: Context, text: String) {
        // Plain-text send intent used to find matching activities
        val whatsappIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Check if WhatsApp is installed
        val packageManager = context.packageManager
        // We query for any activity that can handle 'text/plain'. 
        // We only care about WhatsApp packages
        val installedAppResolveInfo = packageManager.queryIntentActivities(whatsappIntent, 0)
        
        val targetedShareIntents = mutableListOf<Intent>()

        // Keeps only activities whose package name contains "whatsapp", which can match more than
        // one installed variant.
        for (resolveInfo in installedAppResolveInfo) {
            val packageName = resolveInfo.activityInfo.packageName
            if (packageName.contains("whatsapp", ignoreCase = true)) {
                val targetShareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                    `package` = packageName
                    // Setting the exact class sends the intent straight to that activity with no
                    // system picker.
                    setClassName(packageName, resolveInfo.activityInfo.name)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                targetedShareIntents.add(targetShareIntent)
            }
        }
        
        // Several WhatsApp targets: let the user choose; a single one: open it directly
        if (targetedShareIntents.size > 1) {
            // The first targeted intent becomes the chooser's base and the rest go in
            // EXTRA_INITIAL_INTENTS, so every WhatsApp target appears once.
            val chooserIntent = Intent.createChooser(targetedShareIntents.removeAt(0), "שתף בוואטסאפ")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toTypedArray())
            // NEW_TASK is needed because the context may not be an Activity, for example the
            // application context.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooserIntent)
        } else if (targetedShareIntents.size == 1) {
            context.startActivity(targetedShareIntents[0])
        } else {
            // WhatsApp not seemingly installed, fall back to generic share
            Toast.makeText(context, "וואטסאפ לא נמצא, פותח שיתוף כללי...", Toast.LENGTH_SHORT).show()

            // With no WhatsApp match the text still goes out through the system share sheet after
            // a short notice.
            shareGeneric(context, text)
        }
    }

    /**
     * Share via generic share intent (fallback)
     */
    fun shareGeneric(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The chooser intent itself carries no NEW_TASK flag, so this call may need an Activity
        // context.
        context.startActivity(
            Intent.createChooser(intent, "שיתוף רשימה")
        )
    }

    private fun formatQuantity(quantity: Double): String {
        // Whole values drop the decimal part, e.g. 3.0 becomes "3" while 1.5 stays "1.5".
        return if (quantity == quantity.toLong().toDouble()) {
            quantity.toLong().toString()
        } else {
            quantity.toString()
        }
    }
}
