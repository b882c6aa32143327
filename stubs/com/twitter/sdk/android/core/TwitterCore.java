// Stands in for Twitter Kit's core kit (not served): it keeps the app's credentials and signs in
// nothing.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() { return authConfig; }
}
