package app.helper

import android.app.Application
import android.content.Context

/** Holds the application context for the helpers that have no other way to it. */
object ContextHolder {
    lateinit var context: Context
        private set

    /**
     * Must run before any read of context, since reading it earlier throws.
     */
    fun initialize(application: Application) {
        context = application.applicationContext
    }
}
