// Stand-in for play-services-ads' ad error (the Mobile Ads SDK is not served): its message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    @Override
    public String toString() { return "AdError: " + message; }
}
