// Stand-in for play-services-ads' load error (the Mobile Ads SDK is not served): its message.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) { this.message = message; }

    @Override
    public String toString() { return "LoadAdError: " + message; }
}
