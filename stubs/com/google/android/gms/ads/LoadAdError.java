// Stand-in for the AdMob SDK's LoadAdError (ad service, not rebuilt): the error of an ad load that failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
