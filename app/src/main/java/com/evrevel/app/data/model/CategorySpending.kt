/*
 * Gson model of one category's spent total, with the category kept as a raw string.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class CategorySpending(
    @SerializedName("category") val category: String = "",
    @SerializedName("total_spent") val totalSpent: Double = 0.0
)
