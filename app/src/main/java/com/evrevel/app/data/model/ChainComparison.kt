/*
 * Describes one store chain's result in a price comparison. Gson fills it from snake_case JSON
 * keys through @SerializedName.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * itemsFound and itemsTotal are two separate counts, so items may hold fewer entries than
 * itemsTotal.
 */
data class ChainComparison(
    @SerializedName("chain_id") val chainId: Int,
    @SerializedName("chain_name") val chainName: String,
    @SerializedName("chain_code") val chainCode: String,
    @SerializedName("total") val total: Double,
    @SerializedName("savings") val savings: Double,
    @SerializedName("items") val items: List<PriceItem>,
    @SerializedName("items_found") val itemsFound: Int,
    @SerializedName("items_total") val itemsTotal: Int
)
