// Stand-in for the Google Mobile Ads SDK, which is not served here: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** An anchored banner as wide as the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Keeps only the width; the SDK also derives a height.
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
