/*
 * Handles the positive button of the add-shortcut dialog. It creates the shortcut from the
 * captured title, message and image, then shows a short toast with the entered shortcut name
 * followed by an emoji.
 */
package app.browser.support;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

public final class SaveClickListener implements DialogInterface.OnClickListener {

    public final AddShortcutDialog host;
    public final String title;
    public final String message;
    public final Bitmap image;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The shortcut is created before the toast is built, so a failure while building the toast
        // cannot prevent it.
        this.host.createShortcut(this.title, this.message, this.image);
        try {
            // If the name field or its text is null, the NullPointerException is swallowed and no
            // toast appears. Any other exception is logged and a toast with only the emoji is
            // shown instead.
            Toast.makeText(this.host.getActivity(), this.host.shortcutNameField.getText().toString() + " 👌", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.host.getActivity(), "👌", Toast.LENGTH_SHORT).show();
        }
    }

    public SaveClickListener(AddShortcutDialog host, String title, String message, Bitmap image) {
        this.host = host;
        this.title = title;
        this.message = message;
        this.image = image;
    }

}
