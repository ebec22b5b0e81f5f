package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response containing previous list items
 */
data class PreviousListItemsResponse(
    @SerializedName("success")
    val success: Boolean = false,
    
    @SerializedName("items")
    val items: List<UnpurchasedItem> = emptyList()
)
