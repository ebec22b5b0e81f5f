/*
 * Request body that sends an invite code; Gson writes it under the key invite_code.
 */
package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

data class JoinListRequest(
    @SerializedName("invite_code") val inviteCode: String
)
