package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.social.core.dialogs.DialogBuilder;

/**
 * A dialog asking for one line of text, with an icon, a title, an OK-type button that hands the
 * text to an {@link OnTextEnteredListener} and a cancel-type button. Both buttons close it.
 */
public class TextInputDialog {

    /** Receives the text typed when the positive button is pressed. */
    public interface OnTextEnteredListener {
        void onTextEntered(String text);
    }

    private final Context context;
    private final AlertDialog dialog;
    private final EditText input;

    public TextInputDialog(Context context) {
        this(context, 0);
    }

    /** themeRes (0 for none) styles the text field, e.g. its tint. */
    public TextInputDialog(Context context, int themeRes) {
        this.context = context;
        this.input = new EditText(themeRes != 0 ? new ContextThemeWrapper(context, themeRes) : context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        FrameLayout frame = new FrameLayout(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(input);
        this.dialog = new AlertDialog.Builder(context).setView(frame).create();
    }

    public void setTitle(int titleRes) {
        dialog.setTitle(context.getString(titleRes));
    }

    public void setIcon(int iconRes) {
        dialog.setIcon(iconRes);
    }

    /** The button that gives the typed text to listener, then closes the dialog. */
    public void setPositiveButton(int textRes, final OnTextEnteredListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(textRes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onTextEntered(input.getText().toString());
                        }
                        dialog.dismiss();
                    }
                });
    }

    /** The button that runs listener (given the button's view), then closes the dialog. */
    public void setNegativeButton(int textRes, final View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(textRes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onClick(dialog.getButton(which));
                        }
                        dialog.dismiss();
                    }
                });
    }

    public void show() {
        dialog.show();
        DialogBuilder.applyColors(dialog, context, backgroundColorRes, topColorRes, buttonsColor);
    }

    // other (issue 12): the colours the other-version keyword screens give this dialog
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
}
