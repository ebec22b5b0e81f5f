package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/** Item shape used when transferring items. */
data class TransferItem(
    @SerializedName("name") val name: String,
    @SerializedName("category") val categoryName: String = "OTHER",
    @SerializedName("quantity") val quantity: Double = 1.0,
    @SerializedName("unit") val unit: String? = null
)
