package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body pricing many item names at one chain.
 */
data class BatchPriceRequest(
    @SerializedName("item_names") val itemNames: List<String>,
    @SerializedName("chain_id") val chainId: Int
)
