/*
 * Holds one process-wide interstitial ad that is kept loaded for reuse. init builds the singleton
 * from the application context, and construction starts the first load; getInstance returns null
 * until init has run. The listener requests a new ad whenever one is closed or fails to load,
 * reusing the same request, so getInterstitialAd hands out an ad that is refilled after each
 * showing.
 */
package com.lantavel.marathikeyboard.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.MarathiKeyboard.typing.inputmethod.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;

    private InterstitialAd interstitialAd;
    private Context context;


    public static AdManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Each call replaces the previous instance; keeping the application context means the
        // static field holds no activity.
        instance = new AdManager(context.getApplicationContext());
    }

    private AdManager(Context context) {
        this.context = context;
        initInterstitial();
    }

    private void initInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        final AdRequest request = builder.build();

        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interistitial));
        interstitialAd.loadAd(request);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(request);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Load the next interstitial.
                interstitialAd.loadAd(request);
                super.onAdFailedToLoad(error);
            }
        });
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
