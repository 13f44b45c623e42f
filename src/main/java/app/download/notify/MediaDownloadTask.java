/*
 * Downloads one URL into a folder on external storage and reports progress, failure and completion
 * through a single notification id. The constructor registers the notification channel and creates
 * the shared builder. execute(url) then runs onPreExecute, which posts an indeterminate progress
 * notification on the main thread. doInBackground picks the folder and file name and copies the
 * HTTP body, leaving fileName and saveDir set for the later stages. onPostExecute, or onCancelled
 * if the file already existed, replaces that notification. For images and videos the final
 * notification is posted later by CircularIconTarget once Glide has decoded a preview.
 */
package app.download.notify;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.browser.support.WebThemeInjector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.peldevia.maki.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class MediaDownloadTask extends AsyncTask {
    /**
     * Built from the day of month, hour, minute and second digits, so 14:30:07 on day 25 gives
     * "25143007", parsed as 25143007. The largest value, 31235959, fits in an int. Every notify
     * and cancel uses this id, so each posting replaces the previous one.
     */
    public final int notificationId = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()));
    public String fileName;
    public String url;
    public long bytesRead = 0;
    /**
     * The activity supplies strings, resources, the content resolver, Glide's context and the
     * toasts used throughout.
     */
    @SuppressLint("StaticFieldLeak")
    public final Activity activity;
    public final NotificationManager notificationManager;
    /**
     * Mutated in turn by onPreExecute, onPostExecute and CircularIconTarget; each notify posts
     * whatever the builder holds at that moment, so earlier settings carry over unless
     * overwritten.
     */
    public final NotificationCompat.Builder builder;
    public final SharedPreferences prefs;
    public String subDir;
    /**
     * Assigned in doInBackground and read on the main thread afterwards to build the file path.
     */
    public File saveDir;

    public MediaDownloadTask(Activity context, SharedPreferences prefs, String subDir) {
        this.activity = context;
        this.prefs = prefs;
        this.subDir = subDir;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder below; on Android O and later
            // it is created before anything is posted.
            NotificationChannel notificationChannel = new NotificationChannel(app.common.AppUtils.getAppPackage(context) + ".notif.downloader", context.getString(R.string.downloader), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            // Both switches default to true when the preference is unset, and the same keys decide
            // whether a vibration pattern and light color are set.
            notificationChannel.enableVibration(prefs.getBoolean("vibrate_down", true));
            notificationChannel.enableLights(prefs.getBoolean("led_down", true));
            if (prefs.getBoolean("vibrate_down", true)) {
                notificationChannel.setVibrationPattern(new long[]{500, 500});
            }
            if (prefs.getBoolean("led_down", true)) {
                notificationChannel.setLightColor(Color.BLUE);
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Below Android O, NotificationCompat ignores the channel id.
        builder = new NotificationCompat.Builder(context, app.common.AppUtils.getAppPackage(context) + ".notif.downloader");
    }


    @Override
    public Object doInBackground(Object[] objects) {
        // execute(url) hands the varargs over as an Object[], so it is copied, not cast.
        String[] sUrl = Arrays.copyOf(objects, objects.length, String[].class);
        try {
            // subDir is a full path under the external storage root or a path relative to it. If
            // the path lacks "emulated", the file goes to Downloads/<app name> and subDir is ignored.
            String path = subDir.startsWith(Environment.getExternalStorageDirectory().toString()) ? subDir : new File(Environment.getExternalStorageDirectory(), subDir).toString();
            if (!path.contains("emulated")) {
                path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator
                        + activity.getString(R.string.maki_name);
            }
            saveDir = new File(path);
            // Only the first URL is used; an empty argument array throws here and ends in the null
            // result below.
            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Null selects the error notification in onPostExecute.
                return null;
            }

            // A failed mkdirs is not checked here; the later FileOutputStream would then throw and
            // the catch returns null.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            this.url = sUrl[0];

            // The image extension defaults to .jpg, and the first of .gif, .png or .3gp found
            // anywhere in the URL, query included, replaces it.
            String fileExtension = ".jpg";

            if (sUrl[0].contains(".gif")) {
                fileExtension = ".gif";
            } else if (sUrl[0].contains(".png")) {
                fileExtension = ".png";
            } else if (sUrl[0].contains(".3gp")) {
                fileExtension = ".3gp";
            }

            String videoFileDirectory;

            if (sUrl[0].contains(".gif")) {
                fileExtension = ".gif";
            } else if (sUrl[0].contains(".png")) {
                fileExtension = ".png";
            } else if (sUrl[0].contains(".jpg")) {
                fileExtension = ".jpg";
            }

            // The video extension is .3gp only when the URL mentions it, otherwise .mp4.
            if (sUrl[0].contains(".3gp")) {
                videoFileDirectory = ".3gp";
            } else {
                videoFileDirectory = ".mp4";
            }

            DateFormat formatter = DateFormat.getDateTimeInstance();
            String dateFormat = formatter.format(new Date());

            // The name prefix is the locale's current date-time with spaces, slashes, colons, dots
            // and commas stripped out.
            String prefix = dateFormat
                    .replace(" ", "")
                    .replace("/", "")
                    .replace(":", "")
                    .replace(".", "")
                    .replace(",", "");

            // Order of choice: the image extension found in the URL, then the video extension,
            // then a bare .jpg for pbs.twimg.com links, and finally URLUtil's guess. For example,
            // ".../clip.mp4" fails the .jpg test and becomes prefix + ".mp4". A link with none of
            // these falls back to the guessed name with a MIME type taken from its extension.
            if (sUrl[0].contains(fileExtension)) {
                fileName = prefix + fileExtension;
            } else if (sUrl[0].contains(videoFileDirectory)) {
                fileName = prefix + videoFileDirectory;
            } else if (sUrl[0].contains("pbs.twimg.com")) {
                fileName = prefix + fileExtension;
            } else {
                fileName = URLUtil.guessFileName(sUrl[0], null, getMimeType(Uri.parse(sUrl[0])));
            }

            File tempFile = new File(saveDir + File.separator + fileName);

            // A file with the same name is never overwritten; the download is abandoned instead.
            if (!tempFile.exists()) {
                // download the file
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(saveDir + File.separator + fileName)) {

                    // Copies the body in 4096-byte chunks until read reports end of stream, adding
                    // each chunk's size to bytesRead.
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = input.read(data)) > 0) {
                        bytesRead += count;

                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                } finally {
                    // Disconnects even when the copy throws.
                    connection.disconnect();
                }
            } else {
                // After cancel(true), AsyncTask calls onCancelled with the returned name instead
                // of onPostExecute, so only the progress notification is removed.
                cancel(true);
            }
        } catch (Exception e) {
            // A malformed URL, I/O errors and missing arguments all end here, and the null result
            // selects the error notification.
            return null;
        }
        return fileName;
    }

    @Override
    public void onCancelled(Object object) {
        String s = (String) object;
        super.onCancelled(s);
        // Removes the progress notification without posting anything in its place.
        notificationManager.cancel(notificationId);
    }


    @Override
    public void onPostExecute(Object object) {
        String result = (String) object;
        super.onPostExecute(result);

        if (result == null) {
            try {
                // The error is posted under the same id right after, so it replaces the progress
                // notification.
                notificationManager.cancel(notificationId);
                builder.setContentText(activity.getResources().getString(android.R.string.httpErrorBadUrl));
                builder.setContentTitle(activity.getResources().getString(R.string.error));
                builder.setShowWhen(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                // The error notification removes itself after 10000 ms (10 s), on versions that
                // support timeouts.
                builder.setTimeoutAfter(10000);
                // Clears the indeterminate bar left by onPreExecute.
                builder.setProgress(0, 0, false);
                builder.setSmallIcon(R.drawable.alert_circle_outline);
                int accentColor;
                if (app.common.AppUtils.useWhiteAccent(activity)) {
                    accentColor = ContextCompat.getColor(activity, android.R.color.white);
                } else {
                    accentColor = WebThemeInjector.getPrimaryColor(activity);
                }
                builder.setColor(accentColor);
                Notification completedNotification = builder.build();
                notificationManager.notify(notificationId, completedNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Recomputes the extensions from the saved name with the same rules as
                // doInBackground; for example, a name ending ".png" gives imageExt ".png" and
                // videoExt ".mp4".
                String imageExt = ".jpg";
                String videoExt = ".mp4";

                if (fileName.contains(".gif")) {
                    imageExt = ".gif";
                } else if (fileName.contains(".png")) {
                    imageExt = ".png";
                } else if (fileName.contains(".3gp")) {
                    imageExt = ".3gp";
                }

                if (fileName.contains(".3gp")) {
                    videoExt = ".3gp";
                } else {
                    videoExt = ".mp4";
                }

                //Remove previous notification
                notificationManager.cancel(notificationId);

                //Show notification for download complete for image
                File localImageFile = new File(saveDir + File.separator + fileName);

                // The authority is the package name plus ".provider". getUriForFile throws
                // IllegalArgumentException for a file outside the provider's configured paths,
                // which leads to the fallback catch below.
                Uri uriForFile = FileProvider.getUriForFile(activity, app.common.AppUtils.getAppPackage(activity) + ".provider", localImageFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Because the URI has the content scheme, getMimeType asks the ContentResolver for
                // the type.
                intent.setDataAndType(uriForFile, getMimeType(uriForFile));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the viewing app open the provider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Using notificationId as the request code keeps each download's tap intent
                // separate, and FLAG_UPDATE_CURRENT refreshes an intent that already has that
                // code.
                PendingIntent notificationIntent = PendingIntent.getActivity(activity.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(notificationIntent);
                builder.setShowWhen(true);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentText(activity.getString(R.string.quickbar_expand));
                builder.setAutoCancel(true);
                builder.setProgress(0, 0, false);
                int accentColor;
                if (app.common.AppUtils.useWhiteAccent(activity)) {
                    accentColor = ContextCompat.getColor(activity, android.R.color.white);
                } else {
                    accentColor = WebThemeInjector.getPrimaryColor(activity);
                }
                builder.setColor(accentColor);

                // Images and videos load a preview from the saved file (Glide takes a video frame from
                // a file, not from a stream) asynchronously. CircularIconTarget posts the
                // final notification and scans the file itself, and the scan below also runs for
                // this branch.
                if (fileName != null && (fileName.contains(imageExt) || fileName.contains(videoExt))) {
                    // Glide delivers the decoded bitmap on the main thread to CircularIconTarget,
                    // which finishes this notification.
                    RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
                    request.load(localImageFile);
                    request.into(new CircularIconTarget(MediaDownloadTask.this));

                } else {
                    //Send the notification:
                    Bitmap originalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    builder.setLargeIcon(originalBitmap);
                    builder.setContentTitle(activity.getString(R.string.download_complete));
                    builder.setContentText(fileName);
                    if (app.common.AppUtils.useWhiteAccent(activity)) {
                        accentColor = ContextCompat.getColor(activity, android.R.color.white);
                    } else {
                        accentColor = WebThemeInjector.getPrimaryColor(activity);
                    }
                    builder.setColor(accentColor);
                    Notification completedNotification = builder.build();
                    notificationManager.notify(notificationId, completedNotification);
                    Toasty.custom(activity, activity.getString(R.string.download_complete), AppCompatResources.getDrawable(activity, R.drawable.ic_check_white_24dp), ContextCompat.getColor(activity, R.color.successColor), ContextCompat.getColor(activity, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
                }

                MediaScannerConnection.scanFile(activity, new String[]{saveDir + File.separator + fileName}, null, ScanTracer.INSTANCE);

            } catch (Exception e) {
                // Any failure in the success path still posts a completion notification with the
                // app icon; the two branches below set the same values.
                try {
                    e.printStackTrace();

                    String imageExt = ".jpg";
                    String videoExt = ".mp4";

                    if (fileName.contains(".gif")) {
                        imageExt = ".gif";
                    } else if (fileName.contains(".png")) {
                        imageExt = ".png";
                    } else if (fileName.contains(".3gp")) {
                        imageExt = ".3gp";
                    }

                    if (fileName.contains(".3gp")) {
                        videoExt = ".3gp";
                    } else {
                        videoExt = ".mp4";
                    }

                    Bitmap originalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);

                    if (fileName != null && (fileName.contains(imageExt) || fileName.contains(videoExt))) {
                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        builder.setLargeIcon(originalBitmap);
                        builder.setContentTitle(activity.getString(R.string.download_complete));
                        builder.setContentText(activity.getString(R.string.quickbar_expand));
                    } else {
                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        builder.setLargeIcon(originalBitmap);
                        builder.setContentTitle(activity.getString(R.string.download_complete));
                        builder.setContentText(activity.getString(R.string.quickbar_expand));
                    }

                    int accentColor;
                    if (app.common.AppUtils.useWhiteAccent(activity)) {
                        accentColor = ContextCompat.getColor(activity, android.R.color.white);
                    } else {
                        accentColor = WebThemeInjector.getPrimaryColor(activity);
                    }
                    builder.setColor(accentColor);

                    Notification completedNotification = builder.build();
                    notificationManager.notify(notificationId, completedNotification);

                    // The toast and media scan run only when a file name was set.
                    if (fileName != null) {
                        Toasty.custom(activity, activity.getString(R.string.download_complete), AppCompatResources.getDrawable(activity, R.drawable.ic_check_white_24dp), ContextCompat.getColor(activity, R.color.successColor), ContextCompat.getColor(activity, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
                        MediaScannerConnection.scanFile(activity, new String[]{saveDir + File.separator + fileName}, null, ScanLogger.INSTANCE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Zero max with indeterminate true shows a moving bar with no percentage until a later
        // stage replaces it.
        builder.setProgress(0, 0, true);
        builder.setAutoCancel(true);
        builder.setContentTitle(activity.getString(R.string.fragment_main_downloading));
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.stat_sys_download));
        builder.build();

        builder.setWhen(System.currentTimeMillis());

        int accentColor;
        if (app.common.AppUtils.useWhiteAccent(activity)) {
            accentColor = ContextCompat.getColor(activity, android.R.color.white);
        } else {
            accentColor = WebThemeInjector.getPrimaryColor(activity);
        }
        builder.setColor(accentColor);

        // Posted before doInBackground starts, so the progress notification appears while the
        // download runs.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // The values are never read; the bar stays indeterminate.
        Integer[] progress = (Integer[]) values;
        super.onProgressUpdate(progress);

        builder.setProgress(0, 0, true);
    }

    public final String getMimeType(Uri uri) {
        String mimeType;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = activity.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }
}
