package app.social.core.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * A message dialog with an optional icon, a title and up to two buttons. Set its parts, then
 * {@link #show()} it. A button runs its listener (given the button's view) and closes the dialog;
 * a button with a null listener just closes it.
 */
public class DialogBuilder {

    /** The dialog being built; e.g. its cancelability may be set here before show(). */
    public final AlertDialog dialog;
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context).create();
    }

    public void setIcon(int iconRes) {
        dialog.setIcon(iconRes);
    }

    public void setTitle(int titleRes) {
        dialog.setTitle(context.getString(titleRes));
    }

    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public void setMessage(int messageRes) {
        dialog.setMessage(context.getString(messageRes));
    }

    public void setMessage(CharSequence message) {
        dialog.setMessage(message);
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        setPositiveButton(context.getString(textRes), listener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, new ButtonClick(listener));
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(textRes), new ButtonClick(listener));
    }

    public void show() {
        dialog.show();
    }

    /** Runs a button's listener with the button's view; the dialog closes after it. */
    private final class ButtonClick implements DialogInterface.OnClickListener {
        private final View.OnClickListener listener;

        ButtonClick(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            if (listener != null) {
                listener.onClick(dialog.getButton(which));
            }
            dialog.dismiss();
        }
    }

    // other-version screens (issue 13): DonationActivity's colours and third button.
    private int headerColor;
    private int accentColor;

    /** The dialog's background, a colour resource. */
    public void setBackgroundColor(int colorRes) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, colorRes)));
    }

    /** The title area's colour, a colour resource; applied when the dialog shows. */
    public void setHeaderColor(int colorRes) {
        headerColor = ContextCompat.getColor(context, colorRes);
        dialog.setOnShowListener(new ColorsOnShow());
    }

    /** The buttons' text colour, a colour value; applied when the dialog shows. */
    public void setAccentColor(int color) {
        accentColor = color;
        dialog.setOnShowListener(new ColorsOnShow());
    }

    public void setNeutralButton(int textRes, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(textRes), new ButtonClick(listener));
    }

    private final class ColorsOnShow implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface d) {
            View header = dialog.findViewById(androidx.appcompat.R.id.topPanel);
            if (header != null && headerColor != 0) header.setBackgroundColor(headerColor);
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which) != null && accentColor != 0) dialog.getButton(which).setTextColor(accentColor);
            }
        }
    }
}
