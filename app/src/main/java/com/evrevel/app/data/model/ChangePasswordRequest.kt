package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for changing the password.
 */
data class ChangePasswordRequest(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String
)
