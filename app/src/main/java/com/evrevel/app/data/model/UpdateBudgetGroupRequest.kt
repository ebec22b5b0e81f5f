package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body editing a budget group.
 */
data class UpdateBudgetGroupRequest(
    @SerializedName("name") val name: String,
    @SerializedName("monthly_budget") val monthlyBudget: Double,
    @SerializedName("reset_day") val resetDay: Int
)
