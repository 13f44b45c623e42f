/*
 * Robolectric tests that drive the PIN screen (MakiPin) through its on-screen keypad. They cover
 * setting a PIN from the privacy settings by entering it twice, unlocking from the launcher and
 * the main screen, turning the lock off, and unlocking with a fingerprint. Before each test, the
 * static fields of ServiceRegistry are cleared and a generated background picture is stored. The
 * helpers build a PIN screen from an intent or a "type" extra, tap digits, and drain the queue of
 * started activities. The steps of a test share the default SharedPreferences, where the
 * "maki_locker" flag is read after each stage.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import app.fingerprint.FingerprintHandler;
import app.fingerprint.ServiceRegistry;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.LaunchActivity;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makibase.activities.SettingsActivity;
import com.peldevia.makibase.pin.KeyboardButtonView;
import com.peldevia.makibase.pin.KeyboardView;
import com.peldevia.makibase.pin.MakiPin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The PIN lock set from the privacy settings, unlock from the launcher, disable, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void freshRegistry() {
        // The registry is made once per process; each test has its own application.
        ServiceRegistry.instance = null;
        ServiceRegistry.registry = null;
        // The background checked right after the PIN screen opens reads this value from
        // "imagePreference".
        prefs.edit().putString("imagePreference", Ui.image()).commit();
    }

    /**
     * setup() runs create, start and resume, so the keypad view exists before any key is tapped.
     */
    private MakiPin pinScreen(Intent intent) {
        return Robolectric.buildActivity(MakiPin.class, intent).setup().get();
    }

    /**
     * In the tests below, the type is 1 for turning the lock off and 4 for the fingerprint unlock
     * screen; setting a PIN arrives with type 0 in the requested intent.
     */
    private MakiPin pinScreen(int type) {
        return pinScreen(new Intent(context, MakiPin.class).putExtra("type", type));
    }

    /** Taps the keys; each key checks a full entry when its ripple ends. */
    private static void enter(MakiPin screen, String digits) {
        KeyboardView keyboard = screen.findViewById(R.id.pin_code_keyboard_view);
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps the character '7' to index 7, so only the characters '0' to '9'
            // select a key.
            KeyboardButtonView key = keyboard.buttons.get(digit - '0');
            key.performClick();
            // The ripple end is called by hand right after the click; the entry is checked only
            // there, so after the fourth digit the screen accepts or rejects the PIN.
            key.onComplete(null);
        }
    }

    /** The last start of a screen of the given kind, reading every start so far. */
    private static Intent started(Activity screen, Class<?> type) {
        Intent found = null;
        // Each getNextStartedActivity call removes one intent from the queue, so a second call on
        // the same screen sees only starts made after the first call, and the result is null when
        // none match.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) found = next;
        }
        return found;
    }

    @Test
    public void aPinSetTwiceLocksUnlocksOnlyWithItselfAndIsTurnedOff() {
        SettingsActivity privacy = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).putExtra("type", "privacy")).setup().get();
        // Clicking the passcode row shows a dialog; only pressing OK on it starts the PIN screen
        // for a result.
        Ui.pref(privacy, "maki_passcode").performClick();
        Ui.ok();
        ShadowActivity.IntentForResult request = shadowOf(privacy).getNextStartedActivityForResult();
        assertEquals(MakiPin.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(0, request.intent.getIntExtra("type", -1));

        // The screen is built from the requested intent itself, so it gets type 0 exactly as the
        // setting sent it.
        MakiPin set = pinScreen(request.intent);
        assertNotNull(((ImageView) set.findViewById(R.id.backgroundImage)).getDrawable());
        enter(set, "1234");
        // The first entry only records the PIN; the screen waits for the same digits a second
        // time.
        assertFalse(set.isFinishing());
        enter(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(prefs.getBoolean("maki_locker", false));

        // The launcher asks for it; the right PIN opens the main screen, which does not ask again
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // The launcher asks for the PIN with startActivityForResult because the lock is now on.
        request = shadowOf(launcher).getNextStartedActivityForResult();
        MakiPin unlock = pinScreen(request.intent);
        enter(unlock, "9999");
        assertFalse(unlock.isFinishing());
        // A wrong PIN clears the entry back to an empty string and vibrates, and the screen stays
        // open for another try.
        assertEquals("", unlock.pin);
        assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
        enter(unlock, "1234");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        // Robolectric does not return the result by itself; handing RESULT_OK to the launcher
        // makes it start MainActivity.
        shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                started(launcher, MainActivity.class)).setup();
        // Only the starts made while the main screen was set up are read here, so null means it
        // did not ask for the PIN.
        assertNull(started(main.get(), MakiPin.class));
        // Left and come back to, it asks again
        main.pause().stop().restart().resume();
        assertNotNull(started(main.get(), MakiPin.class));

        MakiPin disable = pinScreen(1);
        enter(disable, "1234");
        assertTrue(disable.isFinishing());
        // After the stored PIN is entered on the type 1 screen, the flag reads false even with a
        // default of true, so it was written as false and not just removed.
        assertFalse(prefs.getBoolean("maki_locker", true));
    }

    @Test
    public void aFingerprintUnlocksWhereTheDeviceOffersOne() {
        // The fingerprint icon is expected only after hardware, one enrolled fingerprint, a secure
        // keyguard and the permission are all set here.
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);

        MakiPin unlock = pinScreen(4);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.pin_code_fingerprint_imageview).getVisibility());
        // Robolectric has no AndroidKeyStore, so no request reaches the shadow: the system's
        // callback is given to the screen's handler instead.
        FingerprintHandler handler = ReflectionHelpers.getField(unlock, "fingerprintHandler");
        // Null is passed in place of the authentication result.
        handler.onAuthenticationSucceeded(null);
        // Runs main-looper tasks that are due within the next second, so any work the success
        // callback posts runs before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }
}
