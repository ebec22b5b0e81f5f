/*
 * Wraps a price history reply: nullable product and chain names plus the PriceHistoryPoint samples
 * found under the history key.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class PriceHistoryResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("product_name") val productName: String?,
    @SerializedName("chain_name") val chainName: String?,
    @SerializedName("history") val history: List<PriceHistoryPoint>
)
