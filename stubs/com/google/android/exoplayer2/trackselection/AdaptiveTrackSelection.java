// Stand-in for ExoPlayer's AdaptiveTrackSelection, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Track choice that follows the measured bandwidth. */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    /** Makes adaptive selections; MediaPlayer picks its own tracks, so the meter is not read. */
    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
