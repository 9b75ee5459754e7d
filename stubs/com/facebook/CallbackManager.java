// Stand-in for Facebook's CallbackManager (social service, not rebuilt): routes activity results to the
// callbacks registered with it; onActivityResult returns true when it handled the request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
