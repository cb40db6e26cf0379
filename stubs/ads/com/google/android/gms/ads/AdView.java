// Stand-in for the Google Mobile Ads SDK, which is not served here: a banner view that shows no
// ad and loads nothing; it keeps the unit id and size it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The SDK's destroy releases the banner's resources; this one does nothing.
     */
    public void destroy() {
    }
}
