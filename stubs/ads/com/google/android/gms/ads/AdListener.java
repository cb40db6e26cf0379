// Stand-in for the Google Mobile Ads SDK, which is not served here: the callbacks an ad may send.
// Nothing in the stand-in calls them by itself.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
