package com.evrevel.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.evrevel.app.EvreVelApp
import com.evrevel.app.data.api.RetrofitClient
import com.evrevel.app.data.model.AddItemRequest
import com.evrevel.app.data.model.AdminStats
import com.evrevel.app.data.model.AdminUsersResponse
import com.evrevel.app.data.model.AppVersionResponse
import com.evrevel.app.data.model.AuthResponse
import com.evrevel.app.data.model.BatchPriceRequest
import com.evrevel.app.data.model.BudgetGroup
import com.evrevel.app.data.model.BudgetGroupMember
import com.evrevel.app.data.model.BudgetResponse
import com.evrevel.app.data.model.CategorySpending
import com.evrevel.app.data.model.Chain
import com.evrevel.app.data.model.ChainComparison
import com.evrevel.app.data.model.ChangePasswordRequest
import com.evrevel.app.data.model.CompareRequest
import com.evrevel.app.data.model.CreateBudgetGroupRequest
import com.evrevel.app.data.model.CreateListInGroupRequest
import com.evrevel.app.data.model.CreateListRequest
import com.evrevel.app.data.model.ForgotPasswordRequest
import com.evrevel.app.data.model.GuestRequest
import com.evrevel.app.data.model.JoinListRequest
import com.evrevel.app.data.model.LoginRequest
import com.evrevel.app.data.model.MonthlySpending
import com.evrevel.app.data.model.PriceHistoryResponse
import com.evrevel.app.data.model.ProfileUser
import com.evrevel.app.data.model.RegisterRequest
import com.evrevel.app.data.model.ResetPasswordRequest
import com.evrevel.app.data.model.SetBudgetRequest
import com.evrevel.app.data.model.ShoppingItem
import com.evrevel.app.data.model.ShoppingList
import com.evrevel.app.data.model.ToggleCartRequest
import com.evrevel.app.data.model.TransferItem
import com.evrevel.app.data.model.TransferItemsRequest
import com.evrevel.app.data.model.UnpurchasedItem
import com.evrevel.app.data.model.UpdateBudgetGroupRequest
import com.evrevel.app.data.model.UpdateItemRequest
import com.evrevel.app.data.model.UpdateProfileRequest
import org.json.JSONObject
import retrofit2.Response

/**
 * The one way the screens reach the server. Keeps the login token and user in the "evrevel"
 * preferences and wraps every call in a Result whose failure carries the server's message.
 */
class CartRepository private constructor() {

    companion object {
        @Volatile
        private var instance: CartRepository? = null

        fun getInstance(): CartRepository =
            instance ?: synchronized(this) { instance ?: CartRepository().also { instance = it } }
    }

    private val api = RetrofitClient.apiService

    fun getPrefs(): SharedPreferences? =
        runCatching { EvreVelApp.instance.getSharedPreferences("evrevel", Context.MODE_PRIVATE) }.getOrNull()

    fun getToken(): String? = getPrefs()?.getString("token", null)

    fun getUserId(): String? = getPrefs()?.getString("user_id", null)

    fun isLoggedIn(): Boolean = getToken() != null

    /** The Authorization header as the server expects it, "Bearer " and the token. */
    fun getAuthHeader(): String = "Bearer ${getToken().orEmpty()}"

    fun logout() {
        getPrefs()?.edit()?.remove("token")?.remove("user_id")?.remove("user_name")?.apply()
    }

    /**
     * Runs one request: a failed HTTP status or success == false becomes a failure with the
     * server's message (from the body or the error body), a network error one with its own.
     */
    private suspend fun <T, R> call(request: suspend () -> Response<T>, map: (T) -> R): Result<R> =
        try {
            val response = request()
            val body = response.body()
            if (response.isSuccessful && body != null && success(body)) {
                Result.success(map(body))
            } else {
                val message = body?.let { messageOf(it) }
                    ?: response.errorBody()?.string()?.let { text ->
                        runCatching { JSONObject(text).optString("message").ifEmpty { null } }.getOrNull()
                    }
                    ?: "שגיאה ${response.code()}"
                Result.failure(Exception(message))
            }
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "שגיאת רשת"))
        }

    private fun success(body: Any): Boolean =
        runCatching { body.javaClass.getMethod("getSuccess").invoke(body) as Boolean }.getOrDefault(true)

    private fun messageOf(body: Any): String? =
        runCatching { body.javaClass.getMethod("getMessage").invoke(body) as String? }.getOrNull()

    private fun saveAuth(auth: AuthResponse): ProfileUser? {
        getPrefs()?.edit()
            ?.putString("token", auth.token)
            ?.putString("user_id", auth.user?.id?.toString())
            ?.putString("user_name", auth.user?.name)
            ?.apply()
        return auth.user
    }

    // ─── Accounts ─────────────────────────────────────────

    suspend fun register(name: String, email: String, password: String) =
        call({ api.register(RegisterRequest(name, email, password)) }, ::saveAuth)

    suspend fun login(email: String, password: String) =
        call({ api.login(LoginRequest(email, password)) }, ::saveAuth)

    suspend fun guestLogin(name: String = "אורח") =
        call({ api.guestLogin(GuestRequest(name)) }, ::saveAuth)

    suspend fun forgotPassword(email: String) =
        call({ api.forgotPassword(ForgotPasswordRequest(email)) }) { it.message }

    suspend fun resetPassword(email: String, code: String, newPassword: String) =
        call({ api.resetPassword(ResetPasswordRequest(email, code, newPassword)) }) { it.message }

    suspend fun getProfile(): Result<ProfileUser> =
        call({ api.getProfile(getAuthHeader()) }) { it.user ?: ProfileUser() }

    suspend fun updateProfile(name: String, username: String?) =
        call({ api.updateProfile(getAuthHeader(), UpdateProfileRequest(name, username)) }) { it.message }

    suspend fun changePassword(currentPassword: String, newPassword: String) =
        call({ api.changePassword(getAuthHeader(), ChangePasswordRequest(currentPassword, newPassword)) }) { it.message }

    suspend fun getAppVersion(): Result<AppVersionResponse> = call({ api.getAppVersion() }) { it }

    // ─── Lists and items ──────────────────────────────────

    suspend fun getLists(): Result<List<ShoppingList>> = call({ api.getLists(getAuthHeader()) }) { it.lists }

    suspend fun getList(listId: String): Result<ShoppingList> =
        call({ api.getList(getAuthHeader(), listId) }) { it.list!! }

    suspend fun createList(name: String): Result<ShoppingList> =
        call({ api.createList(getAuthHeader(), CreateListRequest(name)) }) { it.list!! }

    suspend fun deleteList(listId: String) = call({ api.deleteList(getAuthHeader(), listId) }) { it.message }

    suspend fun joinList(inviteCode: String): Result<ShoppingList> =
        call({ api.joinList(getAuthHeader(), JoinListRequest(inviteCode.trim())) }) { it.list!! }

    suspend fun getItems(listId: String): Result<List<ShoppingItem>> =
        call({ api.getItems(getAuthHeader(), listId) }) { it.items }

    suspend fun addItem(
        listId: String, name: String, category: String, quantity: Double, unit: String, price: Double? = null
    ): Result<ShoppingItem> =
        call({ api.addItem(getAuthHeader(), listId, AddItemRequest(name, category, quantity, unit, price)) }) { it.item!! }

    suspend fun updateItem(itemId: String, request: UpdateItemRequest): Result<ShoppingItem?> =
        call({ api.updateItem(getAuthHeader(), itemId, request) }) { it.item }

    suspend fun deleteItem(listId: String, itemId: String) =
        call({ api.deleteItem(getAuthHeader(), itemId) }) { it.message }

    /**
     * The server flips the item's cart flag; a price and chain are sent only when it goes in, so
     * the purchase is logged there.
     */
    suspend fun toggleItemCart(
        listId: String, itemId: String, inCart: Boolean, price: Double? = null, chainId: Int? = null
    ): Result<ShoppingItem?> =
        call({ api.toggleCart(getAuthHeader(), itemId, ToggleCartRequest(price, chainId)) }) { it.item }

    /** Removes every item that is in the cart from the list. */
    suspend fun clearCart(listId: String): Result<Int> = getItems(listId).mapCatching { items ->
        val inCart = items.filter { it.inCart }
        inCart.forEach { deleteItem(listId, it.id).getOrThrow() }
        inCart.size
    }

    // ─── Budgets ──────────────────────────────────────────

    suspend fun getBudget(listId: String): Result<BudgetResponse> =
        call({ api.getBudget(getAuthHeader(), listId) }) { it }

    suspend fun setBudget(listId: String, amount: Double, resetDay: Int = 1): Result<BudgetResponse> =
        call({ api.setBudget(getAuthHeader(), listId, SetBudgetRequest(amount, resetDay)) }) { it }

    suspend fun getBudgetGroups(): Result<List<BudgetGroup>> =
        call({ api.getBudgetGroups(getAuthHeader()) }) { it.groups }

    suspend fun getBudgetGroup(groupId: Int): Result<BudgetGroup> =
        call({ api.getBudgetGroup(getAuthHeader(), groupId) }) { it.group!! }

    suspend fun createBudgetGroup(name: String, monthlyBudget: Double, resetDay: Int = 1): Result<BudgetGroup> =
        call({ api.createBudgetGroup(getAuthHeader(), CreateBudgetGroupRequest(name, monthlyBudget, resetDay)) }) { it.group!! }

    suspend fun updateBudgetGroup(groupId: Int, name: String, monthlyBudget: Double, resetDay: Int): Result<BudgetGroup?> =
        call({ api.updateBudgetGroup(getAuthHeader(), groupId, UpdateBudgetGroupRequest(name, monthlyBudget, resetDay)) }) { it.group }

    suspend fun deleteBudgetGroup(groupId: Int) = call({ api.deleteBudgetGroup(getAuthHeader(), groupId) }) { it.group }

    suspend fun getBudgetGroupMembers(groupId: Int): Result<List<BudgetGroupMember>> =
        call({ api.getBudgetGroupMembers(getAuthHeader(), groupId) }) { it.members }

    suspend fun createListInGroup(groupId: Int, name: String, category: String? = null): Result<ShoppingList> =
        call({ api.createListInGroup(getAuthHeader(), groupId, CreateListInGroupRequest(name, category)) }) { it.list!! }

    suspend fun transferItems(groupId: Int, targetListId: String, items: List<TransferItem>): Result<ShoppingList?> =
        call({ api.transferItems(getAuthHeader(), groupId, TransferItemsRequest(targetListId, items)) }) { it.list }

    suspend fun getUnpurchasedItems(groupId: Int): Result<List<UnpurchasedItem>> =
        call({ api.getUnpurchasedItems(getAuthHeader(), groupId) }) { it.items }

    suspend fun getPreviousListItems(groupId: Int): Result<List<UnpurchasedItem>> =
        call({ api.getPreviousListItems(getAuthHeader(), groupId) }) { it.items }

    suspend fun getMonthlySpending(groupId: Int): Result<List<MonthlySpending>> =
        call({ api.getMonthlySpending(getAuthHeader(), groupId) }) { it.months }

    suspend fun getCategorySpending(groupId: Int): Result<List<CategorySpending>> =
        call({ api.getCategorySpending(getAuthHeader(), groupId) }) { it.categories }

    // ─── Prices ───────────────────────────────────────────

    suspend fun getChains(): Result<List<Chain>> = call({ api.getChains(getAuthHeader()) }) { it.chains }

    suspend fun comparePrices(itemNames: List<String>): Result<List<ChainComparison>> =
        call({ api.comparePrices(getAuthHeader(), CompareRequest(itemNames)) }) { it.comparison }

    suspend fun getBatchPrices(itemNames: List<String>, chainId: Int): Result<Map<String, Double>> =
        call({ api.getBatchPrices(BatchPriceRequest(itemNames, chainId)) }) { it.prices }

    suspend fun autocompleteProducts(query: String): Result<List<String>> =
        call({ api.autocompleteProducts(query) }) { it.suggestions }

    suspend fun getPriceHistory(productName: String, chainId: Int, days: Int = 30): Result<PriceHistoryResponse> =
        call({ api.getPriceHistory(productName, chainId, days) }) { it }

    // ─── Admin ────────────────────────────────────────────

    suspend fun getAdminStats(): Result<AdminStats> =
        call({ api.getAdminStats(getAuthHeader()) }) { it.stats ?: AdminStats() }

    suspend fun getAdminUsers(filter: String, search: String, page: Int): Result<AdminUsersResponse> =
        call({ api.getAdminUsers(getAuthHeader(), filter, search, page) }) { it }

    suspend fun deleteUser(userId: Int) = call({ api.deleteUser(getAuthHeader(), userId) }) { it.message }

    suspend fun cleanupInactiveUsers() = call({ api.cleanupInactiveUsers(getAuthHeader()) }) { it.message }
}
