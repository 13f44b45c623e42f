/*
 * Exposes two methods to page JavaScript through a WebView interface. showActivityMessages passes
 * a URL to the heads adapter by posting a ShowMessagesTask to the main thread, while showActivity
 * opens the URL in a MakiBrowser activity. Both calls use the adapter and context given at
 * construction.
 */
package app.heads.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.peldevia.makibase.activitiesweb.MakiBrowser;
import com.peldevia.makibase.heads.HeadsService;

public class JsBridge {
    public Context context;
    public HeadsService.HeadsAdapter service;

    public JsBridge(HeadsService.HeadsAdapter service, Context context) {
        this.service = service;
        this.context = context;
    }

    @JavascriptInterface
    public void showActivityMessages(final String url) {
        // JavaScript interface methods run on a WebView background thread, so the adapter call is
        // posted to the main looper instead of being made here.
        new Handler(Looper.getMainLooper()).post(new ShowMessagesTask(this, url));
    }

    @JavascriptInterface
    public void showActivity(String url) {
        Intent i = new Intent(context, MakiBrowser.class);
        i.setData(Uri.parse(url));
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
