/*
 * Carries one purchase to send as JSON keys item_name, price and chain_id; chainId defaults to
 * null.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class LogPurchaseRequest(
    @SerializedName("item_name")
    val itemName: String,
    
    @SerializedName("price")
    val price: Double,
    
    @SerializedName("chain_id")
    val chainId: Int? = null
)
