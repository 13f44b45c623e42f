/*
 * Scan-completion callback that ignores its arguments; the single shared INSTANCE serves every
 * scan request.
 */
package app.download.notify;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class NoopScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final NoopScanListener INSTANCE = new NoopScanListener();

    @Override
    public final void onScanCompleted(String str, Uri uri) {
    }
}
