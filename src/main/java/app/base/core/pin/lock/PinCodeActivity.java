package app.base.core.pin.lock;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.base.core.pin.keys.PinButton;
import app.base.core.pin.listeners.KeyboardListener;
import app.fingerprint.FingerprintHandler;
import app.fingerprint.ServiceRegistry;

import com.peldevia.maki.R;
import com.peldevia.makibase.pin.KeyboardView;
import com.peldevia.makibase.pin.PinCodeRoundView;

/**
 * PIN screen. The extra "type" picks the job: 0 sets a new PIN, 1 turns the lock off, 2 changes
 * the PIN, 3 confirms a new PIN, 4 unlocks. {@link #step} starts at the type and moves on while a
 * PIN is set or changed; the keypad keys (KeyboardButtonView) check a completed four-digit entry
 * against it. On type 4 a fingerprint unlocks too, where the device has one.
 */
public abstract class PinCodeActivity extends AppCompatActivity implements KeyboardListener, FingerprintHandler.FeedbackListener {

    public static final int PIN_LENGTH = 4;

    public String pin = "";
    public String confirmPin = "";
    public int step;
    public PinCodeRoundView dotsView;
    public ServiceRegistry serviceRegistry;

    private int type;
    private int attempts = 1;
    private TextView stepText;
    private ImageView fingerprintIcon;
    private TextView fingerprintText;
    private FingerprintHandler fingerprintHandler;

    /** Called after each wrong entry with the number of failed attempts so far. */
    public abstract void vibrate(int attempts);

    /** Called after a PIN was accepted, with the number of attempts it took. */
    public abstract void clearLockFlags(int attempts);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        serviceRegistry = ServiceRegistry.getInstance(this);
        type = getIntent().getIntExtra("type", 4);
        step = type;

        stepText = findViewById(R.id.pin_code_step_textview);
        dotsView = findViewById(R.id.pin_code_round_view);
        dotsView.setPinLength(PIN_LENGTH);
        KeyboardView keyboardView = findViewById(R.id.pin_code_keyboard_view);
        keyboardView.setKeyboardButtonClickedListener(this);
        fingerprintIcon = findViewById(R.id.pin_code_fingerprint_imageview);
        fingerprintText = findViewById(R.id.pin_code_fingerprint_textview);
        refreshState();
        setupFingerprint();
    }

    /**
     * The type this screen was started with, which stays while {@link #step} moves on.
     */
    public int lockState() {
        return type;
    }

    /**
     * Shows the prompt for the current step.
     */
    public void refreshState() {
        int text;
        switch (step) {
            case 0:
                text = R.string.pin_code_step_create;
                break;
            case 1:
                text = R.string.pin_code_step_disable;
                break;
            case 2:
                text = R.string.pin_code_step_change;
                break;
            case 3:
                text = R.string.pin_code_step_confirm;
                break;
            default:
                text = R.string.pin_code_step_unlock;
                break;
        }
        stepText.setText(text);
    }

    /**
     * Digit keys append to the entry up to four digits; the clear key removes the last one.
     */
    @Override
    public void onPinButton(PinButton button) {
        if (button == PinButton.BUTTON_CLEAR) {
            if (!pin.isEmpty()) {
                pin = pin.substring(0, pin.length() - 1);
            }
        } else if (pin.length() < PIN_LENGTH) {
            pin = pin + button.ordinal();
        }
        dotsView.updateDots(pin.length());
    }

    public void onPinAccepted() {
        clearLockFlags(attempts);
        attempts = 1;
    }

    /**
     * A wrong entry is cleared, the dots shake and the failure hook runs.
     */
    public void showWrongPin() {
        pin = "";
        dotsView.updateDots(0);
        ObjectAnimator.ofFloat(dotsView, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                .setDuration(400)
                .start();
        vibrate(attempts++);
    }

    @Override
    public void onAuthenticated() {
        setResult(Activity.RESULT_OK);
        onPinAccepted();
        finish();
    }

    /**
     * The fingerprint gave up: the PIN keypad stays as the only way in.
     */
    @Override
    public void onError() {
        fingerprintIcon.setVisibility(View.GONE);
        fingerprintText.setVisibility(View.GONE);
    }

    private void setupFingerprint() {
        fingerprintIcon.setVisibility(View.GONE);
        fingerprintText.setVisibility(View.GONE);
        if (type != 4 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (fingerprintManager == null) return;
        FingerprintHandler handler = new FingerprintHandler(fingerprintManager, fingerprintIcon, this);
        if (handler.isFingerprintAvailable()) {
            fingerprintHandler = handler;
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fingerprintHandler != null && fingerprintIcon.getVisibility() == View.VISIBLE) {
            fingerprintHandler.startAuthentication();
        }
    }

    @Override
    protected void onPause() {
        if (fingerprintHandler != null && fingerprintHandler.cancellationSignal != null) {
            // Cancelling reports an error, which must not end the fingerprint path.
            fingerprintHandler.ignoreErrors = true;
            fingerprintHandler.cancellationSignal.cancel();
        }
        super.onPause();
    }

    /**
     * Setting, turning off or changing the PIN can be left with back. The unlock screen cannot:
     * back closes the app's task, so no caller goes on without the PIN.
     */
    @Override
    public void onBackPressed() {
        if (type == 4) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
