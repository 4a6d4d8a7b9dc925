/*
 * Stand-in for the ad service's request (play-services-ads is not served): carries nothing, as the
 * AdView stand-in loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            // Always empty, unlike the real builder, whose requests carry options such as
            // keywords.
            return new AdRequest();
        }
    }
}
