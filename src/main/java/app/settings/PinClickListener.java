package app.settings;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peldevia.makibase.pin.MakiPin;

import java.util.Objects;

/**
 * Opens the PIN screen, except when helper.a() is true and fingerprint permission is not granted.
 * In that case it asks for the permission with request code 3 and returns without opening the
 * screen.
 */
public final class PinClickListener  implements View.OnClickListener {
    public final PrivacyFragment fragment;
    public final h.g.e.a.a_2 biometricHelper;

    public PinClickListener(PrivacyFragment fragment, h.g.e.a.a_2 biometricHelper) {
        this.fragment = fragment;
        this.biometricHelper = biometricHelper;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        h.g.e.a.a_2 helper = this.biometricHelper;
        Objects.requireNonNull(fragment);
        if (helper.a()) {
            h.m.b.e activity = fragment.s();
            Objects.requireNonNull(activity);
            // Without the fingerprint permission, ask for it instead of opening the PIN screen
            if (h.g.c.a_2.a(activity, "android.permission.USE_FINGERPRINT") != 0) {
                h.m.b.e activity2 = fragment.s();
                Objects.requireNonNull(activity2);
                int permission = h.g.c.a_2.a(activity2, "android.permission.USE_FINGERPRINT");
                String[] permissions = {"android.permission.USE_FINGERPRINT"};
                if (permission != 0) {
                    h.g.b.a_2.c(fragment.s(), permissions, 3);
                }
                return;
            }
        }
        Intent intent = new Intent(fragment.s(), MakiPin.class);
        intent.putExtra("type", 0);
        // Request code 1001 identifies this launch when its result comes back.
        fragment.O0(intent, 1001);
    }
}
