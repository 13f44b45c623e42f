package app.social.core.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * The parts {@link DialogBuilder} and {@link app.dialog.TextInputDialog} share: an icon, a title,
 * a cancel-type button and the colours the other-version screens give their dialogs
 * (0 = the theme's own). A button runs its listener (given the button's view) and closes the
 * dialog; a null listener just closes it.
 */
public abstract class ColouredDialog {

    /** The dialog being built; e.g. its cancelability may be set here before show(). */
    public final AlertDialog dialog;
    protected final Context context;
    private int backgroundColorRes, topColorRes, buttonsColor;

    protected ColouredDialog(Context context) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context).create();
    }

    public void setIcon(int iconRes) {
        dialog.setIcon(iconRes);
    }

    public void setTitle(int titleRes) {
        dialog.setTitle(context.getString(titleRes));
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(textRes), new ButtonClick(listener));
    }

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

    /** Shows the dialog in the colours set (0 leaves a part as the theme draws it). */
    public void show() {
        dialog.show();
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

    /** Runs a button's listener with the button's view; the dialog closes after it. */
    protected final class ButtonClick implements DialogInterface.OnClickListener {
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
}
