/*
 * One named item's price result; price is nullable, and found is a separate flag read beside it.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class PriceItem(
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Double?,
    @SerializedName("found") val found: Boolean
)
