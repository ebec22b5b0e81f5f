/*
 * One dated price sample, read by Gson from the date and price keys.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class PriceHistoryPoint(
    @SerializedName("date") val date: String,
    @SerializedName("price") val price: Double
)
