// Stand-in for ExoPlayer's DefaultLoadControl, written for this project (no registry serves ExoPlayer; playback runs on android.media.MediaPlayer).
package com.google.android.exoplayer2;

/**
 * The player's buffering policy. The stand-in player plays through android.media.MediaPlayer,
 * which buffers by its own defaults, so this default policy holds no settings.
 */
public final class DefaultLoadControl {
    public DefaultLoadControl() {
    }
}
