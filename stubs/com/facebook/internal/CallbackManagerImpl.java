// Stand-in for Facebook's CallbackManagerImpl (social service, not rebuilt): the CallbackManager that dialogs
// register their per-request-code result handlers with.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        // Gives true whenever a callback is registered for the code; in the real SDK the callback
        // returns a boolean, and that value is passed back.
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
