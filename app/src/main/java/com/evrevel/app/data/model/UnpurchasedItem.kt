package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * An item of a group's list, offered again for a new list.
 */
data class UnpurchasedItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("category") val categoryName: String = "OTHER",
    @SerializedName("quantity") val quantity: Double = 1.0,
    @SerializedName("unit") val unit: String? = null,
    @SerializedName("list_id") val listId: String = "",
    @SerializedName("list_name") val listName: String = ""
)
