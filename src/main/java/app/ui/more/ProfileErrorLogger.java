/*
 * RxJava error consumer, shared as one INSTANCE. It logs a fixed message under the MenuFragment
 * tag and does not use the Throwable.
 */
package app.ui.more;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

public final class ProfileErrorLogger implements Consumer<Throwable> {
    public static final ProfileErrorLogger INSTANCE = new ProfileErrorLogger();

    @Override
    public void accept(Throwable t) {
        Log.e("MenuFragment", "Error loading name and/or cover");
    }
}
