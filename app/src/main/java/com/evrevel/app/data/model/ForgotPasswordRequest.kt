package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body asking for a reset code by e-mail.
 */
data class ForgotPasswordRequest(
    @SerializedName("email") val email: String
)
