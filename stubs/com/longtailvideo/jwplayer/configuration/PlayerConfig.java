// Stands in for JW Player's player configuration (JW Player SDK, not served): the options the app
// sets, of which the app reads repeat back; repeat stays null until a builder sets it.
package com.longtailvideo.jwplayer.configuration;

public class PlayerConfig {

    private Boolean mRepeat;

    public Boolean getRepeat() {
        return mRepeat;
    }

    public static class Builder {
        private final PlayerConfig mConfig = new PlayerConfig();

        /**
         * Ignored here; only repeat is kept.
         */
        public Builder autostart(boolean autostart) {
            return this;
        }

        public Builder controls(boolean controls) {
            return this;
        }

        public Builder repeat(boolean repeat) {
            mConfig.mRepeat = repeat;
            return this;
        }

        public PlayerConfig build() {
            return mConfig;
        }
    }
}
