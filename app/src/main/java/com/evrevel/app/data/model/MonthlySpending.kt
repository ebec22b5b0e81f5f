package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data model for monthly spending response
 */
data class MonthlySpending(
    @SerializedName("month")
    val month: String = "",
    
    @SerializedName("month_name")
    val monthName: String = "",
    
    @SerializedName("total_spent")
    val totalSpent: Double = 0.0,
    
    @SerializedName("budget")
    val budget: Double = 0.0
)
