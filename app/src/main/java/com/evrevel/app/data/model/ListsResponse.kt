package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response model for the shopping lists request
 */
data class ListsResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("lists")
    val lists: List<ShoppingList>,
    
    @SerializedName("message")
    val message: String?
)
