// Stand-in for play-services-ads' publisher (DFP) ad request (the Mobile Ads SDK is not served):
// an empty request.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    public static final class Builder {
        public PublisherAdRequest build() { return new PublisherAdRequest(); }
    }
}
