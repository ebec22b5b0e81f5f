package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Counts shown on the admin screen.
 */
data class AdminStats(
    @SerializedName("total_users") val totalUsers: Int = 0,
    @SerializedName("registered_users") val registeredUsers: Int = 0,
    @SerializedName("guest_users") val guestUsers: Int = 0,
    @SerializedName("inactive_users") val inactiveUsers: Int = 0,
    @SerializedName("total_lists") val totalLists: Int = 0,
    @SerializedName("total_items") val totalItems: Int = 0
)
