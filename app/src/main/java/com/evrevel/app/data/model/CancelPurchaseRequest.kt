/*
 * Request body naming the purchase to cancel under the JSON key item_name.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class CancelPurchaseRequest(
    @SerializedName("item_name") val itemName: String
)
