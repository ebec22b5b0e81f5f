package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for adding an item; unit and price may be null.
 */
data class AddItemRequest(
    @SerializedName("name") val name: String,
    @SerializedName("category") val category: String,
    @SerializedName("quantity") val quantity: Double,
    @SerializedName("unit") val unit: String?,
    @SerializedName("price") val price: Double? = null
)
