// Stand-in for the AdMob SDK's AdRequest (ad service, not rebuilt): an empty request built by AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code of a load whose ad unit id is missing. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
