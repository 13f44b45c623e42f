package app.common.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import app.common.AppUtils;

/**
 * The object page scripts reach as "Downloader". The buttons that the app puts on sponsored
 * posts call {@code Downloader.showMakiPlus()}.
 */
public class DownloadBridge {
    private final Activity activity;
    private final SharedPreferences preferences;

    public DownloadBridge(Activity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    /** Opens the Plus screen (action "<package>.PlusActivity") while Plus is not bought. */
    @JavascriptInterface
    public void showMakiPlus() {
        if (preferences.getBoolean("maki_plus", true)) {
            activity.startActivity(new Intent(AppUtils.getAppPackage(activity) + ".PlusActivity"));
        }
    }
}
