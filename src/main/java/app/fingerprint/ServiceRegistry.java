package app.fingerprint;

import android.content.Context;

import app.base.core.pin.lock.PinCodeActivity;

public class ServiceRegistry<T extends PinCodeActivity> {
    /**
     * Static, so these are shared across every type argument.
     */
    public static ServiceRegistry instance;
    public static Registry registry;

    /**
     * The one registry of the app, made on first use together with the stored-PIN registry.
     */
    public static synchronized ServiceRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceRegistry<>();
        }
        if (registry == null) {
            registry = new Registry(context.getApplicationContext());
        }
        return instance;
    }
}
