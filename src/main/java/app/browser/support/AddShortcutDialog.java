/*
 * Builds a dialog for pinning a home-screen shortcut to a web page from the fragment arguments
 * "favoriteIcon", "webViewTitle" and "webViewURL". onCreateDialog shows the page icon, or the
 * launcher icon when no favicon was passed, and fills the name field with the title. The save
 * button and the key listener on that field each receive the title, the URL and the favicon as
 * passed. createShortcut reads the name typed into the dialog and asks the launcher, through
 * ShortcutManagerCompat, for a shortcut that opens the URL in SocialsOpenActivity, so it can only
 * run while the dialog exists.
 */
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.common.AppUtils;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;

import java.util.Objects;

public class AddShortcutDialog extends AppCompatDialogFragment {

    /**
     * Assigned only after the dialog has been shown in onCreateDialog, so it is null before that.
     */
    public EditText shortcutNameField;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments bundle.
        final Bitmap favicon = requireArguments().getParcelable("favoriteIcon");
        final String title = requireArguments().getString("webViewTitle");
        final String url = requireArguments().getString("webViewURL");
        // The launcher fallback only feeds the image view below; the listeners get favicon itself,
        // which may be null.
        final Bitmap bitmap = favicon != null ? Bitmap.createBitmap(favicon) : BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        AlertDialog.Builder shortcutDialog = new AlertDialog.Builder(requireActivity());
        shortcutDialog.setTitle(R.string.addHome);

        View layout = inflater.inflate(R.layout.activity_shortcut, null);
        shortcutDialog.setView(layout);

        shortcutDialog.setNegativeButton(R.string.cancel, null);
        // favicon is passed unchanged, so it can be null here; createShortcut substitutes
        // R.drawable.app_icon for a null bitmap.
        shortcutDialog.setPositiveButton(R.string.addHome, new SaveClickListener(this, title, url, favicon));

        // One dialog is created, and the keyboard setting goes to that same dialog.
        AlertDialog alertDialog = shortcutDialog.create();
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard whenever the window gets focus, so
        // the prefilled name can be edited at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // An AlertDialog installs its custom layout when it is first shown, so the findViewById
        // lookups below must come after show or they return null.
        alertDialog.show();

        shortcutNameField = alertDialog.findViewById(R.id.shortcut_name_edittext);
        ImageView imageView = alertDialog.findViewById(R.id.fav_imageView);
        imageView.setImageBitmap(AppUtils.toIcon(bitmap));

        // With the title prefilled, an untouched field yields a shortcut label equal to the page
        // title.
        shortcutNameField.setText(title);
        shortcutNameField.setOnKeyListener(new EnterKeyListener(this, title, url, favicon, alertDialog));

        return alertDialog;
    }

    /**
     * Uses the label currently typed in the dialog, not the title argument. The title only becomes
     * the shortcut id.
     */
    public final void createShortcut(String title, String url, Bitmap bitmap) {
        // getDialog gives the dialog built by onCreateDialog for as long as the fragment holds it.
        Dialog dialog = this.getDialog();
        // Fails with NullPointerException when no dialog is shown.
        Objects.requireNonNull(dialog);
        // A local lookup that shadows the shortcutNameField field and reads the view straight from
        // the current dialog.
        EditText shortcutNameField = dialog.findViewById(R.id.shortcut_name_edittext);

        Intent shortcutIntent = new Intent(getActivity(), SocialsOpenActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        // The URL travels as the intent data, so the opened activity reads it through getData.
        shortcutIntent.setData(Uri.parse(url));

        Context mContext = getContext();
        Objects.requireNonNull(mContext);
        if (TextUtils.isEmpty(shortcutNameField.getText())) {
            return;
        }
        // The title is the shortcut id, so two pins made with the same title share one id. build
        // requires a non-empty short label, which the empty-name check above guarantees.
        ShortcutInfoCompat.Builder shortcutInfo = new ShortcutInfoCompat.Builder(mContext, title);
        shortcutInfo.setShortLabel(shortcutNameField.getText().toString());

        final Bitmap icon;
        if (bitmap != null) {
            icon = AppUtils.toIcon(bitmap);
        } else {
            icon = AppUtils.toIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon));
        }

        Objects.requireNonNull(icon);

        shortcutInfo.setIcon(IconCompat.createWithBitmap(icon));
        shortcutInfo.setIntents(new Intent[]{shortcutIntent});

        // requestPinShortcut returns false when the launcher cannot pin; that result is not used,
        // and the null callback means no confirmation intent is sent.
        Context context = this.getContext();
        // A cleared name field returns early above, and no shortcut is requested.
        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo.build(), null);
    }
}
