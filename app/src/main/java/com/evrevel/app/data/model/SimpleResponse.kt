package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Generic success response wrapper with optional message/error.
 */
data class SimpleResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null
)
