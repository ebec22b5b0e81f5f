/*
 * Posts shopping-list notifications on one app channel through a single process-wide instance.
 * getInstance builds the helper from the application context and registers the channel before
 * publishing the instance, so the notify methods post to a channel that already exists. Each
 * notify method builds an auto-cancelling notification and posts it under the next value of a
 * shared counter, so this helper's notifications get distinct ids and stack rather than replacing
 * each other. A missing notification permission surfaces as SecurityException, which is caught, so
 * the notification is dropped silently.
 */
package com.evrevel.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.evrevel.app.R

class NotificationHelper(private val context: Context) {

    companion object {
        private const val CHANNEL_ID = "evrevel_updates"
        private const val CHANNEL_NAME = "EvreVel Updates"
        private const val CHANNEL_DESCRIPTION = "עדכונים על שינויים ברשימות קניות"
        /**
         * Shared by all notify methods; each post uses the current value and then increments it,
         * so the first notification gets id 1000 and the next gets 1001.
         */
        private var notificationId = 1000

        @Volatile
        private var instance: NotificationHelper? = null
        
        /**
         * The unsynchronized read returns an existing instance cheaply, and the second check
         * inside the lock stops two racing threads from both building one. The instance is
         * assigned only after its channel is created, so no caller receives a helper whose channel
         * is missing.
         */
        fun getInstance(context: Context): NotificationHelper {
            return instance ?: synchronized(this) {
                // Keeping the application context means the static instance does not hold a
                // shorter-lived context such as an Activity.
                instance ?: NotificationHelper(context.applicationContext).also { 
                    it.createNotificationChannel()
                    instance = it
                }
            }
        }
    }

    private fun createNotificationChannel() {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
            description = CHANNEL_DESCRIPTION
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not reset the importance the user may
        // have changed.
        notificationManager.createNotificationChannel(channel)
    }

    fun notifyItemAdded(itemName: String, addedBy: String) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("פריט חדש נוסף")
            .setContentText("$addedBy הוסיף/ה \"$itemName\" לרשימה")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId++, notification)
        } catch (e: SecurityException) {
            // Notification permission not granted
        }
    }

    fun notifyItemToggled(itemName: String) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("פריט הועבר לעגלה")
            .setContentText("\"$itemName\" סומן כנרכש")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId++, notification)
        } catch (e: SecurityException) {
            // Notification permission not granted
        }
    }
    
    /**
     * Amounts are rounded to whole numbers by %.0f; for example, 149.6 shows as 150. On devices
     * with channels, the channel's default importance takes the place of PRIORITY_HIGH.
     */
    fun notifyBudgetWarning(remaining: Double, total: Double) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("אזהרת תקציב")
            .setContentText("נותרו לך רק ${String.format("%.0f", remaining)}₪ מהתקציב החודשי (${String.format("%.0f", total)}₪)")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId++, notification)
        } catch (e: SecurityException) { }
    }

    /**
     * changeCount is inserted as given, so 0 produces a notification too.
     */
    fun notifyListUpdated(listName: String, changeCount: Int) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("עדכון ברשימה \"$listName\"")
            .setContentText("$changeCount שינויים חדשים ברשימה")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId++, notification)
        } catch (e: SecurityException) {
            // Notification permission not granted
        }
    }
}
