/*
 * Carries a monthly budget and its reset day as snake_case JSON.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class SetBudgetRequest(
    @SerializedName("monthly_budget")
    val monthlyBudget: Double,
    @SerializedName("reset_day")
    val resetDay: Int = 1
)
