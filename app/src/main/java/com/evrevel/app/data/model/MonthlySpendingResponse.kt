package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response wrapper for monthly spending data
 */
data class MonthlySpendingResponse(
    @SerializedName("success")
    val success: Boolean = false,
    
    @SerializedName("months")
    val months: List<MonthlySpending> = emptyList()
)
