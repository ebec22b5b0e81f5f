package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for changing an item's price; a null price is sent as null and clears it.
 */
data class UpdateItemRequest(
    @SerializedName("price") val price: Double?
)
