package app.browser.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertController;
import androidx.core.graphics.drawable.IconCompat;

import app.common.AppUtils;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;

import h.b.c.i_2;

import java.util.Objects;

public class AddShortcutDialog extends h.b.c.s {

    public EditText shortcutNameField;

    /**
     * Builds the add-to-home-screen dialog from the "favoriteIcon", "webViewTitle" and
     * "webViewURL" arguments. The name field is prefilled with the page title.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog Q0(Bundle savedInstanceState) {
        LayoutInflater inflater = s().getLayoutInflater();
        final Bitmap favicon = h_4.getParcelable("favoriteIcon");
        final String title = h_4.getString("webViewTitle");
        final String url = h_4.getString("webViewURL");
        // The preview shows a copy of the favicon, or the launcher icon when none was passed. Both
        // listeners get the original favicon, which may be null, and createShortcut picks its own
        // fallback.
        final Bitmap bitmap = favicon != null ? Bitmap.createBitmap(favicon) : BitmapFactory.decodeResource(G(), R.mipmap.ic_launcher);
        i_2.a_2 shortcutDialog = new i_2.a_2(s());
        AlertController.b params = shortcutDialog.a;
        params.d = params.a.getText(R.string.addHome);

        // The view has no parent, so its layout params come from the dialog.
        View layout = inflater.inflate(R.layout.activity_shortcut, null);
        shortcutDialog.e(layout);

        shortcutDialog.b(R.string.cancel, null);
        shortcutDialog.c(R.string.addHome, new SaveClickListener(this, title, url, favicon));

        shortcutDialog.a().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        i_2 alertDialog = shortcutDialog.a();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The dialog is shown before its views are looked up, so that the custom layout is in the
        // dialog's window.
        alertDialog.show();

        shortcutNameField = alertDialog.findViewById(R.id.shortcut_name_edittext);
        ImageView imageView = alertDialog.findViewById(R.id.fav_imageView);
        imageView.setImageBitmap(AppUtils.toIcon(bitmap));

        shortcutNameField.setText(title);
        shortcutNameField.setOnKeyListener(new EnterKeyListener(this, title, url, favicon, alertDialog));

        return alertDialog;
    }

    /**
     * Uses the label currently typed in the dialog, not the title argument. The title only fills
     * field b.
     */
    public final void createShortcut(String title, String url, Bitmap bitmap) {
        Dialog dialog = this.f0;
        // Fails with NullPointerException when f0 is null.
        Objects.requireNonNull(dialog);
        EditText shortcutNameField = dialog.findViewById(R.id.shortcut_name_edittext);

        Intent shortcutIntent = new Intent(s(), SocialsOpenActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        // The shortcut opens SocialsOpenActivity as ACTION_VIEW with the page URL as its data.
        shortcutIntent.setData(Uri.parse(url));

        Context mContext = x();
        Objects.requireNonNull(mContext);
        h.g.c.b.a_2 shortcutInfo = new h.g.c.b.a_2();
        shortcutInfo.a = mContext;
        shortcutInfo.b = title;
        shortcutInfo.d = shortcutNameField.getText().toString();

        final Bitmap icon;
        // A null bitmap falls back to app_icon, not the launcher icon used for the preview.
        if (bitmap != null) {
            icon = AppUtils.toIcon(bitmap);
        } else {
            icon = AppUtils.toIcon(BitmapFactory.decodeResource(G(), R.drawable.app_icon));
        }

        Objects.requireNonNull(icon);

        shortcutInfo.e = IconCompat.b(icon);
        shortcutInfo.c = new Intent[]{shortcutIntent};

        Context context = this.x();
        // A cleared name field throws IllegalArgumentException out of this method, and no shortcut
        // is requested.
        if (TextUtils.isEmpty(shortcutInfo.d)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }

        // Verify there is at least one intent
        Intent[] intents = shortcutInfo.c;
        if (intents == null || intents.length == 0) {
            throw new IllegalArgumentException("Shortcut must have an intent");
        }

        h.g.c.b.b.a(context, shortcutInfo, null);
    }
}
