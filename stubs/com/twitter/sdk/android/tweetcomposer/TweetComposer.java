// Stands in for Twitter Kit's tweet composer (not served): Twitter isn't reachable from here, so
// a composed tweet is kept and shared nowhere.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
        }
    }
}
