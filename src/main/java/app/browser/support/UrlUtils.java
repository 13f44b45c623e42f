package app.browser.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Link helpers: unwrapping the site's outbound redirects, completing partial links, and the
 * device report put into feedback mails.
 */
public final class UrlUtils {

    /** Base of the mobile site; relative links are resolved against it. */
    private static final String MOBILE_BASE = "https://touch.facebook.com";

    private UrlUtils() {
    }

    /**
     * The link a page really points at: the site's outbound redirect ("/l.php?u=<target>&h=...",
     * on l., lm. or any other host of the site) gives way to its decoded target, and HTML-escaped
     * ampersands are restored. Other links come back unchanged.
     */
    /** The host is the domain itself or one of its subdomains, so "notfacebook.com" is no "facebook.com". */
    public static boolean isDomainOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static String cleanUrl(String url) {
        if (url == null) {
            return null;
        }
        String cleaned = url.replace("&amp;", "&");
        if (cleaned.contains("/l.php?")) {
            String target = Uri.parse(cleaned).getQueryParameter("u");
            if (target != null && target.length() > 0) {
                cleaned = target;
            }
        }
        return cleaned;
    }

    /**
     * A complete, loadable address for a link: cleaned as by {@link #cleanUrl}, then "//host/..."
     * gets https, a site-relative "/path" gets the mobile site's host, and an address without a
     * scheme gets https.
     */
    public static String normalizeUrl(String url) {
        String cleaned = cleanUrl(url);
        if (cleaned == null) {
            return null;
        }
        cleaned = cleaned.trim();
        if (cleaned.startsWith("//")) {
            return "https:" + cleaned;
        }
        if (cleaned.startsWith("/")) {
            return MOBILE_BASE + cleaned;
        }
        if (Uri.parse(cleaned).getScheme() == null) {
            return "https://" + cleaned;
        }
        return cleaned;
    }

    /**
     * Lines describing the app version and the device, for the body of a feedback or support
     * mail.
     */
    public static String getDeviceInfo(Context context) {
        String version = "?";
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed; the defaults stay otherwise.
        }
        return "App version: " + version + " (" + versionCode + ")"
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nLanguage: " + Locale.getDefault().toString();
    }
}
