/*
 * Wraps one SharedPreferences file whose values are all read and written as strings. Construction
 * first fixes a per-install id under "UDID". If the separate "auth.*", "user.*" and "geo.*" keys
 * are still present, it then folds them into two combined entries, "account" and "geoUI", and
 * deletes the old keys. Those entries are JS object literals with bare names and single-quoted
 * strings. getPref can reach a field inside them through a dotted key, because Gson's JsonParser
 * reads leniently and accepts that form.
 */
package com.fenvilor.androidparent

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.SharedPreferences
import android.provider.Settings
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.UUID

class FenviLorPrefs(private val mPrefs: SharedPreferences, private val contentResolver: ContentResolver) {

	/**
	 * Assigned once in init; a stored "UDID" always wins, so every later construction sees the
	 * same id.
	 */
	val udid: String
	private val TAG = "FenviLorPrefs"

	init {
		// On first run ANDROID_ID is preferred; a null or empty one falls back to a random UUID.
		// Either way it is saved, so it is never regenerated.
		var udid = mPrefs.getString("UDID", null)
		if (udid == null) {
			@SuppressLint("HardwareIds")
			val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
			udid = if (androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId
			mPrefs.edit().putString("UDID", udid).apply()
		}
		this.udid = udid

		// Migrate separately stored account, geo and settings values into combined entries
		if (mPrefs.contains("auth.accountId")) {
			// Runs only while "auth.accountId" exists, and removes that key, so the migration
			// happens at most once. The values are read through getPref before the removal below.
			// For example, accountId abc with no email gives accountId: 'abc', email: null.
			val accountJson = """
				{
					accountId: ${quoteJsString(getPref("auth.accountId"))},
					email: ${quoteJsString(getPref("user.email"))},
					parentSecret: ${quoteJsString(getPref("auth.secretKey"))}
				}
				""".trimIndent()

			// The session token and the authorized flag are dropped, not carried into "account".
			mPrefs.edit().remove("auth.accountId")
				.remove("auth.secretKey")
				.remove("auth.sessionToken")
				.remove("user.email")
				.remove("auth.authorized")
				.putString("account", accountJson)
				.apply()

			// Absent flags default to true, so an install that never touched the map gets
			// everything selected and places shown.
			val isPlacesVisible = mPrefs.getBoolean("geo.isPlacesVisible", true)
			val isPlacesVisibleStr = isPlacesVisible.toString()
			val areAllChildrenSelected = mPrefs.getBoolean("geo.areAllChildrenSelected", true)
			val areAllChildrenSelectedStr = areAllChildrenSelected.toString()
			val mapTypeIdStr = quoteJsString(getPref("geo.mapTypeId"))
			// The stored array text is inserted as it is; a missing key or an empty string gives [].
			val deselectedGeoUserIdsStr = with(mPrefs.getString("geo.deselectedGeoUserIds", "[]")) { if (this == "") "[]" else this }
			// The old name areAllChildrenSelected is written as areAllUsersSelected.
			val geoUIJson = """
				{
					areAllUsersSelected: $areAllChildrenSelectedStr,
					deselectedUserIds: $deselectedGeoUserIdsStr,
					isPlacesVisible: $isPlacesVisibleStr,
					mapTypeId: $mapTypeIdStr
				}
				""".trimIndent()

			mPrefs.edit().remove("geo.areAllChildrenSelected")
				.remove("geo.deselectedGeoUserIds")
				.remove("geo.isPlacesVisible")
				.remove("geo.mapTypeId")
				.putString("geoUI", geoUIJson)
				.apply()

			// Remove old settings.
			mPrefs.edit().remove("settings.app_env")
				.remove("settings.app_version")
				.remove("settings.hfbk")
				.remove("settings.sfsh")
				.remove("settings.strn")
				.remove("settings.stripe")
				.remove("settings.modelVersion")
				.remove("settings.util_manifest_uri")
				.remove("settings.google_maps")
				.remove("settings.google_maps")
				.remove("settings.isInitialized")
				.apply()

			// Remove stored locale and time zone
			mPrefs.edit().remove("user.locale")
				.remove("user.time_zone")
				.apply()
		}
	}

	/**
	 * A dotted key such as "account.email" that is not stored itself is looked up inside its entry
	 * ("account"), a JS object literal.
	 */
	fun getPref(key: String): String? {
		// A directly stored string is returned first. Only if it is missing and the key has a dot
		// is the entry named before the first dot parsed, with the rest used as the field name.
		// For example, with "account" holding {email: 'a@b'}, the key "account.email" gives a@b. A
		// missing entry, a non-object entry, or a missing or null field gives null. An object or
		// array field comes back as its JSON text.
		return mPrefs.getString(key, null) ?: key.takeIf { '.' in it }?.let {
			val entry = mPrefs.getString(it.substringBefore('.'), null) ?: return null
			val field = (JsonParser.parseString(entry) as? JsonObject)?.get(it.substringAfter('.'))
			if (field == null || field.isJsonNull) null else if (field.isJsonPrimitive) field.asString else field.toString()
		}
	}

	/**
	 * Checks only the exact key; a dotted key that getPref could resolve still reports false here.
	 */
	fun hasPref(key: String): Boolean {
		val strVal = mPrefs.getString(key, null)
		return strVal != null
	}

	fun setPref(key: String, newValue: String?) {
		val currentValue = mPrefs.getString(key, null)
		// A write happens only when the value differs. A null newValue goes through
		// putString(null), which SharedPreferences treats as a removal.
		val isEqual = currentValue != null && currentValue == newValue
		if (!isEqual) mPrefs.edit()
			.putString(key, newValue)
			.apply()
	}

	fun formatJsProperty(propName: String): String {
		// The stored text is inserted as it is; a missing key gives {}. For example, "geoUI" gives
		// geoUI: {...}, with a trailing comma, ready to sit inside a larger literal.
		val value = mPrefs.getString(propName, "{}")
		return "$propName: $value,"
	}
}
