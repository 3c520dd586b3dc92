/*
 * Stand-in for the ad SDK's AdRequest (outside code, not served by Maven Central; see README.md).
 * It carries nothing: in this stand-in no ad is ever fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
