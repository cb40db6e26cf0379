// Stand-in for the Google Mobile Ads SDK, which is not served here: a full-screen ad that shows
// nothing. It keeps its unit id and listener and counts the loads asked of it; it never calls the
// listener by itself.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private int loadCount;

    /**
     * The context is ignored here; the SDK's constructor keeps it.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        loadCount++;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
