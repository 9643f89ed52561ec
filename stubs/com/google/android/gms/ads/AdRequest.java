// Stand-in for Google Mobile Ads' AdRequest, written from this app's callers: an empty request.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The real builder also takes options; this one takes none.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
