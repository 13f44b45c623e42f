package com.peldevia.makilite.utils;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads images for a listener; pendingUrls holds the addresses whose ImageDownloadTask is
 * still running, so one address is not fetched twice at once.
 */
public class ImageDownloader {
    public final OnImageLoaderListener listener;
    public final Set<String> pendingUrls = new HashSet<>();

    public ImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    public interface OnImageLoaderListener {
        void onComplete(Bitmap bitmap);

        void onError();
    }
}
