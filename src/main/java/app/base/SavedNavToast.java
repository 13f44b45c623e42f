package app.base;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;
import com.peldevia.maki.R;

/**
 * Runnable so it can be posted, for example to the UI thread, to show the saved-navigation success
 * toast.
 */
public final class SavedNavToast implements Runnable {
    public final BackupWriter host;

    @Override // java.lang.Runnable
    public final void run() {
        Context ctx = this.host.activity;
        String string = ctx.getString(R.string.saved_nav);
        Typeface typeface = Toasty.currentTypeface;
        Drawable draw = AppCompatResources.getDrawable(ctx, R.drawable.ic_check_white_24dp);
        int textColor = ContextCompat.getColor(ctx, R.color.successColor);
        int background = ContextCompat.getColor(ctx, R.color.defaultTextColor);
        // successColor tints the background and defaultTextColor colours the text.
        Toast toast = Toasty.custom(ctx, string, draw, textColor, background, 1, false, true);
        toast.show();
    }

    public SavedNavToast(BackupWriter backupWriter) {
        this.host = backupWriter;
    }
}
