// Stand-in for Google Mobile Ads' MobileAds, written from this app's callers: initialize only
// records the application id it was given; nothing is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // Only keeps the id; the real SDK starts up here.
        applicationId = appId;
    }
}
