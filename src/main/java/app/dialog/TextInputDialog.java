package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import app.social.core.dialogs.ColouredDialog;

/**
 * A dialog asking for one line of text, with an icon, a title, an OK-type button that hands the
 * text to an {@link OnTextEnteredListener} and a cancel-type button. Both buttons close it.
 */
public class TextInputDialog extends ColouredDialog {

    /** Receives the text typed when the positive button is pressed. */
    public interface OnTextEnteredListener {
        void onTextEntered(String text);
    }

    private final EditText input;

    public TextInputDialog(Context context) {
        this(context, 0);
    }

    /** themeRes (0 for none) styles the text field, e.g. its tint. */
    public TextInputDialog(Context context, int themeRes) {
        super(context);
        this.input = new EditText(themeRes != 0 ? new ContextThemeWrapper(context, themeRes) : context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        FrameLayout frame = new FrameLayout(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(input);
        dialog.setView(frame);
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
}
