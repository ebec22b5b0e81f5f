package com.evrevel.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CartRepositoryTest {
    init { TestServer.server }

    private val repository = CartRepository.getInstance()

    @Test
    fun registersLogsOutAndLogsInAgain() = runBlocking {
        val email = TestServer.signIn(name = "דנה")
        assertEquals("דנה", repository.getProfile().getOrThrow().name)

        repository.logout()
        assertFalse(repository.isLoggedIn())
        // Without the token the server refuses the call.
        assertTrue(repository.getProfile().isFailure)

        repository.login(email, "secret1").getOrThrow()
        assertNotNull(repository.getUserId())
        assertEquals(email, repository.getProfile().getOrThrow().email)
    }

    @Test
    fun refusedLoginCarriesServerMessage() = runBlocking {
        val email = TestServer.signIn()
        val result = repository.login(email, "wrong")
        assertTrue(result.isFailure)
        assertEquals("אימייל או סיסמה שגויים", result.exceptionOrNull()?.message)
    }
}
