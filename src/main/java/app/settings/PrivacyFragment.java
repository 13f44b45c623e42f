/*
 * Builds the privacy settings screen and routes clicks on the passcode and locker-background
 * entries to onPreferenceClick. A passcode click either shows a dialog whose OK button goes to
 * PinClickListener (lock off) or starts MakiPin with request 2002 (lock on). A background click
 * opens the system image picker. onActivityResult stores the outcome in shared preferences: a
 * Base64 PNG of the picked image, or the "maki_locker" flag with a matching summary. A
 * LocationPrefListener listens to the preferences only between onResume and onPause.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.maki.R;
import com.peldevia.makibase.pin.MakiPin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

import app.social.core.dialogs.DialogBuilder;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("UseRequireInsteadOfGet")
public class PrivacyFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Request code that routes the image picker's result to the photo branch of onActivityResult.
     */
    private static final int SELECT_PHOTO = 1000;

    /**
     * Assigned only when onCreatePreferences runs with an activity attached; onPause, onResume and
     * the click handler use it without a null check.
     */
    public SharedPreferences prefs;
    public Preference passcodePreference;
    /**
     * Created once in onCreatePreferences and registered on prefs only while the fragment is
     * resumed.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.privacy);
        if (getActivity() != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            passcodePreference = Objects.requireNonNull(findPreference("maki_passcode"));
            passcodePreference.setOnPreferenceClickListener(this);
            Preference locker = Objects.requireNonNull(findPreference("locker_background"));
            locker.setOnPreferenceClickListener(this);
            int sdk = Build.VERSION.SDK_INT;
            // Below API 23 no summary is set here, so the one from the XML resource stays.
            if (sdk >= Build.VERSION_CODES.M) {
                // Look for fingerprint hardware to pick the summary text
                Context context = getActivity();
                FingerprintManager fingerprintManager;
                // On API 23 exactly, the service is fetched without a feature check. On later
                // versions it is fetched only when the package manager reports fingerprint
                // hardware; otherwise the manager stays null and the plain summary is chosen.
                if (sdk == Build.VERSION_CODES.M
                        || sdk > Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
                    fingerprintManager = context.getSystemService(FingerprintManager.class);
                } else {
                    fingerprintManager = null;
                }
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    passcodePreference.setSummary(getActivity().getResources().getString(R.string.lock_text_new_fingerprint));
                } else {
                    passcodePreference.setSummary(getActivity().getResources().getString(R.string.lock_text_new));
                }
            }
            // Only created here; registration waits for onResume.
            changeListener = new LocationPrefListener(this);

            // Runs after the fingerprint check, so an enabled lock replaces either summary with
            // the "enabled" text.
            if (prefs.getBoolean("maki_locker", false)) {
                passcodePreference.setSummary(getString(R.string.enabled));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored and leave the preferences unchanged.
        if (resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor;
            switch (requestCode) {
                case SELECT_PHOTO: {
                    Uri selectedImage = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(Objects.requireNonNull(getActivity()).getContentResolver(), selectedImage);
                        editor = prefs.edit();
                        // The image is re-encoded as PNG, whose lossless format ignores the
                        // quality of 100. A JPEG the user picks is therefore also stored as PNG,
                        // Base64-encoded under "imagePreference".
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        editor.putString("imagePreference", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                        editor.apply();
                        Context context = getActivity();
                        Intrinsics.checkNotNullParameter(context, "context");
                        String string = context.getString(R.string.done);
                        es.dmoral.toasty.Toasty.custom(context, string,
                                AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp),
                                ContextCompat.getColor(context, R.color.successColor),
                                ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
                    } catch (IOException e) {
                        // If the bitmap cannot be read, the stack trace is printed and neither the
                        // preference nor the toast is produced.
                        e.printStackTrace();
                    }
                    break;
                }
                // A 1001 result marks the lock enabled and switches the summary to match.
                case 1001: {
                    passcodePreference.setSummary(getString(R.string.enabled));
                    editor = prefs.edit().putBoolean("maki_locker", true);
                    editor.apply();
                    break;
                }
                // A 2002 result comes from the MakiPin launch in onPreferenceClick. It disables
                // the lock and restores the "new lock" summary, never the fingerprint variant.
                case 2002: {
                    passcodePreference.setSummary(getString(R.string.lock_text_new));
                    editor = prefs.edit().putBoolean("maki_locker", false);
                    editor.apply();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "maki_passcode":
                // Obtained on every passcode click but used only in the lock-off branch, where it
                // is passed to PinClickListener.
                final androidx.core.hardware.fingerprint.FingerprintManagerCompat biometricHelper = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(Objects.requireNonNull(getActivity()));
                if (!prefs.getBoolean("maki_locker", false)) {
                    DialogBuilder builder = new DialogBuilder(getActivity());
                    builder.setTitle(R.string.maki_lock);
                    builder.setMessage(R.string.saved_pin_message);
                    builder.setPositiveButton(R.string.ok, new PinClickListener(this, biometricHelper));
                    // Non-cancelable, so back presses and outside taps cannot dismiss it.
                    builder.dialog.setCancelable(false);
                    builder.show();
                } else {
                    Intent intent = new Intent(getActivity(), MakiPin.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2002);
                }
                break;
            case "locker_background":
                Intent findIntent = new Intent(Intent.ACTION_PICK);
                findIntent.setType("image/*");
                findIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
                startActivityForResult(findIntent, SELECT_PHOTO);
                break;
        }
        // Returning false leaves the default preference click handling in place.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the listener never outlives the resumed
        // state.
        prefs.unregisterOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // prefs stays null if onCreatePreferences ran without an activity, so the flag is skipped
        // in that case.
        if (prefs != null) {
            prefs.edit().putBoolean("apply_changes", true).apply();
        }
    }
}
