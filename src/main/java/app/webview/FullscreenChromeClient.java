/*
 * Extends the WebView chrome client with fullscreen video, file uploads, and camera, microphone
 * and location prompts, and forwards progress, title and icon to an optional ChromeEventListener.
 * Fullscreen video is shown in a fullscreen AlertDialog, and the dialog's
 * FullscreenDismissListener undoes the window flags set on entry. onHideCustomView, which is also
 * reached when a VideoView finishes playing, dismisses that dialog and clears the shared
 * custom-view state. File uploads keep the page's callback in filePathCallback and start a system
 * chooser; the hosting activity must pass its result to handleActivityResult, which answers the
 * callback once. Page permission requests wait in pendingPermissionRequest while runtime
 * permissions are asked for.
 */
package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import app.common.AppUtils;

import com.peldevia.maki.R;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    public Activity activity;
    /**
     * True only between onShowCustomView accepting a FrameLayout and onHideCustomView. It guards
     * onHideCustomView against running its cleanup twice.
     */
    public boolean customViewShowing;

    /**
     * Request code checked in handleActivityResult. Codes 101 and 104 go with the runtime
     * permission requests from onShowFileChooser and onPermissionRequest.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_WRITE_EXTERNAL_STORAGE_CODE = 101;
    private final static int FILECHOOSER_AUDIO_CAPTURE_CODE = 104;
    /**
     * File URI the camera is told to write to. It is handed back when the chooser returns no data
     * string.
     */
    public Uri cameraImageUri;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * On Android 6.0 and later, both must be held before the chooser opens.
     */
    public String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public FrameLayout customViewContainer;
    public CustomViewCallback customViewCallback;
    public AlertDialog fullscreenDialog;
    public PermissionRequest pendingPermissionRequest;
    public ChromeEventListener listener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.onPageProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener != null) {
            listener.onPageTitle(title);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        pendingPermissionRequest = request;
        String[] resources = request.getResources();
        // Microphone and camera: granted at once when the device permissions are held, else asked
        // for (one answer for the whole request, so a call asking for both is granted once).
        ArrayList<String> missing = new ArrayList<>();
        // Set when at least one resource is microphone or camera. Resources of any other kind are
        // not mapped to a permission.
        boolean capture = false;
        for (String resource : resources) {
            String permission = PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? Manifest.permission.RECORD_AUDIO
                    : PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? Manifest.permission.CAMERA : null;
            if (permission == null) continue;
            capture = true;
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // A request with no capture resource, for example one for protected media only, is denied
        // outright.
        if (!capture) {
            request.deny();
            return;
        }
        // Example: audio and video requested, with RECORD_AUDIO held and CAMERA not, gives missing
        // = [CAMERA]. When nothing is missing, every resource the page asked for is granted,
        // including any non-capture ones.
        if (missing.isEmpty()) {
            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !activity.shouldShowRequestPermissionRationale(missing.get(0))) {
            // Asks when the platform has no rationale step, or when Android reports no rationale
            // due, which includes the first ask. The page request stays unanswered here in
            // pendingPermissionRequest.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), FILECHOOSER_AUDIO_CAPTURE_CODE);
        } else {
            // Android wants a rationale after an earlier refusal; in that case the page is denied
            // rather than asked again.
            pendingPermissionRequest.deny();
        }
    }

    /**
     * The false retain argument to callback.invoke means the answer is not remembered, so the same
     * origin is asked again next time.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // The user is asked, with the page's origin shown, before location is given to it
        new AlertDialog.Builder(activity).setTitle(R.string.give_permission).setMessage(origin).setCancelable(false)
                .setPositiveButton(R.string.allow, (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false)).show();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (listener != null) {
            listener.onPageIcon(icon);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only FrameLayout views go fullscreen. Any other view is ignored, and its callback is not
        // kept.
        if (view instanceof FrameLayout) {
            FrameLayout videoView = (FrameLayout) view;
            View focusedChild = videoView.getFocusedChild();
            customViewShowing = true;
            customViewContainer = videoView;
            customViewCallback = callback;

            // close existing dialog
            if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                // Dismissing runs the old dialog's FullscreenDismissListener, which clears the
                // window flags; they are set again below.
                fullscreenDialog.dismiss();
            }
            // prepare new fullscreen dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            builder.setView(customViewContainer);
            // Restores the activity window whenever this dialog is dismissed, whether by
            // onHideCustomView or by the user.
            DialogInterface.OnDismissListener dismissListener = new FullscreenDismissListener(this);
            builder.setOnDismissListener(dismissListener);
            fullscreenDialog = builder.create();
            fullscreenDialog.show();

            // go fullscreen, keep the screen on and dim the system bars
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // The flags are OR-ed in so that other window flags stay set.
            // FullscreenDismissListener clears exactly these two.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(layoutParams);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            // Only a focused VideoView gets the player listeners, so its completion closes
            // fullscreen. Other players stay fullscreen until the page or the user exits.
            if (focusedChild instanceof VideoView) {
                VideoView mVideoView2 = (VideoView) focusedChild;

                mVideoView2.setOnPreparedListener(this);
                mVideoView2.setOnCompletionListener(this);
                mVideoView2.setOnErrorListener(this);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * The end of playback leaves fullscreen as if the page had exited it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion and
     * fullscreen is closed.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    // hide custom view and revert changes
    @Override
    public void onHideCustomView() {
        // Does nothing unless a custom view is showing, so repeated calls have no effect.
        if (customViewShowing) {
            // remove fullscreen dialog
            if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
                fullscreenDialog.dismiss();
            }
            // remove view
            if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                customViewCallback.onCustomViewHidden();
            }
            // Reset stuff
            customViewShowing = false;
            // Clearing these drops the references to the web content's view and its callback.
            customViewContainer = null;
            customViewCallback = null;
        }
    }

    /**
     * customViewShowing starts false, so onHideCustomView before any fullscreen does nothing.
     */
    public FullscreenChromeClient(Activity activity) {
        this.activity = activity;
        this.customViewShowing = false;
    }

    /**
     * Returns true only when the chooser was started and filePathCallback will be answered. On
     * Android 6.0 and later, with a permission missing, it asks for the missing ones with code 101
     * and returns false; the callback is not stored, so this upload attempt gets no file.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allPermissionsGranted = AppUtils.hasPermissions(permissions, activity);
            if (!allPermissionsGranted) {
                ArrayList<String> permReqList = new ArrayList<>();
                for (String perm : permissions) {
                    int permRes = activity.checkSelfPermission(perm);
                    if (permRes != PackageManager.PERMISSION_GRANTED) {
                        permReqList.add(perm);
                    }
                }
                activity.requestPermissions(permReqList.toArray(new String[0]), FILECHOOSER_WRITE_EXTERNAL_STORAGE_CODE);
                return false;
            }
            launchFileChooser(filePathCallback);
            return true;
        } else {
            launchFileChooser(filePathCallback);
            return true;
        }
    }

    /**
     * Builds a chooser over any openable file type, with a camera capture offered as an extra
     * option when a target file exists, and starts it for result code 1. The given callback
     * replaces any earlier one and is answered later by handleActivityResult.
     */
    public final void launchFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;

        //Camera Intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        // With external storage mounted, AppUtils.createImageFile supplies the file, and an
        // IOException drops the camera option. Otherwise a file in the app cache named
        // JPEG_<millis>_.jpg is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                photoFile = AppUtils.createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            photoFile = new File(activity.getCacheDir(), "JPEG_" + System.currentTimeMillis() + "_.jpg");
        }
        if (photoFile != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            cameraImageUri = Uri.fromFile(photoFile);
        } else {
            // Without a target file, the camera option is left out of the chooser.
            cameraIntent = null;
        }

        //Chooser Intent
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooserIntent.setType("*/*");

        //Set intent array
        Intent[] intentAray;
        if (cameraIntent != null) {
            intentAray = new Intent[]{cameraIntent};
        } else {
            intentAray = new Intent[0];
        }

        //End Intent
        Intent chooserEndIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserEndIntent.putExtra(Intent.EXTRA_INTENT, chooserIntent);
        chooserEndIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.select_picture));
        // Extra options listed beside the GET_CONTENT choices; the array is empty when there is no
        // camera option.
        chooserEndIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentAray);

        activity.startActivityForResult(chooserEndIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * Must be called from the activity's result handling. Results for other request codes, or
     * arriving with no stored callback, are ignored. A cancelled result delivers null. A
     * successful one delivers the returned data URI, or the camera file URI when the result has no
     * data string.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == filePathCallback) return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImageUri != null) {
                        results = new Uri[]{cameraImageUri};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (cameraImageUri != null) {
                        results = new Uri[]{cameraImageUri};
                    }
                }
            }
            // The callback is answered once and then cleared, so a later result cannot reach it.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Receives load progress from 0 to 100, the page title and the favicon as the WebView reports
     * them.
     */
    public interface ChromeEventListener {
        void onPageProgress(int progress);

        void onPageTitle(String title);

        void onPageIcon(Bitmap bitmap);
    }
}
