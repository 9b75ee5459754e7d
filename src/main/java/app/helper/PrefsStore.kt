/*
 * Wraps one private SharedPreferences file, looked up through ContextHolder on each access, so
 * ContextHolder.initialize must run first. Writes use apply, so they show in memory at once and
 * reach disk later. A missing int reads 0 and a missing boolean reads false.
 */
package app.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's SharedPreferences: show counters and flags.
 */
object PrefsStore {
    /** Interstitials shown since the SDK started. */
    const val interCountKey = "KEY_INTER_SHOW_COUNT"
    /** Rewarded videos shown. */
    const val rewardCountKey = "KEY_REWARD_SHOW_COUNT"
    /** Card ads shown. */
    const val cardCountKey = "KEY_CARD_SHOW_COUNT"
    const val KEY_SPLASH_SHOW_COUNT = "KEY_SPLASH_SHOW_COUNT"

    val prefs: SharedPreferences
        get() = ContextHolder.context.getSharedPreferences("wsdk_prefs", Context.MODE_PRIVATE)

    /**
     * Returns the object itself.
     */
    fun getInstance(): PrefsStore = this

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    /**
     * Unlike putString, the value comes before the key here.
     */
    fun putInt(value: Int, key: String) {
        prefs.edit().putInt(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(value: Boolean, key: String) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
