package app.facebook

import com.facebook.CallbackManager

/** The callback manager Facebook login's activity results are forwarded to. */
object FacebookLogin {
    private val manager: CallbackManager by lazy { CallbackManager.Factory.create() }

    /**
     * The manager is created on the first call and shared after that, so this never returns null.
     */
    fun getCallbackManager(): CallbackManager? = manager
}
