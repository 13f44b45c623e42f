// Stand-in for ExoPlayer's Player interface, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2;

/** A media player. */
public interface Player {

    /** Told of the player's events. */
    interface EventListener {
        /** Playback failed; the player stops. */
        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(EventListener listener);

    void release();
}
