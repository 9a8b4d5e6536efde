// Stand-in for Google Mobile Ads' AdListener: no ad service here, so these callbacks are never called.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
