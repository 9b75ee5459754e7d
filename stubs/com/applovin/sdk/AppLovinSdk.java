// Stand-in for the AppLovin SDK's AppLovinSdk (ad service, not rebuilt): one shared instance whose mediation
// debugger is not available, which it logs.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Only logs here, unlike the AppLovin SDK, which opens its mediation debugger screen.
 */
public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void showMediationDebugger() {
        Log.i(TAG, "The mediation debugger of the ad service is not available in the stand-in.");
    }
}
