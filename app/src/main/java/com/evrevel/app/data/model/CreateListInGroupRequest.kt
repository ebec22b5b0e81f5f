/*
 * Request body naming a new list; category defaults to null, and Gson omits null fields by
 * default.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class CreateListInGroupRequest(
    @SerializedName("name") val name: String,
    @SerializedName("category") val category: String? = null
)
