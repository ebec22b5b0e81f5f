package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only the fields that are set change; null fields are left out of the JSON.
 */
data class UpdateItemRequest(
    @SerializedName("name") val name: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("quantity") val quantity: Double? = null,
    @SerializedName("unit") val unit: String? = null,
    @SerializedName("price") val price: Double? = null
)
