// Stand-in for ExoPlayer's DefaultHttpDataSourceFactory, written for this project (no registry serves ExoPlayer).
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/** Loads media over HTTP, sending userAgent with every request. */
public final class DefaultHttpDataSourceFactory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    /** The request headers this source sends. */
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }
}
