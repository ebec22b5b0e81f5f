package com.evrevel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The newest app version the server offers.
 */
data class AppVersionResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String = "",
    @SerializedName("download_url") val downloadUrl: String? = null,
    @SerializedName("release_notes") val releaseNotes: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false
)
