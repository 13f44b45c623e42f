/*
 * Runs as a Kotlin two-argument lambda once the end time has been picked. Unlike the express flow,
 * it asks for no label. It formats the captured start Calendar and the chosen end Calendar through
 * QuietHoursActivity.formatTime. It then shows a success toast and appends a BlockedHours entry
 * named by the quiet_hour string to the activity's IntervalAdapter before refreshing the list. The
 * activity's adapter must be set before this runs.
 */
package app.blocker;

import com.afollestad.materialdialogs.MaterialDialog;

import android.content.Context;
import android.widget.Toast;

import com.peldevia.maki.R;
import com.peldevia.makibase.preferences.QuietHoursActivity;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.ui.lists.IntervalAdapter;
import app.model.BlockedHours;

public final class QuietHoursDialogAction extends Lambda<Unit> implements Function2<MaterialDialog, Calendar, Unit> {
    public final QuietHoursActivity activity;
    public final Calendar startTime;

    public QuietHoursDialogAction(final QuietHoursActivity activity, java.util.Calendar calendar) {
        // The value 2 is the lambda arity and matches Function2.
        super(2);
        this.activity = activity;
        this.startTime = calendar;
    }

    @Override
    public Unit invoke(MaterialDialog dialog, Calendar calendarEnd) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(calendarEnd, "calendarEnd");
        // Times are stored as formatted display strings, so the list entries carry text rather
        // than Calendar objects.
        String startTime = QuietHoursActivity.formatTime(activity, this.startTime);
        String endTime = QuietHoursActivity.formatTime(activity, calendarEnd);
        Context context = activity;
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.done);
        es.dmoral.toasty.Toasty.custom(context, string, androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), androidx.core.content.ContextCompat.getColor(context, R.color.successColor), androidx.core.content.ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
        IntervalAdapter intervalAdapter = activity.adapter;
        // Throws if the activity has not created its adapter yet, and in that case nothing is
        // added.
        Intrinsics.checkNotNull(intervalAdapter);
        String quietHour = activity.getString(R.string.quiet_hour);
        Intrinsics.checkNotNullExpressionValue(quietHour, "getString(R.string.quiet_hour)");
        BlockedHours blockedHours = new BlockedHours(quietHour, startTime, endTime);
        intervalAdapter.intervals.add(blockedHours);
        // A full refresh is needed because the item was appended to the backing list directly.
        intervalAdapter.notifyDataSetChanged();
        return Unit.INSTANCE;
    }
}
