/*
 * Tells the user how a settings restore went, with a long Toasty message shown on the restore
 * task's activity. Mode 0 shows the success message and raises the apply_changes preference flag.
 * Mode 1 shows the error message. Any other mode throws NullPointerException. The owner field must
 * hold the task whose activity supplies the context.
 */
package unnamed;

import app.base.RestoreSettingsTask;

import android.content.Context;
import android.widget.Toast;

import com.peldevia.maki.R;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import es.dmoral.toasty.Toasty;

import kotlin.jvm.internal.Intrinsics;

public final class ImportResultRunnable implements Runnable {
    public final int mode;

    public final Object owner;

    @Override
    public final void run() {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                // mode 1: the import failed
                Context context = ((RestoreSettingsTask) this.owner).activity;
                // The null check runs before any resource lookup, so a missing activity fails here
                // with a named error instead of inside getString.
                Intrinsics.checkNotNullParameter(context, "context");
                String string = context.getString(R.string.error_format);
                // The error colour is passed as the toast's tint and the default text colour as
                // its text colour, shown for Toast.LENGTH_LONG.
                Toasty.custom(context, string, AppCompatResources.getDrawable(context, R.drawable.ic_clear_white_24dp), ContextCompat.getColor(context, R.color.errorColor),
                        ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
                return;
            }
            throw null;
        }
        // mode 0: the import succeeded
        Context context = ((RestoreSettingsTask) this.owner).activity;
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.successfully_imported);
        Toasty.custom(context, string, AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), ContextCompat.getColor(context, R.color.successColor),
                ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
        // Only the success path sets apply_changes to true. It is written with apply(), which
        // updates memory at once and saves to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(((RestoreSettingsTask) this.owner).activity).edit().putBoolean("apply_changes", true).apply();
    }

    public ImportResultRunnable(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
