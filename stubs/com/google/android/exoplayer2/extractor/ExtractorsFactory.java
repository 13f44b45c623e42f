// Stand-in for ExoPlayer's ExtractorsFactory, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2.extractor;

/** Chooses the container parsers for a stream. */
public interface ExtractorsFactory {
}
