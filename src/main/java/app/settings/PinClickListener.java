package app.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peldevia.makibase.pin.MakiPin;

import java.util.Objects;

/**
 * Opens the PIN screen, except when helper.isHardwareDetected() is true and fingerprint permission is not granted.
 * In that case it asks for the permission with request code 3 and returns without opening the
 * screen.
 */
public final class PinClickListener  implements View.OnClickListener {
    public final PrivacyFragment fragment;
    public final androidx.core.hardware.fingerprint.FingerprintManagerCompat biometricHelper;

    public PinClickListener(PrivacyFragment fragment, androidx.core.hardware.fingerprint.FingerprintManagerCompat biometricHelper) {
        this.fragment = fragment;
        this.biometricHelper = biometricHelper;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        androidx.core.hardware.fingerprint.FingerprintManagerCompat helper = this.biometricHelper;
        Objects.requireNonNull(fragment);
        if (helper.isHardwareDetected()) {
            androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
            Objects.requireNonNull(activity);
            // Without the fingerprint permission, ask for it instead of opening the PIN screen
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.FragmentActivity activity2 = fragment.getActivity();
                Objects.requireNonNull(activity2);
                int permission = androidx.core.content.ContextCompat.checkSelfPermission(activity2, "android.permission.USE_FINGERPRINT");
                String[] permissions = {"android.permission.USE_FINGERPRINT"};
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(fragment.getActivity(), permissions, 3);
                }
                return;
            }
        }
        Intent intent = new Intent(fragment.getActivity(), MakiPin.class);
        intent.putExtra("type", 0);
        // Request code 1001 identifies this launch when its result comes back.
        fragment.startActivityForResult(intent, 1001);
    }
}
