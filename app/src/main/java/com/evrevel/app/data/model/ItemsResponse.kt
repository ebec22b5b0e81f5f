/*
 * Reply carrying a list of ShoppingItem objects, a success flag and an optional message, which may
 * be null.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class ItemsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("items") val items: List<ShoppingItem>,
    @SerializedName("message") val message: String?
)
