// Stand-in for the Mobile Ads SDK's listener: the stand-in interstitial never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
