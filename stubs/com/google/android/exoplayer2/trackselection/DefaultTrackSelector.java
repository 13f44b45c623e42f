// Stand-in for ExoPlayer's DefaultTrackSelector, written for this project (no registry serves ExoPlayer; playback runs on android.media.MediaPlayer).
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks to play; MediaPlayer plays its default tracks, so the factory is not read. */
public final class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory selectionFactory) {
    }
}
