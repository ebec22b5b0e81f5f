/*
 * Wraps the server's chain list together with a success flag; Gson maps both from JSON.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class ChainsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("chains") val chains: List<Chain>
)
