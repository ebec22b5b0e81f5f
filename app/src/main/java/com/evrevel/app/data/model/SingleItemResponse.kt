package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Single item operation response wrapper. Returns the affected item or a message.
 */
data class SingleItemResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("item") val item: ShoppingItem?,
    @SerializedName("message") val message: String?
)
