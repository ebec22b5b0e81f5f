package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body creating a list outside any group.
 */
data class CreateListRequest(
    @SerializedName("name") val name: String
)
