package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Admin statistics; stats is absent when the request is refused.
 */
data class AdminStatsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("stats") val stats: AdminStats?,
    @SerializedName("message") val message: String? = null
)
