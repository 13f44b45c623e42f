/*
 * Pairs each site variant with a preference key and the host name it loads; toString returns the
 * preference key, not the host.
 */
package app.common.model;

public enum FacebookHost {
    DefaultFacebook("default_facebook", "touch.facebook.com"),
    BasicFacebook("basic_facebook", "mbasic.facebook.com"),
    FreeFacebook("free_facebook", "free.facebook.com");

    public static final Companion companion = new Companion();
    public final String host;
    public final String preferenceKey;

    /**
     * Arguments come key first and host second, the reverse of the field order.
     */
    FacebookHost(String preferenceKey, String host) {
        this.preferenceKey = preferenceKey;
        this.host = host;
    }

    public String toString() {
        return preferenceKey;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
