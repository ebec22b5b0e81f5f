/*
 * Exercises CartRepository against the test server without any UI: a register, logout and login
 * round trip, a refused login whose message comes from the server, and Gson parsing of replies
 * that lack their list field. Calls run inside runBlocking, and each Result is read with
 * getOrThrow, isFailure or exceptionOrNull.
 */
package com.evrevel.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evrevel.app.data.model.BudgetGroupMembersResponse
import com.evrevel.app.data.model.CategorySpendingResponse
import com.evrevel.app.data.model.MonthlySpendingResponse
import com.evrevel.app.data.model.PreviousListItemsResponse
import com.evrevel.app.data.repository.CartRepository
import com.google.gson.Gson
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

        // After logout, isLoggedIn is false and the next authenticated call fails.
        repository.logout()
        assertFalse(repository.isLoggedIn())
        // Without the token the server refuses the call.
        assertTrue(repository.getProfile().isFailure)

        // The login with "secret1" succeeds after signIn was given no password, so that is the
        // password signIn registers by default.
        repository.login(email, "secret1").getOrThrow()
        assertNotNull(repository.getUserId())
        assertEquals(email, repository.getProfile().getOrThrow().email)
    }

    @Test
    fun refusedLoginCarriesServerMessage() = runBlocking {
        val email = TestServer.signIn()
        val result = repository.login(email, "wrong")
        assertTrue(result.isFailure)
        // The failure carries the server's own text, so the screen can show it as it stands.
        assertEquals("אימייל או סיסמה שגויים", result.exceptionOrNull()?.message)
    }

    @Test
    fun responsesWithoutTheirListReadAsEmpty() {
        // The reply holds only a success flag, and each of the four response types must still give
        // an empty list, not null, for its missing field.
        val json = """{"success":true}"""
        val gson = Gson()
        assertEquals(emptyList<Any>(), gson.fromJson(json, BudgetGroupMembersResponse::class.java).members)
        assertEquals(emptyList<Any>(), gson.fromJson(json, CategorySpendingResponse::class.java).categories)
        assertEquals(emptyList<Any>(), gson.fromJson(json, MonthlySpendingResponse::class.java).months)
        assertEquals(emptyList<Any>(), gson.fromJson(json, PreviousListItemsResponse::class.java).items)
    }
}
