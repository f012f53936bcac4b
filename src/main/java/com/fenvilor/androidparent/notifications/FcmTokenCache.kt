/*
 * Keeps the token in a private SharedPreferences file, so it survives restarts. The copy-on-write
 * set lets listeners be added or removed while updateToken is iterating over them.
 */
package com.fenvilor.androidparent.notifications

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

private const val PREFS_NAME = "FcmTokenCache"
private const val KEY_TOKEN = "token"

/**
 * Keeps the push token across starts and hands each new non-null token to the added listeners.
 */
class FcmTokenCache(context: Context) {

    interface Listener {
        fun notifyFcmToken(token: String)
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    fun updateToken(token: String?) {
        // The comparison comes before the write, because afterwards getToken would return the same
        // value and nothing would count as new. Sending the same token twice notifies only once.
        val isNew = token != getToken()
        prefs.edit().putString(KEY_TOKEN, token).apply()
        // A null token clears the stored value but notifies nobody.
        if (token != null && isNew) listeners.forEach { it.notifyFcmToken(token) }
    }

    fun add(listener: Listener) {
        listeners.add(listener)
    }

    fun remove(listener: Listener) {
        listeners.remove(listener)
    }
}
