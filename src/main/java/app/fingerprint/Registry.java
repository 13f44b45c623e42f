/*
 * PIN checks work from the hash alone. savePin stores a fresh random salt and the hash of salt
 * plus PIN. verifyPin reads both back and recomputes the hash for the entry. The hash is compared
 * by string, so both sides must be encoded the same way in hash.
 */
package app.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stores the lock PIN, as a salted SHA-256 hash in the default preferences, and checks entries
 * against it.
 */
public class Registry {

    private static final String PIN_HASH_KEY = "maki_pin_hash";
    private static final String PIN_SALT_KEY = "maki_pin_salt";

    private final SharedPreferences preferences;

    public Registry(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns false when the entry is null or when no PIN is stored (never saved, or removed by
     * savePin(null)), so with no PIN set every entry fails.
     */
    public boolean verifyPin(String pin) {
        String hash = preferences.getString(PIN_HASH_KEY, null);
        String salt = preferences.getString(PIN_SALT_KEY, null);
        return pin != null && hash != null && salt != null && hash.equals(hash(salt, pin));
    }

    /**
     * Saves a new PIN; null removes the stored one.
     */
    public void savePin(String pin) {
        if (pin == null) {
            preferences.edit().remove(PIN_HASH_KEY).remove(PIN_SALT_KEY).apply();
            return;
        }
        // Each save draws a new 16-byte salt, so saving the same PIN twice stores different
        // hashes. Salt and hash go into one edit so they are written as a pair.
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
        preferences.edit().putString(PIN_SALT_KEY, salt).putString(PIN_HASH_KEY, hash(salt, pin)).apply();
    }

    /**
     * Digests the UTF-8 bytes of salt followed by PIN and Base64-encodes them without line breaks.
     * That is the same form savePin stores, so equals() can compare them directly.
     */
    private static String hash(String salt, String pin) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((salt + pin).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
