package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One page of users for the admin screen.
 */
data class AdminUsersResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("users") val users: List<AdminUser> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("total_pages") val totalPages: Int = 1,
    @SerializedName("message") val message: String? = null
)
