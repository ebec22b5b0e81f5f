package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/** Response containing a single budget group's details. */
data class SingleBudgetGroupResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("group") val group: BudgetGroup?
)
