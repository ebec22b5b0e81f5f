/*
 * Request body for a new budget group. resetDay is 1 unless the caller passes another value when
 * building it.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class CreateBudgetGroupRequest(
    @SerializedName("name") val name: String,
    @SerializedName("monthly_budget") val monthlyBudget: Double,
    @SerializedName("reset_day") val resetDay: Int = 1
)
