package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for signing in.
 */
data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
