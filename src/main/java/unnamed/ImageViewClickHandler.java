package unnamed;

import android.widget.ImageView;

import m.j_2;
import m.n.b.a_2;
import m.n.b.l_2;
import m.n.c.h_2;
import m.n.c.i_2;

/**
 * Modes 0 and 1 run identical steps: invoke the callback and return j_2.a; other modes throw
 * NullPointerException.
 */
public final class ImageViewClickHandler extends i_2 implements l_2<ImageView, j_2> {
    public final int mode;

    public final Object callback;

    @Override
    public final Object c(Object obj) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                h_2.f((ImageView) obj, "it");
                ((a_2) this.callback).invoke();
                return j_2.a;
            }
            throw null;
        }
        h_2.f((ImageView) obj, "it");
        ((a_2) this.callback).invoke();
        return j_2.a;
    }

    public ImageViewClickHandler(int mode, Object callback) {
        super(1);
        this.mode = mode;
        this.callback = callback;
    }
}
