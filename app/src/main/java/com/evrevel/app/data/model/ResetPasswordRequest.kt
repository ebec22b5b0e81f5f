package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body setting a new password with the mailed code.
 */
data class ResetPasswordRequest(
    @SerializedName("email") val email: String,
    @SerializedName("code") val code: String,
    @SerializedName("new_password") val newPassword: String
)
