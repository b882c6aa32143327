// Stand-in for the IMA SDK's ad event (the IMA SDK is not served): its type and listener. With
// no ads served, no ad event is ever sent.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    /**
     * Three of the IMA SDK's many event types.
     */
    enum AdEventType { LOADED, SKIPPED, ALL_ADS_COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
