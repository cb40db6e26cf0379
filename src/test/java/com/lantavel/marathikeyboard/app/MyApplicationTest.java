/*
 * Checks that Robolectric runs the app as MyApplication, and that by the time the test starts, the
 * shared AdManager interstitial carries the admob_interistitial unit id and has been loaded once.
 * Each closed or failed callback then asks for one more load.
 */
package com.lantavel.marathikeyboard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.MarathiKeyboard.typing.inputmethod.R;
import com.google.android.gms.ads.InterstitialAd;
import com.lantavel.marathikeyboard.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startLoadsOneInterstitialAndReloadsItWhenClosedOrFailed() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        InterstitialAd interstitial = AdManager.getInstance().getInterstitialAd();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.admob_interistitial),
                interstitial.getAdUnitId());
        assertEquals(1, interstitial.getLoadCount());

        // InterstitialAd here never calls its listener itself, so the test fires the callbacks
        // directly.
        interstitial.getAdListener().onAdClosed();
        assertEquals(2, interstitial.getLoadCount());
        interstitial.getAdListener().onAdFailedToLoad(3);
        assertEquals(3, interstitial.getLoadCount());
    }
}
