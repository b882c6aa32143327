// Stands in for JW Player's player configuration (JW Player SDK, not served): the options the app
// sets; repeat stays null until a builder sets it.
package com.longtailvideo.jwplayer.configuration;

public class PlayerConfig {

    private boolean mAutostart;
    private boolean mControls = true;
    private Boolean mRepeat;

    public Boolean getRepeat() {
        return mRepeat;
    }

    public static class Builder {
        private final PlayerConfig mConfig = new PlayerConfig();

        public Builder autostart(boolean autostart) {
            mConfig.mAutostart = autostart;
            return this;
        }

        public Builder controls(boolean controls) {
            mConfig.mControls = controls;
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
