package app.settings;

import android.os.Bundle;

import com.peldevia.maki.R;

public final class InstagramFragment extends h.t.f {

    @Override
    public void Q0(Bundle bundle, String rootKey) {
        P0(R.xml.instagram);
    }

    @Override
    public void e0() {
        super.e0();
    }

    @Override
    public void r0() {
        super.r0();
        // Sets apply_changes to true on every call. Nothing here clears it.
        h.t.j_2.a(s()).edit().putBoolean("apply_changes", true).apply();
    }
}
