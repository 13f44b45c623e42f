/*
 * Runs fingerprint authentication on API 23 and later. startAuthentication checks that hardware,
 * enrolled fingerprints and a secure lock screen are all present. It then generates an
 * AES/CBC/PKCS7 Android Keystore key that requires user authentication, initialises a Cipher with
 * it, and passes that cipher as the CryptoObject to FingerprintManager.authenticate. The framework
 * callbacks swap the icon between normal, error and success drawables. On success or error they
 * post runnables carrying the FeedbackListener after a delay. Each start resets ignoreErrors and
 * creates a new CancellationSignal, both of which are public fields.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.widget.ImageView;

import com.peldevia.maki.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * 指纹交互监听器
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * When true, onAuthenticationError neither changes the icon nor posts the error runnable. It
     * is reset to false before every authenticate call.
     */
    public boolean ignoreErrors;

    /**
     * Created on the first start and reused by later starts.
     */
    public KeyStore keyStore;

    public final ImageView fingerprintIcon;
    public final FingerprintManager fingerprintManager;

    /**
     * A new signal is created for each authenticate call and kept in this field.
     */
    public CancellationSignal cancellationSignal;
    public Cipher cipher;
    public final FeedbackListener listener;

    public FingerprintHandler(FingerprintManager fingerprintManager, ImageView fingerprintIcon, FeedbackListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.fingerprintIcon = fingerprintIcon;
        this.listener = listener;
    }

    /**
     * 启用指纹验证
     */
    public void startAuthentication() {
        // Returns without touching the icon if any of the three availability checks fails.
        if (!isFingerprintAvailable()) return;
        boolean initialised = false;
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            }
            // The key is generated before the store is loaded and read, so the alias looked up
            // below comes from this call.
            createKey();

            keyStore.load(null);
            // Uses the same alias as createKey, with no password, as Android Keystore entries
            // expect.
            SecretKey key = (SecretKey) keyStore.getKey("my_key", null);
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Because the key requires user authentication, this cipher becomes usable only after
            // a successful fingerprint match.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Set only after every step has completed; any of the caught exceptions leaves it
            // false, so no authentication starts.
            initialised = true;
        } catch (NoSuchPaddingException | KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
        }

        if (initialised) {
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

            // Availability is checked again just before the sensor is started.
            if (!isFingerprintAvailable()) return;

            cancellationSignal = new CancellationSignal();
            ignoreErrors = false;

            // Passes flags 0 and a null handler, so callbacks arrive on the main looper and this
            // object receives them.
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
        }
    }

    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */
    public final void createKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    "my_key",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Provider, algorithm or spec failures surface to the caller of startAuthentication as
            // an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public boolean isFingerprintAvailable() {
        // All three conditions must hold. requireNonNull throws if the keyguard service is
        // unavailable.
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints()
                && ((KeyguardManager) Objects.requireNonNull(fingerprintIcon.getContext()
                .getSystemService(Context.KEYGUARD_SERVICE))).isDeviceSecure();
    }

    public final void showErrorIcon() {
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!ignoreErrors) {
            showErrorIcon();
            // The 1600 ms delay leaves the error icon visible before AuthErrorRunnable runs with
            // the listener.
            fingerprintIcon.postDelayed(new AuthErrorRunnable(listener), 1600);
        }
    }

    @Override
    public void onAuthenticationHelp(int i, CharSequence charSequence) {
        // Help messages only switch to the error icon; nothing is passed to the listener.
        showErrorIcon();

    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger only changes the icon; the listener is not notified at this point.
        showErrorIcon();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
        // The success icon is shown first, and the listener-bearing runnable runs 100 ms later.
        fingerprintIcon.postDelayed(new AuthSuccessRunnable(listener), 100);
    }

    /**
     * Callback interface handed to the success and error runnables.
     */
    public interface FeedbackListener {

        void onAuthenticated();

        void onError();
    }
}
