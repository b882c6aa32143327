// Stands in for Twitter Kit's tweet composer (not served): Twitter isn't reachable from here, so
// a composed tweet is shared nowhere.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder text(String text) {
            return this;
        }

        /**
         * This opens nothing, where Twitter Kit would start its compose screen.
         */
        public void show() {
        }
    }
}
