/*
 * Stand-in for the ad SDK's AdListener (outside code, not served by Maven Central; see README.md).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
