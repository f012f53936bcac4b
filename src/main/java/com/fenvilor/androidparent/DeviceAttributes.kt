/*
 * Gson-serializable record of device and app identity. Only the secondary constructor is callable:
 * it takes a udid and a version and fills the app id, version name, brand, model, the literal
 * "android" and the OS release from BuildConfig and Build.
 */
package com.fenvilor.androidparent

import android.os.Build
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceAttributes private constructor(
    @Expose @SerializedName("udid") private val udid: String,
    @Expose @SerializedName("app") private val app: String,
    @Expose @SerializedName("appVersion") private val appVersion: String,
    @Expose @SerializedName("make") private val make: String,
    @Expose @SerializedName("model") private val model: String,
    @Expose @SerializedName("os") private val os: String,
    @Expose @SerializedName("osVersion") private val osVersion: String,
    @Expose @SerializedName("version") private val version: String
) {
    constructor(udid: String, version: String) : this(
        udid,
        BuildConfig.APPLICATION_ID,
        BuildConfig.VERSION_NAME,
        Build.BRAND,
        Build.MODEL,
        "android",
        Build.VERSION.RELEASE,
        version
    )

    companion object
}
