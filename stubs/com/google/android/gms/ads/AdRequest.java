// Stand-in for play-services-ads' ad request (the Mobile Ads SDK is not served): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
