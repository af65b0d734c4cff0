// Stand-in for the Mobile Ads SDK, which is not served here and is not rebuilt: it only lets
// the list screens run. Initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
