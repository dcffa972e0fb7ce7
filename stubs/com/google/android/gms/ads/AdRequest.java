// Stand-in for the AdMob SDK's ad request: carries nothing, built by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code of an invalid request, e.g. without a unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
