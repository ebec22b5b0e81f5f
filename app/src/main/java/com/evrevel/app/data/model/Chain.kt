package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

// ============================================
// CHAIN INFO
// ============================================
data class Chain(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("code") val code: String
)
