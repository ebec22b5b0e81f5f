/*
 * Gson model of a budget reply mapped from snake_case JSON keys; the amounts, reset day and
 * message are nullable, so callers must handle absent values.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class BudgetResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("monthly_budget") val monthlyBudget: Double?,
    @SerializedName("budget_spent") val budgetSpent: Double?,
    @SerializedName("budget_remaining") val budgetRemaining: Double?,
    @SerializedName("reset_day") val resetDay: Int?,
    @SerializedName("message") val message: String?
)
