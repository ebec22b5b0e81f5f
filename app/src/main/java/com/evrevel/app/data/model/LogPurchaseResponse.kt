/*
 * Reads the reply to a logged purchase; message and purchaseId are nullable, so either may be
 * absent.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class LogPurchaseResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("message")
    val message: String?,
    
    @SerializedName("purchase_id")
    val purchaseId: Int?
)
