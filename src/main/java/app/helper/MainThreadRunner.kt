package app.helper

import android.os.Handler
import android.os.Looper

object MainThreadRunner {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(action: () -> Unit) {
        // Always queues, even on the main thread, so [action] runs after the current message
        // finishes.
        handler.post(action)
    }

    /** Runs [action] at once when called on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }
}
