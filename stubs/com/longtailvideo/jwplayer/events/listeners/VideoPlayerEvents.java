// Stands in for JW Player's player event listeners (JW Player SDK, not served).
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.meta.Metadata;

public interface VideoPlayerEvents {

    interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    interface OnCompleteListener {
        void onComplete();
    }

    interface OnTimeListener {
        void onTime(long position, long duration);
    }

    interface OnMetaListener {
        void onMeta(Metadata metadata);
    }

    interface OnErrorListener {
        void onError(String message);
    }

    interface OnSeekedListener {
        void onSeeked();
    }
}
