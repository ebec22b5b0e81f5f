package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Single list operation response wrapper. Returns the affected list or a message.
 */
data class SingleListResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("list") val list: ShoppingList?,
    @SerializedName("message") val message: String?
)
