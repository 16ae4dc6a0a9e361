// Stand-in for the ad network's SDK: the real network is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
