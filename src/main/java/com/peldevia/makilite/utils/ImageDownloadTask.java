/*
 * Runs the fetch on AsyncTask's shared thread pool, so several downloads can proceed at once.
 * doInBackground yields a bitmap or null. onPostExecute, on the main thread, turns null into the
 * listener's onError.
 */
package com.peldevia.makilite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image for an ImageDownloader in the background; it starts when made, and its
 * address stays in the downloader's pendingUrls until the result reaches the listener.
 */
public class ImageDownloadTask extends AsyncTask<Void, Integer, Bitmap> {
    public final ImageDownloader downloader;
    public final String url;

    public ImageDownloadTask(ImageDownloader downloader, String url, boolean displayProgress) {
        this.downloader = downloader;
        this.url = url;
        downloader.pendingUrls.add(url);
        // THREAD_POOL_EXECUTOR is used instead of execute(), whose default executor runs tasks one
        // after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception becomes null, as do data that BitmapFactory cannot decode and an error
            // status that makes getInputStream throw. onPostExecute reports each of these as
            // onError.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        downloader.pendingUrls.remove(url);
        if (bitmap != null) {
            downloader.listener.onComplete(bitmap);
        } else {
            downloader.listener.onError();
        }
    }
}
