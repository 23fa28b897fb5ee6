// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides. No ad ever loads, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
