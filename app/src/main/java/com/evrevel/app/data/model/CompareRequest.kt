/*
 * Request body listing item names to compare; Gson writes itemNames under the key item_names.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class CompareRequest(
    @SerializedName("item_names") val itemNames: List<String>
)
