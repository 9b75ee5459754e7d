// Stand-in for the AdMob SDK's InitializationStatus (ad service, not rebuilt): the result of MobileAds.initialize;
// the stand-in has no mediation adapters to report on.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
