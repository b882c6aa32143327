// Stands in for Twitter Kit's app credentials (Twitter Kit is not served): nothing signs in with them.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
