package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body editing the profile.
 */
data class UpdateProfileRequest(
    @SerializedName("name") val name: String,
    @SerializedName("username") val username: String?
)
