// Stand-in for ExoPlayer's ExoPlaybackException, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2;

/** A failure while loading or playing media, reported to Player.EventListener.onPlayerError. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
