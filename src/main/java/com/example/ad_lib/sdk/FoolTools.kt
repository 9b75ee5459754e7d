package com.example.ad_lib.sdk

import android.content.Context

/**
 * The licence check: a name passes only when it is this application's package name.
 */
object FoolTools {
    @JvmStatic
    fun isFool(context: Context, name: String): Boolean = name == context.packageName

    /**
     * isCute and isYou apply exactly the same check as isFool.
     */
    @JvmStatic
    fun isCute(context: Context, name: String): Boolean = isFool(context, name)

    @JvmStatic
    fun isYou(context: Context, name: String): Boolean = isFool(context, name)
}
