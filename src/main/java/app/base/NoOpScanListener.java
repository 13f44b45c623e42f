/*
 * Single shared scan-completion listener that ignores the path and Uri it receives; it holds no
 * state, so one instance can serve every scan.
 */
package app.base;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class NoOpScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final NoOpScanListener instance = new NoOpScanListener();

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public final void onScanCompleted(String str, Uri uri) {
    }
}
