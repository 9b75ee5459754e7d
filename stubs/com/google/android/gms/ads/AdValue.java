// Stand-in for the AdMob SDK's AdValue (ad service, not rebuilt): the revenue of a paid event. The stand-in
// earns nothing, so it never makes one itself; a host or test may build one.
package com.google.android.gms.ads;

public final class AdValue {
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(String currencyCode, long valueMicros) {
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
