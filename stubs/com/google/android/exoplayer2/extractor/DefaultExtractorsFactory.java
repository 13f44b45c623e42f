// Stand-in for ExoPlayer's DefaultExtractorsFactory, written for this project (no registry serves ExoPlayer; playback runs on android.media.MediaPlayer).
package com.google.android.exoplayer2.extractor;

/** The default container parsers: those android.media.MediaPlayer picks for the stream. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
