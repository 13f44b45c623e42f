/*
 * RxJava error mapper, shared as INSTANCE. It logs the same fixed message and then throws
 * IllegalStateException, so the stream ends in an error rather than yielding a ProfileInfo.
 */
package app.ui.more;

import android.util.Log;

import com.app.ui.model.ProfileInfo;

import io.reactivex.rxjava3.functions.Function;

public final class ProfileErrorMapper implements Function<Throwable, ProfileInfo> {
    public static final ProfileErrorMapper INSTANCE = new ProfileErrorMapper();

    @Override
    public ProfileInfo apply(Throwable t) {
        throw new IllegalStateException(Integer.valueOf(Log.e("MenuFragment", "Error loading name and/or cover")).toString());
    }
}
