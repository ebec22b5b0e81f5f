package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * One user row of the admin user list.
 */
data class AdminUser(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("email") val email: String? = null,
    @SerializedName("is_guest") val isGuest: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("last_login_at") val lastLoginAt: String? = null,
    @SerializedName("list_count") val listCount: Int = 0
)
