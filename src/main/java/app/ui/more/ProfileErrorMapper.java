package app.ui.more;

import android.util.Log;

import io.reactivex.rxjava3.functions.Function;

public final class ProfileErrorMapper<T, R> implements Function {
    public static final ProfileErrorMapper INSTANCE = new ProfileErrorMapper();

    /**
     * Always throws. The message is Log.e's return value, the number of bytes written, not the log
     * text.
     */
    @Override
    public Object apply(Object t) {
        throw new IllegalStateException(Integer.valueOf(Log.e("MenuFragment", "Error loading name and/or cover")).toString());
    }
}
