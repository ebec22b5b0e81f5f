/*
 * Gson model of a reply listing per-category spending; its fields default to false and an empty
 * list.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class CategorySpendingResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("categories") val categories: List<CategorySpending> = emptyList()
)
