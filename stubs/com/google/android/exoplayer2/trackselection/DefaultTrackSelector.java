// Stand-in for ExoPlayer's DefaultTrackSelector, written for this project (no registry serves ExoPlayer; playback runs on android.media.MediaPlayer).
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks to play with the given selection factory (MediaPlayer plays its default tracks). */
public final class DefaultTrackSelector {
    final AdaptiveTrackSelection.Factory selectionFactory;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory selectionFactory) {
        this.selectionFactory = selectionFactory;
    }
}
