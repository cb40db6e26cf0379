// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad request that carries
// nothing to any ad server. Only the members that the app calls, under the names it calls them.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names a test device; the stand-in reaches no server, so the id is not used. */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
