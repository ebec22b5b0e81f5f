package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for entering as a guest.
 */
data class GuestRequest(
    @SerializedName("name") val name: String
)
