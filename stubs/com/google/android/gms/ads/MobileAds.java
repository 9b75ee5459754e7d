// Stand-in for the AdMob SDK's MobileAds (ad service, not rebuilt): starts the SDK and says so through the
// caller's listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static volatile boolean started;

    private MobileAds() {
    }

    /** Marks the SDK started and posts onInitializationComplete on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        started = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onInitializationComplete(new InitializationStatus() {
                    }));
        }
    }
}
