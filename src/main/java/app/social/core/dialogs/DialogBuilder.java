package app.social.core.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import android.graphics.drawable.ColorDrawable;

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
        applyColors(dialog, context, backgroundColorRes, topColorRes, buttonsColor);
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
    // other (issue 12): the colours the other-version lists give their dialogs (0 = theme's own)
    private int backgroundColorRes, topColorRes, buttonsColor;

    /** Colour of the dialog's background. */
    public void setBackgroundColorRes(int colorRes) {
        backgroundColorRes = colorRes;
    }

    /** Colour of the dialog's top (its icon and title). */
    public void setTopColorRes(int colorRes) {
        topColorRes = colorRes;
    }

    /** Text colour of the dialog's buttons. */
    public void setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
    }

    /** Text colour of the dialog's buttons, a colour value. */
    public void setButtonsColor(int color) {
        buttonsColor = color;
    }

    public void setNeutralButton(int textRes, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(textRes), new ButtonClick(listener));
    }

    /** Gives a shown dialog the colours set (0 leaves a part as the theme draws it). */
    public static void applyColors(AlertDialog dialog, Context context, int backgroundColorRes,
                                   int topColorRes, int buttonsColor) {
        if (backgroundColorRes != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, backgroundColorRes)));
        }
        View top = dialog.findViewById(androidx.appcompat.R.id.topPanel);
        if (topColorRes != 0 && top != null) {
            top.setBackgroundColor(ContextCompat.getColor(context, topColorRes));
        }
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (buttonsColor != 0 && dialog.getButton(which) != null) {
                dialog.getButton(which).setTextColor(buttonsColor);
            }
        }
    }
}
