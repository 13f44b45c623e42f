/*
 * Receives the end time picked in a Material Dialogs time picker and pairs it with the start
 * Calendar captured at construction. Both are formatted through SettingsFragment.formatTime, a
 * success toast is shown, and the results are saved as "startTime" and "endTime" in the fragment's
 * shared preferences. Extending Lambda and implementing Function2 lets it stand where a Kotlin
 * (MaterialDialog, Calendar) -> Unit function is expected.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.peldevia.maki.R;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TimeRangeCallback extends Lambda<Unit> implements Function2<com.afollestad.materialdialogs.MaterialDialog, Calendar, Unit> {

    public final SettingsFragment fragment;
    public final Calendar calendarStart;

    @Override
    public Unit invoke(com.afollestad.materialdialogs.MaterialDialog dialog, Calendar calendarEnd) {
        // The dialog argument is only null-checked and otherwise unused.
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(calendarEnd, "calendarEnd");
        // The start comes from the Calendar given at construction; only the end arrives with this
        // call.
        String startTime = SettingsFragment.formatTime(this.fragment, this.calendarStart);
        String endTime = SettingsFragment.formatTime(this.fragment, calendarEnd);
        Context context = this.fragment.getActivity();
        // If the fragment is detached when the user confirms, this throws a NullPointerException
        // before the toast or the save.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context,
                "activity!!");
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.done);
        es.dmoral.toasty.Toasty.custom(context, string, AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp),
                ContextCompat.getColor(context, R.color.successColor),
                ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG,
                false, true).show();
        SharedPreferences prefs = this.fragment.prefs;
        // A null prefs throws here, after the toast has already reported success, and nothing is
        // saved.
        Intrinsics.checkNotNull(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        Intrinsics.checkNotNullExpressionValue(editor,
                "preferences!!.edit()");
        // Both keys go through one editor and a single apply(), so they are committed together.
        editor.putString("startTime", startTime);
        editor.putString("endTime", endTime);
        editor.apply();
        // Returns Unit.INSTANCE, the value a Kotlin Unit-returning function must yield.
        return Unit.INSTANCE;
    }

    public TimeRangeCallback(SettingsFragment fragment, Calendar calendarStart) {
        // Passes the lambda's arity to Lambda, matching the two parameters of Function2.
        super(2);
        this.fragment = fragment;
        this.calendarStart = calendarStart;
    }

}
