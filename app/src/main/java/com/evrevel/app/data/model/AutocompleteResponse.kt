package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Product names starting with the typed text.
 */
data class AutocompleteResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("suggestions") val suggestions: List<String> = emptyList()
)
