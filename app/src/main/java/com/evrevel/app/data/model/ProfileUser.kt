/*
 * Maps a user's profile JSON onto Kotlin properties through Gson, with @SerializedName renaming
 * the snake_case keys.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, and only username, createdAt and lastLoginAt may be null.
 */
data class ProfileUser(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("username")
    val username: String? = null,
    @SerializedName("email")
    val email: String = "",
    @SerializedName("is_guest")
    val isGuest: Boolean = false,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("last_login_at")
    val lastLoginAt: String? = null,
    @SerializedName("list_count")
    val listCount: Int = 0,
    @SerializedName("group_count")
    val groupCount: Int = 0
)
