package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A group of lists sharing one monthly budget; lists is present only when one group is fetched.
 */
data class BudgetGroup(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("owner_id") val ownerId: String = "",
    @SerializedName("monthly_budget") val monthlyBudget: Double = 0.0,
    @SerializedName("reset_day") val resetDay: Int = 1,
    @SerializedName("total_spent") val totalSpent: Double = 0.0,
    @SerializedName("invite_code") val inviteCode: String = "",
    @SerializedName("list_count") val listCount: Int = 0,
    @SerializedName("member_count") val memberCount: Int = 1,
    @SerializedName("lists") val lists: List<ShoppingList>? = null
)
