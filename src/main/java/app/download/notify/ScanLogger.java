/*
 * Stateless scan-completion listener passed by the fallback completion path; one shared INSTANCE
 * receives every callback.
 */
package app.download.notify;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanLogger implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanLogger INSTANCE = new ScanLogger();

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // The scan result is not used.
    }
}
