package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body creating an account.
 */
data class RegisterRequest(
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String
)
