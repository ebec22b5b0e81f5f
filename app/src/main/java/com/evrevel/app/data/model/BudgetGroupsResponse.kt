/*
 * Gson model of a reply listing budget groups; neither field has a default.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class BudgetGroupsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("groups") val groups: List<BudgetGroup>
)
