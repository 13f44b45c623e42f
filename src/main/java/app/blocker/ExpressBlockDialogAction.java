/*
 * Runs as a Kotlin two-argument lambda once the end time has been picked, with the start Calendar
 * captured earlier. Both times are formatted through ExpressBlockerActivity.formatTime. A
 * TextInputDialog then asks for a label. Its OK button is handled by BlockTimeCallback, which adds
 * the interval. Its Cancel button is handled by RefreshClickListener, which only hides the
 * keyboard.
 */
package app.blocker;

import com.afollestad.materialdialogs.MaterialDialog;

import app.dialog.TextInputDialog;

import com.peldevia.maki.R;
import com.peldevia.makibase.preferences.ExpressBlockerActivity;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExpressBlockDialogAction extends Lambda<Unit> implements Function2<MaterialDialog, Calendar, Unit> {
    public final ExpressBlockerActivity activity;
    public final Calendar startTime;

    public ExpressBlockDialogAction(final ExpressBlockerActivity activity, java.util.Calendar calendar) {
        // The value 2 is the lambda arity and matches Function2.
        super(2);
        this.activity = activity;
        this.startTime = calendar;
    }

    @Override
    public Unit invoke(MaterialDialog dialog, Calendar calendarEnd) {
        // The dialog argument is only null-checked and never used.
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(calendarEnd, "calendarEnd");
        String startTime = ExpressBlockerActivity.formatTime(activity, this.startTime);
        String endTime = ExpressBlockerActivity.formatTime(activity, calendarEnd);
        TextInputDialog alertDialog = new TextInputDialog(activity, R.style.EditTextTintTheme);
        alertDialog.setTitle(R.string.lock_usage_title);
        alertDialog.setIcon(R.drawable.lock_clock_variant);
        alertDialog.setPositiveButton(android.R.string.ok, new BlockTimeCallback(this, startTime, endTime));
        alertDialog.setNegativeButton(android.R.string.cancel, new RefreshClickListener(this));
        alertDialog.show();
        return Unit.INSTANCE;
    }
}
