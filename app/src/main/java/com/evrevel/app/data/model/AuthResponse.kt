package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Result of register, login and guest login; token and user are absent on failure.
 */
data class AuthResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("token") val token: String? = null,
    @SerializedName("user") val user: ProfileUser? = null,
    @SerializedName("message") val message: String? = null
)
