/*
 * Stand-in for the Mobile Ads AdListener, under the names the code overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** onAdLoaded */
    public void a() {
    }

    public void onAdFailedToLoad(int reason) {
    }

    /** onAdOpened */
    public void b() {
    }

    /** onAdClosed */
    public void c() {
    }

    /** onAdLeftApplication */
    public void d() {
    }
}
