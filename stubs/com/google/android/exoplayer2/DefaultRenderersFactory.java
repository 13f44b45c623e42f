// Stand-in for ExoPlayer's DefaultRenderersFactory, written for this project (no registry serves ExoPlayer; playback runs on android.media.MediaPlayer).
package com.google.android.exoplayer2;

import android.content.Context;

/** The default audio/video renderers: those of android.media.MediaPlayer, for the given context. */
public final class DefaultRenderersFactory {
    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
