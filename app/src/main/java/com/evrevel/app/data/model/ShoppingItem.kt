/*
 * Holds one shopping-list entry from JSON. It keeps the raw category string and derives a typed
 * Category from it whenever that is read.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only unit, checkedBy and customPrice are nullable. Quantity is a Double, so fractional amounts
 * fit.
 */
data class ShoppingItem(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("list_id")
    val listId: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("category")
    val categoryName: String = "OTHER",
    @SerializedName("quantity")
    val quantity: Double = 1.0,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("is_in_cart")
    val inCart: Boolean = false,
    @SerializedName("added_by")
    val addedBy: String = "",
    @SerializedName("added_by_name")
    val addedByName: String = "",
    @SerializedName("checked_by")
    val checkedBy: String? = null,
    @SerializedName("custom_price")
    val customPrice: Double? = null,
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = ""
) {
    /**
     * Recomputed on each read, so it always follows categoryName. The default "OTHER" goes to
     * Category.fromString when no category is given.
     */
    val category: Category get() = Category.fromString(categoryName)
}
