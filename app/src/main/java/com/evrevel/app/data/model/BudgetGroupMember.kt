package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A member of a budget group's lists.
 */
data class BudgetGroupMember(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("email") val email: String? = null,
    @SerializedName("is_owner") val isOwner: Boolean = false
)
