/*
 * Gson model of a reply listing group members; its fields default to false and an empty list.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class BudgetGroupMembersResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("members") val members: List<BudgetGroupMember> = emptyList()
)
