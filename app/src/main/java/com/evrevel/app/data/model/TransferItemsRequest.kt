package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body moving items into a list of the group.
 */
data class TransferItemsRequest(
    @SerializedName("target_list_id") val targetListId: String,
    @SerializedName("items") val items: List<TransferItem>
)
