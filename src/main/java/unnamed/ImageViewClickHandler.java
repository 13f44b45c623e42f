/*
 * Runs a stored no-argument callback when an image view is tapped, adapting it to the one-argument
 * function type that a click hook expects. The view itself is only checked for null and is
 * otherwise ignored, and the callback's result is discarded in favour of Unit.
 */
package unnamed;

import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Modes 0 and 1 run identical steps: invoke the callback and return Unit.INSTANCE; other modes throw
 * NullPointerException.
 */
public final class ImageViewClickHandler extends Lambda<Unit> implements Function1<ImageView, Unit> {
    public final int mode;

    public final Object callback;

    @Override
    public final Unit invoke(ImageView obj) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                Intrinsics.checkParameterIsNotNull((ImageView) obj, "it");
                ((Function0) this.callback).invoke();
                return Unit.INSTANCE;
            }
            throw null;
        }
        Intrinsics.checkParameterIsNotNull((ImageView) obj, "it");
        ((Function0) this.callback).invoke();
        return Unit.INSTANCE;
    }

    public ImageViewClickHandler(int mode, Object callback) {
        // Arity 1 tells the Kotlin runtime that this lambda takes the single ImageView argument.
        super(1);
        this.mode = mode;
        this.callback = callback;
    }
}
