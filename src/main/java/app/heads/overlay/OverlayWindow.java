/*
 * Wraps a WindowManager to add views as floating overlay windows. Each window is unfocusable and
 * may extend past the screen bounds. Each is anchored top-left at (0, 0), so callers place it
 * later by updating x and y through the same window manager.
 */
package app.heads.overlay;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class OverlayWindow {

    public WindowManager windowManager;

    /* ========================================================================================
     *                                      INIT
     * ======================================================================================== */

    public OverlayWindow(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /* ========================================================================================
     *                                      OVERLAY
     * ======================================================================================== */

    public void addOverlay(int width, int height, boolean touchable, View view) {

        int extraParams = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // A non-touchable window passes touches to whatever lies below, so a full-screen layer can
        // sit over other apps without blocking them.
        if (!touchable) { extraParams |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; }

        // From Android O, third-party overlays must use TYPE_APPLICATION_OVERLAY in place of the
        // older system alert type.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // A translucent pixel format keeps the transparent parts of the view see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, windowType, extraParams, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 0;
        windowManager.addView(view, params);
    }
}
