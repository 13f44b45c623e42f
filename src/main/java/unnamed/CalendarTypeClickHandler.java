/*
 * Switches a date picker between its year list and its calendar when a text view is tapped, with
 * the mode fixed at construction picking which. The tapped view is only null-checked, and the
 * callback must be the layout manager to update.
 */
package unnamed;

import com.afollestad.date.managers.DatePickerLayoutManager;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CalendarTypeClickHandler extends Lambda<Unit> implements Function1<TextView, Unit> {
    public final int mode;

    public final Object callback;

    @Override
    public final Unit invoke(TextView obj) {
        int mode = this.mode;
        // Mode 0 falls through to the year list below, mode 1 picks the calendar, and any other
        // value throws NullPointerException.
        if (mode != 0) {
            if (mode == 1) {
                Intrinsics.checkParameterIsNotNull((TextView) obj, "it");
                ((DatePickerLayoutManager) this.callback).setMode(DatePickerLayoutManager.Mode.CALENDAR);
                return Unit.INSTANCE;
            }
            throw null;
        }
        Intrinsics.checkParameterIsNotNull((TextView) obj, "it");
        ((DatePickerLayoutManager) this.callback).setMode(DatePickerLayoutManager.Mode.YEAR_LIST);
        return Unit.INSTANCE;
    }

    public CalendarTypeClickHandler(int mode, Object callback) {
        super(1);
        this.mode = mode;
        this.callback = callback;
    }
}
