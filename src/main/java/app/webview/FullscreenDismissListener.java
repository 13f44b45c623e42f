/*
 * Undoes the window changes made for fullscreen video. When the fullscreen dialog is dismissed, it
 * clears the fullscreen and keep-screen-on flags on the owning client's activity window and makes
 * the system bars fully visible again.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

public final class FullscreenDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final FullscreenChromeClient owner;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        FullscreenChromeClient fullscreenChromeClient = owner;
        WindowManager.LayoutParams layoutParams = fullscreenChromeClient.activity.getWindow().getAttributes();
        // ANDing with the complement clears only these two flags and leaves the rest.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        fullscreenChromeClient.activity.getWindow().setAttributes(layoutParams);
        fullscreenChromeClient.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public FullscreenDismissListener(FullscreenChromeClient fullscreenChromeClient) {
        owner = fullscreenChromeClient;
    }
}
