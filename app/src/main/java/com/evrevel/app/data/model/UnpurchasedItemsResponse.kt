package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Items not yet bought in the group's lists.
 */
data class UnpurchasedItemsResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("items") val items: List<UnpurchasedItem> = emptyList()
)
