// Stand-in for ExoPlayer's DefaultBandwidthMeter, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2.upstream;

/** Estimates the bandwidth of the streams being loaded (MediaPlayer adapts by itself). */
public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
