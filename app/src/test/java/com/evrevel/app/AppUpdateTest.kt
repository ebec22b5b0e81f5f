package com.evrevel.app

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class AppUpdateTest {
    init { TestServer.server }

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val activity = MainActivityRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("app_update", Context.MODE_PRIVATE)

    @Test
    fun newerVersionIsStoredOfferedAndDownloadedForTheInstaller() {
        val settings = TestServer.server.settings
        settings += mapOf("app_version_code" to "2", "app_version_name" to "2.0", "app_release_notes" to "תיקוני באגים")
        try {
            activity.launch()
            compose.waitWithLooper { prefs.getString("pending_url", null) != null }
            assertEquals("2.0", prefs.getString("pending_version", null))
            assertEquals("תיקוני באגים", prefs.getString("pending_notes", null))
            assertFalse(prefs.getBoolean("pending_force", true))

            // The stored offer is shown when the app starts again.
            activity.scenario.recreate()
            compose.waitFor("גרסה 2.0")
            compose.waitFor("תיקוני באגים")
            compose.onNodeWithText("עדכן").performClick()
            val shadowApp = shadowOf(app)
            compose.waitWithLooper { shadowApp.peekNextStartedActivity() != null }
            val intent = shadowApp.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/vnd.android.package-archive", intent.type)
            assertEquals("com.evrevel.app.fileprovider", intent.data!!.authority)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            val file = File(app.cacheDir, "updates/evrevel-update.apk")
            assertEquals("EvreVel update 2.0\n", file.readText())
            assertTrue(intent.data!!.path!!.endsWith(file.name))
        } finally {
            settings -= listOf("app_version_code", "app_version_name", "app_release_notes")
        }
    }

    @Test
    fun sameVersionDropsAStoredOffer() {
        prefs.edit().putString("pending_url", "http://127.0.0.1/files/evrevel-1.0.apk").putString("pending_version", "1.0").commit()
        activity.launch()
        compose.waitWithLooper { prefs.getString("pending_url", null) == null }
        assertFalse(prefs.contains("pending_version"))
    }
}
