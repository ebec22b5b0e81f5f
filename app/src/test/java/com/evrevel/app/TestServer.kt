package com.evrevel.app

import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.evrevel.app.data.repository.CartRepository
import com.evrevel.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.atomic.AtomicInteger

/**
 * The stub server for the tests: started once, and RetrofitClient pointed at it through the
 * "evrevel.api.url" property before the app's first request.
 */
object TestServer {
    const val ADMIN_EMAIL = "admin@evrevel.test"
    private val counter = AtomicInteger()

    val server: StubServer by lazy {
        StubServer(mutableMapOf("admins" to ADMIN_EMAIL)).also {
            System.setProperty("evrevel.api.url", "http://127.0.0.1:${it.start()}/")
        }
    }

    /** A fresh e-mail address, so that tests sharing the server never meet. */
    fun newEmail(): String = "user${counter.incrementAndGet()}.${System.nanoTime()}@evrevel.test"

    /** Registers a new account through CartRepository, which stores its token as after a login. */
    fun signIn(name: String = "טסט", email: String = newEmail(), password: String = "secret1"): String {
        server
        runBlocking { CartRepository.getInstance().register(name, email, password).getOrThrow() }
        return email
    }
}

/** Waits until [text] shows on [count] nodes at least: whole, or with [substring] as a part. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false, count: Int = 1) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().size >= count }

/** Waits for a [condition] off the screen, running the main looper meanwhile, where the app's coroutines and clicks run. */
fun ComposeTestRule.waitWithLooper(condition: () -> Boolean) = waitUntil(10_000) {
    ShadowLooper.idleMainLooper()
    condition()
}

/** Waits until the app has asked the server nothing for half a second, so that its screen no longer moves under a click. */
fun ComposeTestRule.waitForQuietServer() {
    var count = -1
    var since = 0L
    waitWithLooper {
        val now = TestServer.server.log.size
        if (now != count) {
            count = now
            since = System.currentTimeMillis()
        }
        System.currentTimeMillis() - since >= 500
    }
}

/** Launches MainActivity for a test and closes it after, so that none of its animations outlives the test. */
class MainActivityRule : ExternalResource() {
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { scenario = it }

    override fun after() {
        if (::scenario.isInitialized) scenario.close()
    }
}
