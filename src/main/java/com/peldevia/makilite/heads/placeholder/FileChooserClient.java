/*
 * Routes a web page's audio-capture and file-picker requests through the shared ActivityHelper
 * state. A permission request is stored on the helper, and if it asks for audio capture it becomes
 * a runtime microphone permission request under code 104. A file-chooser request is parked as
 * fileChooserCallback on the socials activity held in ActivityHelper, and the chooser intent is
 * started from that activity for result under code 100. If the helper is not ready or no socials
 * activity exists, SocialsOpenActivity is launched first and the same steps run two seconds later.
 */
package com.peldevia.makilite.heads.placeholder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import core.main.base.web.helper.ActivityHelper;

import com.peldevia.maki.R;
import com.peldevia.makilite.activities.SocialsOpenActivity;

import e.a.a.d_2;

public class FileChooserClient extends WebChromeClient {

    public final ActivityHelper helper;

    public FileChooserClient(ActivityHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Stored before the resources are checked, so the helper holds the request even when it
        // asks for no audio capture.
        helper.permissionRequest = request;

        // asks for the microphone permission when the page wants to capture audio
        for (String permission : request.getResources()) {

            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission)) {
                helper.requestPermission(Manifest.permission.RECORD_AUDIO, 104);
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if(helper.isReady(helper.context) && ActivityHelper.socialsActivity != null) {

            // Only one chooser can be pending: an earlier callback still waiting is answered with
            // null and dropped, so that page is not left waiting for it.
            if (ActivityHelper.socialsActivity.fileChooserCallback != null) {
                ActivityHelper.socialsActivity.fileChooserCallback.onReceiveValue(null);
                ActivityHelper.socialsActivity.fileChooserCallback = null;
            }

            ActivityHelper.socialsActivity.fileChooserCallback = filePathCallback;

            // Runs in both branches, just before the chooser intent is built.
            ActivityHelper.sessionHelper.prepare();

            Intent intent = fileChooserParams.createIntent();
            try {
                ActivityHelper.socialsActivity.startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                ActivityHelper.socialsActivity.fileChooserCallback = null;
                d_2.d(helper.context, helper.context.getString(R.string.file_chooser_error),
                        Toast.LENGTH_LONG, true).show();
                // Returning false tells WebView this callback will not be used, which is why it is
                // cleared and not answered here.
                return false;
            }
        }else {
            // opens the socials activity first and shows the chooser from it once it has started
            Intent intent = new Intent(helper.context, SocialsOpenActivity.class);
            intent.setData(Uri.parse("https://touch.facebook.com/"));
            intent.putExtra("changeActivity", true);
            // NEW_TASK lets the start succeed even when helper.context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            helper.context.startActivity(intent);

            // The 2000 ms delay is a fixed wait, not a signal: if socialsActivity is still null by
            // then, the page gets null and no chooser opens.
            new Handler().postDelayed(() -> {
                if (ActivityHelper.socialsActivity == null) {
                    filePathCallback.onReceiveValue(null);
                    return;
                }
                if (ActivityHelper.socialsActivity.fileChooserCallback != null) {
                    ActivityHelper.socialsActivity.fileChooserCallback.onReceiveValue(null);
                    ActivityHelper.socialsActivity.fileChooserCallback = null;
                }

                ActivityHelper.socialsActivity.fileChooserCallback = filePathCallback;

                ActivityHelper.sessionHelper.prepare();

                Intent intentx = fileChooserParams.createIntent();
                try {
                    ActivityHelper.socialsActivity.startActivityForResult(intentx, 100);
                } catch (ActivityNotFoundException e) {
                    ActivityHelper.socialsActivity.fileChooserCallback = null;
                    // This path has already returned true, so a failure must be reported through
                    // the callback itself.
                    filePathCallback.onReceiveValue(null);
                    d_2.d(helper.context, helper.context.getString(R.string.file_chooser_error),
                            Toast.LENGTH_LONG, true).show();
                }
            }, 2000);
        }

        // True promises WebView that filePathCallback will be answered, either by the code-100
        // result handling or by one of the null answers above.
        return true;

    }
}
