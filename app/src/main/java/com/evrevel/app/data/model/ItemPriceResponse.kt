/*
 * Reply to a single-item price lookup. Both price and productName are nullable, so callers must
 * handle their absence.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class ItemPriceResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("price") val price: Double?,
    @SerializedName("product_name") val productName: String?
)
