/*
 * Runnable that shows a long Toasty success toast with the saved_nav text and a check icon. It
 * reads its Context from the host's activity each time it runs, so it can be posted to another
 * thread and run later.
 */
package app.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;
import com.peldevia.maki.R;

public final class SavedNavToast implements Runnable {
    public final BackupWriter host;

    @Override // java.lang.Runnable
    public final void run() {
        // The host's activity field must be non-null here, since every string, drawable and colour
        // lookup below goes through it.
        Context ctx = this.host.activity;
        String message = ctx.getString(R.string.saved_nav);
        Drawable icon = AppCompatResources.getDrawable(ctx, R.drawable.ic_check_white_24dp);
        int tintColor = ContextCompat.getColor(ctx, R.color.successColor);
        int textColor = ContextCompat.getColor(ctx, R.color.defaultTextColor);
        // successColor tints the background and defaultTextColor colours the text.
        Toast toast = Toasty.custom(ctx, message, icon, tintColor, textColor, Toast.LENGTH_LONG, false, true);
        toast.show();
    }

    public SavedNavToast(BackupWriter backupWriter) {
        this.host = backupWriter;
    }
}
