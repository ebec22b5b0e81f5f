/*
 * Reply to a comparison request: a list with one ChainComparison per chain plus cheapest and
 * mostExpensive.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * cheapest and mostExpensive are nullable, and Gson leaves them null when their keys are missing.
 */
data class CompareResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("comparison") val comparison: List<ChainComparison>,
    @SerializedName("cheapest") val cheapest: String?,
    @SerializedName("most_expensive") val mostExpensive: String?
)
