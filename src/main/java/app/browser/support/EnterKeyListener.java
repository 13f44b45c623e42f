/*
 * Lets the Enter key confirm the add-shortcut dialog. On a key-down Enter it asks the host to
 * create the shortcut from the title, message and image captured at construction, then dismisses
 * the dialog; all other keys and key-up events are left for the view to handle.
 */
package app.browser.support;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

public final class EnterKeyListener implements View.OnKeyListener {

    public final AddShortcutDialog host;
    public final String title;
    public final String message;
    public final Bitmap image;
    public final AlertDialog dialog;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Fails with a NullPointerException when built without a host, before the key is even
        // examined.
        Objects.requireNonNull(this.host);
        // Only ACTION_DOWN is handled, so the matching key-up does not create a second shortcut.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.host.createShortcut(this.title, this.message, this.image);
            this.dialog.dismiss();
            // Returning true consumes the Enter press; returning false below lets the view process
            // every other key as usual.
            return true;
        }
        return false;
    }

    public EnterKeyListener(AddShortcutDialog host, String title, String message, Bitmap image, AlertDialog dialog) {
        this.host = host;
        this.title = title;
        this.message = message;
        this.image = image;
        this.dialog = dialog;
    }

}
