// Stand-in for the AdMob SDK's OnInitializationCompleteListener (ad service, not rebuilt): told when MobileAds
// has started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
