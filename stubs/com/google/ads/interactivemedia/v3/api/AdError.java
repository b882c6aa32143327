// Stand-in for the IMA SDK's ad error (the IMA SDK is not served): its message.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    private final String message;

    public AdError(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "AdError: " + message; }
}
