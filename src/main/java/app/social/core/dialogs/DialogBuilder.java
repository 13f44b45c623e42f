package app.social.core.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog with an optional icon, a title and up to three buttons. Set its parts, then
 * {@link #show()} it. A button runs its listener (given the button's view) and closes the dialog;
 * a button with a null listener just closes it.
 */
public class DialogBuilder extends ColouredDialog {

    public DialogBuilder(Context context) {
        super(context);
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

    public void setNeutralButton(int textRes, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(textRes), new ButtonClick(listener));
    }
}
