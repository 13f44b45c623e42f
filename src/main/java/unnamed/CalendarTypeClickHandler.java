package unnamed;

import a.a.b.a.a_2;

import android.widget.TextView;

import m.j_2;
import m.n.b.l_2;
import m.n.c.h_2;
import m.n.c.i_2;

/**
 * Mode 0 asks the callback for the YEAR_LIST view and mode 1 for CALENDAR; other modes throw
 * NullPointerException.
 */
public final class CalendarTypeClickHandler extends i_2 implements l_2<TextView, j_2> {
    public final int mode;

    public final Object callback;

    @Override
    public final Object c(Object obj) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                h_2.f((TextView) obj, "it");
                ((a_2) this.callback).a(a_2.c.CALENDAR);
                return j_2.a;
            }
            throw null;
        }
        h_2.f((TextView) obj, "it");
        ((a_2) this.callback).a(a_2.c.YEAR_LIST);
        return j_2.a;
    }

    public CalendarTypeClickHandler(int mode, Object callback) {
        super(1);
        this.mode = mode;
        this.callback = callback;
    }
}
