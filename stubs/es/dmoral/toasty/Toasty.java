// Stand-in for the Toasty library (es.dmoral.toasty), written for this project (no registry serves the library).
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Android Toasts with a coloured background, a text colour and an optional icon. The text and
 * the duration are those of a plain {@link Toast#makeText}; the colours, icon and
 * {@link #currentTypeface} are applied where the system gives the toast a view to style.
 */
public final class Toasty {

    /** Typeface of the toasts' text. */
    public static Typeface currentTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int TEXT_COLOR = Color.WHITE;

    private Toasty() {
    }

    /** An information toast (blue). */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, context.getDrawable(android.R.drawable.ic_dialog_info),
                INFO_COLOR, TEXT_COLOR, duration, withIcon, true);
    }

    /** An error toast (red). */
    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, context.getDrawable(android.R.drawable.ic_dialog_alert),
                ERROR_COLOR, TEXT_COLOR, duration, withIcon, true);
    }

    /**
     * A toast showing message for duration; with shouldTint its background takes tintColor, its
     * text takes textColor, and with withIcon the icon stands before the text.
     */
    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int textColor, int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (view != null) {
            if (shouldTint && view.getBackground() != null) {
                view.getBackground().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                if (shouldTint) {
                    text.setTextColor(textColor);
                }
                if (currentTypeface != null) {
                    text.setTypeface(currentTypeface);
                }
                if (withIcon && icon != null) {
                    text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    text.setCompoundDrawablePadding(text.getPaddingLeft());
                }
            }
        }
        return toast;
    }

    // success and warning: the toasts the other-version screens show
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    /** A success toast (green). */
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, context.getDrawable(android.R.drawable.checkbox_on_background),
                SUCCESS_COLOR, TEXT_COLOR, duration, withIcon, true);
    }

    /** A warning toast (orange). */
    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, context.getDrawable(android.R.drawable.ic_dialog_alert),
                Color.parseColor("#FFA900"), TEXT_COLOR, duration, withIcon, true);
    }
}
