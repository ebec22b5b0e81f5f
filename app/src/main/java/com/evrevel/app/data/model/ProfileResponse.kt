/*
 * Profile reply holding a success flag and a nullable ProfileUser under the user key.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("user") val user: ProfileUser?
)
