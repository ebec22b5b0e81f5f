package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Prices by item name; names the chain doesn't sell are left out.
 */
data class BatchPriceResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("prices") val prices: Map<String, Double> = emptyMap()
)
