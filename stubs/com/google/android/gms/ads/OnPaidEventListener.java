// Stand-in for the AdMob SDK's OnPaidEventListener (ad service, not rebuilt): told when an ad earns money.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
