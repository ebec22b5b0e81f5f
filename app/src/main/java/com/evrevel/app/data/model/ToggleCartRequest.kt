package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request to toggle a shopping list item's cart status.
 *
 * @property price The price paid for the item, if applicable.
 * @property chainId Optional ID of the store chain.
 */
data class ToggleCartRequest(
    @SerializedName("price") val price: Double? = null,
    @SerializedName("chain_id") val chainId: Int? = null
)
