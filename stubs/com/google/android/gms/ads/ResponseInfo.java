// Stand-in for the AdMob SDK's ResponseInfo (ad service, not rebuilt): says which source served an ad; here
// that is always the stand-in itself.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final AdapterResponseInfo loadedAdapterResponseInfo = new AdapterResponseInfo("AdMob stand-in");

    public ResponseInfo() {
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
