// Stand-in for ExoPlayer's ExtractorMediaSource, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;

/**
 * A media file at uri, loaded through dataSourceFactory; load errors go to eventListener on
 * eventHandler. The container is recognised by android.media.MediaPlayer, whatever extractors
 * factory is given.
 */
public final class ExtractorMediaSource {

    /** Told of errors while loading the media. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public final Uri uri;
    public final DefaultHttpDataSourceFactory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory,
                                ExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Reports a load error to the event listener, on its handler when one was given. */
    public void reportLoadError(final IOException error) {
        if (eventListener == null) {
            return;
        }
        if (eventHandler != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(error);
                }
            });
        } else {
            eventListener.onLoadError(error);
        }
    }
}
