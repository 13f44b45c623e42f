/*
 * Stateless scan-completion listener passed when the file is scanned after a successful download;
 * one shared INSTANCE handles all callbacks.
 */
package app.download.notify;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanTracer implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanTracer INSTANCE = new ScanTracer();

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // The scan result is not used.
    }
}
