/*
 * Declares the backend's HTTP API as Retrofit suspend functions. RetrofitClient turns the
 * interface into a live client whose Gson converter writes request bodies with nulls included and
 * HTML-decodes every String in responses. Each call returns a retrofit2 Response rather than
 * throwing on an HTTP error status, so callers must check isSuccessful and read body() or
 * errorBody() themselves; network failures still throw. Where a call has a token parameter, that
 * string is sent unchanged as the Authorization header value. All paths are relative, so they
 * resolve under the base URL's path.
 */
package com.evrevel.app.data.api

import com.evrevel.app.data.model.AddItemRequest
import com.evrevel.app.data.model.AdminStatsResponse
import com.evrevel.app.data.model.AdminUsersResponse
import com.evrevel.app.data.model.AppVersionResponse
import com.evrevel.app.data.model.AuthResponse
import com.evrevel.app.data.model.AutocompleteResponse
import com.evrevel.app.data.model.BatchPriceRequest
import com.evrevel.app.data.model.BatchPriceResponse
import com.evrevel.app.data.model.BudgetGroupMembersResponse
import com.evrevel.app.data.model.BudgetGroupsResponse
import com.evrevel.app.data.model.BudgetResponse
import com.evrevel.app.data.model.CancelPurchaseRequest
import com.evrevel.app.data.model.CategorySpendingResponse
import com.evrevel.app.data.model.ChainsResponse
import com.evrevel.app.data.model.ChangePasswordRequest
import com.evrevel.app.data.model.CompareRequest
import com.evrevel.app.data.model.CompareResponse
import com.evrevel.app.data.model.CreateBudgetGroupRequest
import com.evrevel.app.data.model.CreateListInGroupRequest
import com.evrevel.app.data.model.CreateListRequest
import com.evrevel.app.data.model.ForgotPasswordRequest
import com.evrevel.app.data.model.GuestRequest
import com.evrevel.app.data.model.ItemPriceResponse
import com.evrevel.app.data.model.ItemsResponse
import com.evrevel.app.data.model.JoinListRequest
import com.evrevel.app.data.model.ListsResponse
import com.evrevel.app.data.model.LogPurchaseRequest
import com.evrevel.app.data.model.LogPurchaseResponse
import com.evrevel.app.data.model.LoginRequest
import com.evrevel.app.data.model.MonthlySpendingResponse
import com.evrevel.app.data.model.PreviousListItemsResponse
import com.evrevel.app.data.model.PriceHistoryResponse
import com.evrevel.app.data.model.ProfileResponse
import com.evrevel.app.data.model.RegisterRequest
import com.evrevel.app.data.model.ResetPasswordRequest
import com.evrevel.app.data.model.SetBudgetRequest
import com.evrevel.app.data.model.SimpleResponse
import com.evrevel.app.data.model.SingleBudgetGroupResponse
import com.evrevel.app.data.model.SingleItemResponse
import com.evrevel.app.data.model.SingleListResponse
import com.evrevel.app.data.model.ToggleCartRequest
import com.evrevel.app.data.model.TransferItemsRequest
import com.evrevel.app.data.model.UnpurchasedItemsResponse
import com.evrevel.app.data.model.UpdateBudgetGroupRequest
import com.evrevel.app.data.model.UpdateItemRequest
import com.evrevel.app.data.model.UpdateProfileRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Register, login and guest all return the AuthResponse shape and send no Authorization
     * header.
     */
    @POST("register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("guest")
    suspend fun guestLogin(@Body request: GuestRequest): Response<AuthResponse>

    /**
     * Sends no Authorization header, so it does not depend on a token.
     */
    @GET("app-version")
    suspend fun getAppVersion(): Response<AppVersionResponse>

    /**
     * Unlike the price lookups further down that take a chain_id, this call requires a token.
     */
    @GET("chains")
    suspend fun getChains(@Header("Authorization") token: String): Response<ChainsResponse>

    // ─── Budget Group endpoints ────────────────────────────

    @GET("budget-groups")
    suspend fun getBudgetGroups(
        @Header("Authorization") token: String
    ): Response<BudgetGroupsResponse>

    /**
     * Creating a group returns the new group in the same SingleBudgetGroupResponse shape that get,
     * update and delete use.
     */
    @POST("budget-groups")
    suspend fun createBudgetGroup(
        @Header("Authorization") token: String,
        @Body request: CreateBudgetGroupRequest
    ): Response<SingleBudgetGroupResponse>

    /**
     * groupId is an Int placed into the path, so groupId 7 requests budget-groups/7.
     */
    @GET("budget-groups/{groupId}")
    suspend fun getBudgetGroup(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<SingleBudgetGroupResponse>

    @PUT("budget-groups/{groupId}")
    suspend fun updateBudgetGroup(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int,
        @Body request: UpdateBudgetGroupRequest
    ): Response<SingleBudgetGroupResponse>

    /**
     * Delete answers with a SingleBudgetGroupResponse, like the other single-group calls, not with
     * SimpleResponse.
     */
    @DELETE("budget-groups/{groupId}")
    suspend fun deleteBudgetGroup(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<SingleBudgetGroupResponse>

    @GET("budget-groups/{groupId}/members")
    suspend fun getBudgetGroupMembers(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<BudgetGroupMembersResponse>

    @GET("budget-groups/{groupId}/previous-items")
    suspend fun getPreviousListItems(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<PreviousListItemsResponse>

    /**
     * Creates the list under the group in the path; the separate createList call posts to lists
     * with no group in the URL.
     */
    @POST("budget-groups/{groupId}/lists")
    suspend fun createListInGroup(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int,
        @Body request: CreateListInGroupRequest
    ): Response<SingleListResponse>

    /**
     * The transfer call answers with a SingleListResponse.
     */
    @POST("budget-groups/{groupId}/transfer")
    suspend fun transferItems(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int,
        @Body request: TransferItemsRequest
    ): Response<SingleListResponse>

    @GET("budget-groups/{groupId}/spending/monthly")
    suspend fun getMonthlySpending(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<MonthlySpendingResponse>

    @GET("budget-groups/{groupId}/spending/categories")
    suspend fun getCategorySpending(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<CategorySpendingResponse>

    @GET("budget-groups/{groupId}/unpurchased")
    suspend fun getUnpurchasedItems(
        @Header("Authorization") token: String,
        @Path("groupId") groupId: Int
    ): Response<UnpurchasedItemsResponse>

    // ─── Lists endpoints ───────────────────────────────────

    @GET("lists")
    suspend fun getLists(
        @Header("Authorization") token: String
    ): Response<ListsResponse>

    @POST("lists")
    suspend fun createList(
        @Header("Authorization") token: String,
        @Body request: CreateListRequest
    ): Response<SingleListResponse>

    /**
     * Unlike groupId, listId is a String; Retrofit percent-encodes it in the path, so "a/b"
     * becomes a%2Fb and cannot add path segments.
     */
    @GET("lists/{listId}")
    suspend fun getList(
        @Header("Authorization") token: String,
        @Path("listId") listId: String
    ): Response<SingleListResponse>

    /**
     * Posts to the literal path lists/join and sends its details in a JoinListRequest body instead
     * of a {listId} path segment.
     */
    @POST("lists/join")
    suspend fun joinList(
        @Header("Authorization") token: String,
        @Body request: JoinListRequest
    ): Response<SingleListResponse>

    @DELETE("lists/{listId}")
    suspend fun deleteList(
        @Header("Authorization") token: String,
        @Path("listId") listId: String
    ): Response<SingleListResponse>

    // ─── Items endpoints ───────────────────────────────────

    @GET("lists/{listId}/items")
    suspend fun getItems(
        @Header("Authorization") token: String,
        @Path("listId") listId: String
    ): Response<ItemsResponse>

    /**
     * Items are created under a list, but update, delete and cart toggling address an item only by
     * itemId under items/.
     */
    @POST("lists/{listId}/items")
    suspend fun addItem(
        @Header("Authorization") token: String,
        @Path("listId") listId: String,
        @Body request: AddItemRequest
    ): Response<SingleItemResponse>

    /**
     * Because of serializeNulls in RetrofitClient, a null field in UpdateItemRequest goes out as
     * JSON null instead of being left out of the body.
     */
    @PUT("items/{itemId}")
    suspend fun updateItem(
        @Header("Authorization") token: String,
        @Path("itemId") itemId: String,
        @Body request: UpdateItemRequest
    ): Response<SingleItemResponse>

    @DELETE("items/{itemId}")
    suspend fun deleteItem(
        @Header("Authorization") token: String,
        @Path("itemId") itemId: String
    ): Response<SingleItemResponse>

    /**
     * Sends the cart state in a ToggleCartRequest body with PUT; the answer is the item in the
     * SingleItemResponse shape.
     */
    @PUT("items/{itemId}/cart")
    suspend fun toggleCart(
        @Header("Authorization") token: String,
        @Path("itemId") itemId: String,
        @Body request: ToggleCartRequest
    ): Response<SingleItemResponse>

    // ─── Price Comparison endpoints ────────────────────────────

    @POST("prices/compare")
    suspend fun comparePrices(
        @Header("Authorization") token: String,
        @Body request: CompareRequest
    ): Response<CompareResponse>

    /**
     * Sends no token. Retrofit URL-encodes q, so a query containing "&" is sent as %26 and does
     * not split into a second parameter.
     */
    @GET("prices/autocomplete")
    suspend fun autocompleteProducts(
        @Query("q") query: String
    ): Response<AutocompleteResponse>

    /**
     * Looks up one product at one chain by name and chain_id, both sent as query parameters, with
     * no token.
     */
    @GET("prices/item")
    suspend fun getItemPrice(
        @Query("name") name: String,
        @Query("chain_id") chainId: Int
    ): Response<ItemPriceResponse>

    /**
     * A caller that omits days gets 30, so getPriceHistory("milk", 3) requests
     * prices/history?product_name=milk&chain_id=3&days=30.
     */
    @GET("prices/history")
    suspend fun getPriceHistory(
        @Query("product_name") productName: String,
        @Query("chain_id") chainId: Int,
        @Query("days") days: Int = 30
    ): Response<PriceHistoryResponse>

    /**
     * Sends every product to look up in one BatchPriceRequest body, with no token.
     */
    @POST("prices/batch")
    suspend fun getBatchPrices(
        @Body request: BatchPriceRequest
    ): Response<BatchPriceResponse>

    // ─── Purchase endpoints ────────────────────────────────────

    @POST("lists/{listId}/purchase")
    suspend fun logPurchase(
        @Header("Authorization") token: String,
        @Path("listId") listId: String,
        @Body request: LogPurchaseRequest
    ): Response<LogPurchaseResponse>

    @HTTP(method = "DELETE", path = "lists/{listId}/purchase", hasBody = true)
    suspend fun cancelPurchase(
        @Header("Authorization") token: String,
        @Path("listId") listId: String,
        @Body request: CancelPurchaseRequest
    ): Response<LogPurchaseResponse>

    // ─── Budget endpoints ──────────────────────────────────────

    @GET("lists/{listId}/budget")
    suspend fun getBudget(
        @Header("Authorization") token: String,
        @Path("listId") listId: String
    ): Response<BudgetResponse>

    /**
     * Setting the budget uses POST and returns the same BudgetResponse shape as getBudget.
     */
    @POST("lists/{listId}/budget")
    suspend fun setBudget(
        @Header("Authorization") token: String,
        @Path("listId") listId: String,
        @Body request: SetBudgetRequest
    ): Response<BudgetResponse>

    // ─── Profile endpoints ────────────────────────────────────

    @GET("profile")
    suspend fun getProfile(
        @Header("Authorization") token: String
    ): Response<ProfileResponse>

    /**
     * Profile update and password change return only a SimpleResponse, so a caller must call
     * getProfile again to see the new profile.
     */
    @PUT("profile")
    suspend fun updateProfile(
        @Header("Authorization") token: String,
        @Body request: UpdateProfileRequest
    ): Response<SimpleResponse>

    @POST("profile/change-password")
    suspend fun changePassword(
        @Header("Authorization") token: String,
        @Body request: ChangePasswordRequest
    ): Response<SimpleResponse>

    /**
     * Forgot-password and reset-password send no Authorization header, unlike the profile calls
     * above.
     */
    @POST("forgot-password")
    suspend fun forgotPassword(
        @Body request: ForgotPasswordRequest
    ): Response<SimpleResponse>

    @POST("reset-password")
    suspend fun resetPassword(
        @Body request: ResetPasswordRequest
    ): Response<SimpleResponse>

    // ─── Admin endpoints ──────────────────────────────────────

    @GET("admin/stats")
    suspend fun getAdminStats(
        @Header("Authorization") token: String
    ): Response<AdminStatsResponse>

    /**
     * Callers may leave out filter and page and get filter=all and page=1; each page is a separate
     * call.
     */
    @GET("admin/users")
    suspend fun getAdminUsers(
        @Header("Authorization") token: String,
        @Query("filter") filter: String = "all",
        @Query("search") search: String = "",
        @Query("page") page: Int = 1
    ): Response<AdminUsersResponse>

    /**
     * userId is an Int path segment directly under admin/, so userId 42 sends DELETE admin/42.
     */
    @DELETE("admin/{userId}")
    suspend fun deleteUser(
        @Header("Authorization") token: String,
        @Path("userId") userId: Int
    ): Response<SimpleResponse>

    /**
     * Sends a POST without a request body; the only input is the token.
     */
    @POST("admin/cleanup")
    suspend fun cleanupInactiveUsers(
        @Header("Authorization") token: String
    ): Response<SimpleResponse>
}
