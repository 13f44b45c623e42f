/*
 * Lists messaging options, each with a preference key and the Android package name it targets, and
 * toString yields the key. The first three values share one package name, so packageName cannot
 * tell them apart; only preferenceKey identifies a single value.
 */
package app.common.model;

public enum MessengerVariant {
    MessengerMaki("messenger_maki", "com.facebook.orca"),
    SimplifiedMessenger("facebook_messages", "com.facebook.orca"),
    MessengerApp("messenger_main", "com.facebook.orca"),
    MessengerLiteApp("messenger_lite", "com.facebook.mlite"),
    Disa("disa_messenger", "com.disa");

    static {
        Companion = new Companion();
    }

    public final String preferenceKey;
    public final String packageName;

    MessengerVariant(String preferenceKey, String packageName) {
        this.preferenceKey = preferenceKey;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return preferenceKey;
    }

    public static final Companion Companion;

    public static final class Companion {
        private Companion() {
        }
    }
}
