/*
 * Polls the mobile notifications page and the messages list in the background, and turns the
 * newest item of each into a system notification. Each job run loads blocked keywords from the
 * local database, then starts one AsyncTask per enabled preference. Each task fetches HTML with
 * the WebView cookies and parses it with jsoup. Back on the main thread, it uses keyword matches,
 * quiet-hour intervals and the last stored text to decide whether to call showNotification. The
 * service also tracks whether the current time is inside a blocked-hours interval, and posts a
 * one-off notice through showSimpleNotification when such a period ends.
 */
package com.peldevia.makilite.newnotifies;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SLoginActivity;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;
import com.peldevia.makilite.utils.ThemeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NotificationsJIS extends JobIntentService {
    /**
     * Opened and closed within onHandleWork; onDestroy closes it again only if the cursor is still
     * open.
     */
    private DatabaseHelper myDbHelper;
    private boolean active = false;
    private String pendingText;
    private String avatarStyle;
    /**
     * Kept in a field so onDestroy can close it if onHandleWork threw before reaching its own
     * close.
     */
    private Cursor cursor;
    /**
     * Set when the checked text contains any keyword. A notification is suppressed only when this
     * and quietHoursMatched are both true. Both tasks write these two flags, and each resets them
     * before its own check.
     */
    private boolean keywordMatched = false;
    private boolean quietHoursMatched = false;
    /**
     * Refilled from the BL column on every run; an empty list turns keyword filtering off.
     */
    private List<String> keywords;
    /**
     * Pieces of the avatar's inline style after splitting on single quotes; index 1 is taken as
     * the image address.
     */
    private String[] avatarStyleParts;
    /**
     * True when the current time lies inside one of the intervals stored under
     * blocked_hours_keywords.
     */
    private boolean blockedHour = false;
    private SharedPreferences prefs;
    /**
     * Fixed once per service instance. It serves as both the PendingIntent request code and the
     * notification id for non-message notifications. Posts from one instance therefore replace
     * each other, while those from instances created at a different second stay separate.
     */
    private int notificationId = generateId();

    /**
     * Job id 2; JobIntentService needs the same id for every enqueue of this class.
     */
    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, NotificationsJIS.class, 2, intent);
    }

    /**
     * Compiles the regex on each call and returns capture group 1 of the first match found
     * anywhere in the input, or "" when nothing matches, so callers never get null. The regex must
     * contain a group, or group(1) throws. Example: regex "id=(\\d+)" on "x id=42 y" returns "42".
     */
    private static String findGroup(String html, String regex) {
        final Pattern pattern = Pattern
                .compile(regex);
        final Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ThemeUtils.applyTheme(this);
        myDbHelper = new DatabaseHelper(this);
        Log.i("JobIntentService_Maki", "Started");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        keywords = new ArrayList<>();
        try {
            // Keywords are loaded before either task starts because both tasks read the list in
            // onPostExecute.
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT BL FROM maki_table", null);
            // Rows whose BL value is null are skipped, so the list holds only real strings.
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null)
                    keywords.add(cursor.getString(0));
            }
            if (cursor != null) cursor.close();
            myDbHelper.close();
            if (prefs.getBoolean("facebook_messages", false)) {
                // Runs on the thread-pool executor so the message and notification fetches can
                // proceed in parallel instead of one after the other.
                new CheckMessagesTaskNew().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }
            if (prefs.getBoolean("facebook_notificationss", false)) {
                new CheckNotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            }
            // Blocked-hours tracking happens only while block_hours_notify is false.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("block_hours_notify", false)) {
                blockedHour = false;
                // The first interval containing the current time sets the flag; the rest are not
                // checked.
                for (QuietHoursInterval quietHoursInterval : PreferencesUtility.getIntervals(this, "blocked_hours_keywords")) {
                    if (ThemeUtils.isNowBetween(quietHoursInterval.getFrom(), quietHoursInterval.getTo())) {
                        blockedHour = true;
                        break;
                    }
                }
                // isBlockedHour is persisted so the end of a blocked period can be detected across
                // separate runs. For example, a run inside a 13:00–14:00 interval stores true. The
                // first run after 14:00 finds no interval, sees the stored true, posts the finish
                // notice once and clears the flag.
                if (blockedHour) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isBlockedHour", true).apply();
                } else if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isBlockedHour", false)){
                    showSimpleNotification(getString(R.string.blocked_hours_finish), getString(R.string.blocked_hours_finish_summary));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isBlockedHour", false).apply();
                }
            }
        } catch (Exception e) {
            // Any exception ends the run without logging, and the steps after the failing one,
            // including the blocked-hours check, are skipped.
            e.getStackTrace();
        }
    }

    /**
     * Builds and posts one notification. Whether the item is a message decides the channel, the
     * preference keys, the small icon, the request code and the notification id. The post can be
     * deferred until the avatar image loads.
     */
    @SuppressLint("CheckResult")
    private void showNotification(@Nullable String title, String text, String url, boolean isMessage, String avatarURL) {
        String CHANNEL_ID;
        String NAME;
        String led;
        String vibrate;
        String ringtone;
        // Messages and notifications read separate led, vibrate and ringtone preference keys, so
        // each kind can be configured on its own.
        if (isMessage) {
            CHANNEL_ID = Methods.getAppId(this) + ".notif.messages";// The id of the channel.
            NAME = getString(R.string.facebook_message);
            led = "led_msj";
            vibrate = "vibrate_msg";
            ringtone = "ringtone_msg";
        } else {
            CHANNEL_ID = Methods.getAppId(this) + ".notif.facebook";// The id of the channel.
            NAME = getString(R.string.facebook_notifications);
            led = "led_notif";
            vibrate = "vibrate_notif";
            ringtone = "ringtone";
        }
        // When the preference is unset, the device's default notification sound is used.
        Uri ringtoneUri = Uri.parse(prefs.getString(ringtone, "content://settings/system/notification_sound"));
        Ringtone ringtonee = null;
        if (ringtoneUri != null)
            ringtonee = RingtoneManager.getRingtone(this, ringtoneUri);
        if (ringtonee != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ringtonee.getAudioAttributes();
        PendingIntent resultPendingIntent;

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is recreated on every call. On Android O and later, the system keeps a
        // channel's vibration and light settings from its first creation, so these calls only take
        // effect the first time an id is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, NAME, importance);// Create a notification channel
            mChannel.setShowBadge(true);
            mChannel.enableVibration(prefs.getBoolean(vibrate, false));
            mChannel.enableLights(prefs.getBoolean(led, false));
            if (prefs.getBoolean(vibrate, false)) {
                long[] pattern = {500, 500};
                mChannel.setVibrationPattern(pattern);
            }
            if (prefs.getBoolean(led, false))
                mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Create a notification and set the notification channel.

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .b(text)
                .setStyle(new NotificationCompat.BigTextStyle().a(text))
                .b(ThemeUtils.getThemeColor(this))
                .e(text)
                .d(true)
                .a(System.currentTimeMillis());
        // Sound, vibration and lights set on the builder apply on versions before O, where there
        // are no channels; a {0} pattern means no vibration.
        mBuilder.setSound(ringtoneUri); // Notification sound
        mBuilder.setVibrate(prefs.getBoolean(vibrate, false) ? new long[]{500, 500} : new long[]{0}); // vibration
        // A null title falls back to the app name.
        title = title != null ? title : getResources().getString(R.string.maki_name);
        mBuilder.c(title);
        if (prefs.getBoolean(led, false))
            mBuilder.setLights(Color.BLUE, 500, 2000);
        mBuilder.a(true);
        mBuilder.d(1);

        // Message notifications always use request code 1 and notification id 1, so a new message
        // replaces the previous message notification rather than stacking. FLAG_UPDATE_CURRENT
        // refreshes the shared PendingIntent.
        if (isMessage) {
            Intent notificationIntent;
            notificationIntent = new Intent(this, SocialsOpenActivity.class);
            notificationIntent.setData(Uri.parse("https://m.facebook.com/messages"));
            resultPendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.a(resultPendingIntent);
            mBuilder.e(R.drawable.messenger);
            // Final copy so the Glide callbacks below can reach the manager.
            final NotificationManager finalMNotifyMgr = notificationManager;
            // Builds the notification and issues it.
            if (avatarURL != null) {
                // The notification is posted only after the avatar bitmap arrives; a failed load
                // posts it with the launcher icon.
                Glide.c(this).c().load(avatarURL).apply(RequestOptions.c()).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            mBuilder.setLargeIcon(resource);
                        } catch (Exception e) {
                            mBuilder.setLargeIcon(resource);
                        }
                        if (finalMNotifyMgr != null) {
                            finalMNotifyMgr.notify(1, mBuilder.build());
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        if (finalMNotifyMgr != null) {
                            finalMNotifyMgr.notify(1, mBuilder.build());
                        }
                    }
                });
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                if (finalMNotifyMgr != null) {
                    finalMNotifyMgr.notify(1, mBuilder.build());
                }
            }
        } else {
            // Creates an Intent for the Activity
            Intent notificationIntent;
            notificationIntent = new Intent(this, SocialsOpenActivity.class);
            // The caller passes an absolute address built from the item's link.
            notificationIntent.setData(Uri.parse(url));
            // Request code notificationId keeps this PendingIntent distinct from the message one,
            // which uses 1.
            resultPendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.a(resultPendingIntent);
            mBuilder.e(R.drawable.bell);
            final NotificationManager finalMNotifyMgr = notificationManager;
            // Builds the notification and issues it.
            if (avatarURL != null) {
                // Same deferred posting as the message branch, but under notificationId.
                Glide.c(this).c().load(avatarURL).apply(RequestOptions.c()).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            mBuilder.setLargeIcon(resource);
                        } catch (Exception e) {
                            mBuilder.setLargeIcon(resource);
                        }
                        if (finalMNotifyMgr != null) {
                            finalMNotifyMgr.notify(notificationId, mBuilder.build());
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        if (finalMNotifyMgr != null) {
                            finalMNotifyMgr.notify(notificationId, mBuilder.build());
                        }
                    }
                });
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                if (finalMNotifyMgr != null) {
                    finalMNotifyMgr.notify(notificationId, mBuilder.build());
                }
            }
        }
    }

    /**
     * Posts a plain notice on its own channel, reusing the general notification keys for ringtone,
     * vibration and lights. It always shows the launcher icon, opens SLoginActivity, and posts at
     * once under notificationId. It is called only when a blocked-hours period has ended.
     */
    @SuppressLint("CheckResult")
    private void showSimpleNotification(String title, String text) {
        String CHANNEL_ID = Methods.getAppId(this) + ".notif.maki";// The id of the channel.
        CharSequence name = getString(R.string.notifications);
        Uri ringtoneUri = Uri.parse(prefs.getString("ringtone", "content://settings/system/notification_sound"));
        Ringtone ringtonee = null;
        if (ringtoneUri != null)
            ringtonee = RingtoneManager.getRingtone(this, ringtoneUri);
        if (ringtonee != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ringtonee.getAudioAttributes();
        PendingIntent resultPendingIntent;
        Intent notificationIntent;

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);// Create a notification channel
            mChannel.setShowBadge(true);
            mChannel.enableVibration(prefs.getBoolean("vibrate_notif", false));
            mChannel.enableLights(prefs.getBoolean("led_notif", false));
            if (prefs.getBoolean("vibrate_notif", false)) {
                long[] pattern = {500, 500};
                mChannel.setVibrationPattern(pattern);
            }
            if (prefs.getBoolean("led_notif", false))
                mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Create a notification and set our channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .b(text)
                .setStyle(new NotificationCompat.BigTextStyle().a(text))
                .b(ThemeUtils.getThemeColor(this))
                .e(text)
                .d(true)
                .a(System.currentTimeMillis());
        mBuilder.setSound(ringtoneUri); // Notification sound
        mBuilder.setVibrate(prefs.getBoolean("vibrate_notif", false) ? new long[]{500, 500} : new long[]{0}); // vibration
        title = title != null ? title : getResources().getString(R.string.maki_name);
        mBuilder.c(title);
        if (prefs.getBoolean("led_notif", false))
            mBuilder.setLights(Color.BLUE, 500, 2000);
        mBuilder.a(true);
        mBuilder.d(1);

        // Creates an Intent for the Activity
        notificationIntent = new Intent(this, SLoginActivity.class);
        resultPendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.a(resultPendingIntent);
        mBuilder.e(R.drawable.bell);
        final NotificationManager finalMNotifyMgr = notificationManager;

        // Builds the notification and issues it.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        if (finalMNotifyMgr != null) {
            finalMNotifyMgr.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Encodes day of month, hour, minute and second as one number. For example, the 5th at
     * 14:03:07 formats to "05140307", which parses to 5140307. The largest possible value,
     * 31235959, fits in an int.
     */
    public int generateId() {
        Date now = new Date();
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }

    /**
     * Fetches the notifications page in the background. On the main thread it extracts the first
     * notification entry, filters it, and shows it through showNotification.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckNotificationsTask extends AsyncTask<Void, Void, Element> {

        private boolean cookieErrorSeen = false;

        CheckNotificationsTask() {
        }

        @Override
        protected Element doInBackground(Void... params) {

            if (MediaSessionCompat.b() != null) {
                MediaSessionCompat.b();
            }
            int h = 0;
            Element notifItem = null;

            // The post-increment allows three attempts (h = 0, 1, 2), stopping early once an entry
            // is found.
            while (h++ < 3 && notifItem == null) {
                Log.i("CheckNotificationsTask", "doInBackground: Processing... Trial: " + h);
                Log.i("CheckNotificationsTask", "Trying: Notifications");
                try {
                    final CookieManager webCookie = CookieManager.getInstance();
                    // Sends the WebView's stored cookies so the page is fetched as the signed-in
                    // user.
                    Document doc = HttpConnection.connect("https://m.facebook.com/notifications.php")
                            .cookie("https://m.facebook.com", webCookie.getCookie("https://m.facebook.com"))
                            .timeout(600000).get();
                    // Yields null when the page lacks this structure, which makes the loop try
                    // again.
                    notifItem = doc.selectFirst(
                            "div.aclb" + " > " +
                                    "div.touchable-notification" + " > " +
                                    "a.touchable");
                } catch (IllegalArgumentException | IOException e) {
                    // Errors are logged and the loop continues with the next attempt.
                    Log.i("CheckNotificationsTask", "Cookie sync problem or IOException", e);
                    if (e instanceof IllegalArgumentException && !cookieErrorSeen) {
                        cookieErrorSeen = true;
                    }
                }
            }
            // Still null after three misses, in which case onPostExecute does nothing.
            return notifItem;
        }

        @Override
        protected void onPostExecute(Element notifItem) {

            // Nothing is posted and no preference is written when no entry was found.
            if (notifItem == null) return;
            try {
                if (notifItem.text() == null) {
                    return;
                }
                // The span's text is removed from the whole entry text wherever it occurs; for
                // example, "abc XY" with span text "XY" becomes "abc ".
                String reaction = notifItem.select("span.mfss.fcg").text();
                String notificationText = notifItem.text().replace(reaction, "");
                String link = notifItem.attr("href");
                avatarStyle = notifItem.select("i.img.l.profpic").attr("style");
                if (avatarStyle != null) {
                    // The regex matches runs of single quotes. A style such as url('X') therefore
                    // splits into "url(", "X" and ")", so index 1 is the quoted part.
                    avatarStyleParts = avatarStyle.split("('*')");
                }
                // keywordMatched is a field shared with the message task and is cleared at the
                // start of each check.
                keywordMatched = false;
                quietHoursMatched = false;
                if (!keywords.isEmpty()) {
                    // Every keyword is checked with no early exit; a single substring hit is
                    // enough.
                    for (int i = 0; i < keywords.size(); i++) {
                        if (notificationText.contains(keywords.get(i))) {
                            keywordMatched = true;
                        }
                    }
                }
                // Quiet hours are read from quiet_hours_keywords, separately from the
                // blocked-hours intervals.
                for (QuietHoursInterval quietHoursInterval : PreferencesUtility.getIntervals(NotificationsJIS.this, "quiet_hours_keywords")) {
                    if (ThemeUtils.isNowBetween(quietHoursInterval.getFrom(), quietHoursInterval.getTo())) {
                        quietHoursMatched = true;
                        break;
                    }
                }
                SharedPreferences blockHoursDisableNotifies = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (link == null) link = "https://m.facebook.com/notifications.php";
                // The notification is posted only when all three hold. First, a keyword did not
                // match during quiet hours. Second, the app is not visible while
                // notifications_everywhere is off and block_hours_disable_notifies is on. Third,
                // the text differs from the last stored one.
                if ((!keywordMatched || !quietHoursMatched)
                        && !(prefs.getBoolean("activity_visible", false) && !prefs.getBoolean("notifications_everywhere", true) && blockHoursDisableNotifies.getBoolean("block_hours_disable_notifies", false))
                        && (!prefs.getString("last_notification_text", "").equals(notificationText))) {

                    // The link is prefixed with the site host, so it is expected to be a relative
                    // path.
                    String fixedUrl = "https://m.facebook.com" + link;
                    // With fewer than two style parts there is no avatar, and the launcher icon is
                    // used.
                    String pictureUrl = avatarStyleParts != null && avatarStyleParts.length > 1 ? MediaSessionCompat.a(avatarStyleParts[1]) : null;
                    showNotification(getString(R.string.maki_name), notificationText, fixedUrl, false, pictureUrl);
                }
                // The text is stored even when the notification was suppressed, so the same entry
                // will not post on a later run.
                prefs.edit().putString("last_notification_text", notificationText).apply();//This sets the last notification text to the shared preference
                // Records whether the last check completed; any exception above sets it to false
                // instead.
                prefs.edit().putBoolean("ntf_last_status", true).apply();
                Log.i("CheckNotificationsTask", "onPostExecute: Great!");
            } catch (Exception ex) {
                prefs.edit().putBoolean("ntf_last_status", false).apply();
                Log.i("CheckNotificationsTask", "onPostExecute: Failure", ex);
            }
        }
    }

    /**
     * Fetches the messages list in the background. On the main thread it digs an escaped HTML
     * fragment out of the response text and posts the newest conversation if it passes the
     * filters.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckMessagesTaskNew extends AsyncTask<Void, Void, Document> {

        private boolean cookieErrorSeen = false;

        CheckMessagesTaskNew() {
        }

        @Override
        protected Document doInBackground(Void... params) {

            int h = 0;
            Document doc = null;
            try {
                if (MediaSessionCompat.b() != null) {
                    MediaSessionCompat.b();
                }
                // Up to three fetches, stopping at the first non-null document.
                while (h++ < 3 && doc == null) {
                    doc = fetchDocument();
                }
            } catch (Exception ignored) {
                // return whatever was fetched so far
            }
            return doc;
        }

        @Nullable
        private Document fetchDocument() {
            try {
                final CookieManager webCookie = CookieManager.getInstance();
                // Sends a fixed desktop browser user agent and the WebView cookies; no timeout is
                // set, so jsoup's default applies.
                return HttpConnection.connect("https://m.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b")
                        .userAgent("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                        .cookie("https://m.facebook.com", webCookie.getCookie("https://m.facebook.com")).get();

            } catch (IllegalArgumentException | IOException e) {
                Log.i("CheckMessagesTask", "Cookie sync problem or IOException", e);
                if (e instanceof IllegalArgumentException && !cookieErrorSeen) {
                    cookieErrorSeen = true;
                }
                return null;
            }
        }

        @SuppressLint("StringFormatMatches")
        @Override
        protected void onPostExecute(Document doc) {
            try {
                Element notifItemLINKS;
                String html;
                Pattern pattern;
                Matcher matcher;
                String htmll;
                String htmludl;
                // Skips the first 9 characters of the body text. It then takes everything between
                // the first "html":" and the next "},{", non-greedy. A null doc after three failed
                // fetches throws here and ends in the general handler.
                html = findGroup(doc.getElementsByTag("body").first().text().substring(9), Pattern.quote("\"html\":\"") + "(.*?)" + Pattern.quote("},{"));
                // Cuts at the last >" and appends > so the fragment ends on a closing tag. Without
                // such a marker, lastIndexOf returns -1 and substring throws.
                htmll = html.substring(0, html.lastIndexOf(">\""));
                htmludl = htmll + ">";
                htmludl = StringEscapeUtils.b.translate(htmludl);
                Document docc = Jsoup.parse(htmludl);

                // Only the first list item is considered. It must carry class aclb, or the method
                // returns without posting or writing preferences.
                notifItemLINKS = docc.select("ol._7k7.inner > li.item").first();
                if (!notifItemLINKS.classNames().contains("aclb"))
                    return;

                final Element realItem = notifItemLINKS.select("a.touchable.primary[href]").first();
                final String link = realItem.attr("href");
                // Searches the whole fragment for the first url("..."), then falls back to
                // url('...'). When neither appears, findGroup leaves "".
                pattern = Pattern.compile(Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")"));
                matcher = pattern.matcher(htmludl);
                String pictureUrl = matcher.find() ? matcher.group(1) : "";
                if (TextUtils.isEmpty(pictureUrl)) {
                    pictureUrl = findGroup(htmludl, Pattern.quote("url('") + "(.*?)" + Pattern.quote("')"));
                }
                final Element user = realItem.select("div.content > div.lr > div.title").first();
                final Element messageText = realItem.select("div.content > div.oneLine.preview").first();
                // Repeats of the last posted message text stop here, before any filtering.
                if (prefs.getString("last_message_text", "").equals(messageText.text())) {
                    Log.d("MESS", "this Message has already been published");
                    return;
                }
                final String notificationText = messageText.text();
                final String nameTitle = user.text();
                final String facebookDataURL = "https://m.facebook.com" + link;
                final String pictureURL = MediaSessionCompat.a(pictureUrl);
                keywordMatched = false;
                quietHoursMatched = false;
                if (!keywords.isEmpty()) {
                    for (int i = 0; i < keywords.size(); i++) {
                        if (notificationText.contains(keywords.get(i))) {
                            keywordMatched = true;
                        }
                    }
                }
                for (QuietHoursInterval quietHoursInterval : PreferencesUtility.getIntervals(NotificationsJIS.this, "quiet_hours_keywords")) {
                    if (ThemeUtils.isNowBetween(quietHoursInterval.getFrom(), quietHoursInterval.getTo())) {
                        quietHoursMatched = true;
                        break;
                    }
                }
                SharedPreferences blockHoursDisableNotifies = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The message is posted unless a keyword matched during quiet hours.
                if ((!(keywordMatched && quietHoursMatched))
                && !((prefs.getString("last_message_text", "").equals(notificationText))
                && (blockHoursDisableNotifies.getBoolean("block_hours_disable_notifies", false)))) {
                    showNotification(nameTitle, notificationText, facebookDataURL, true, pictureURL);
                    // Unlike the notifications task, the text is stored only when a notification
                    // was actually posted.
                    prefs.edit().putString("last_message_text", notificationText).apply();//This line sets the last message text to the shared preference
                }
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ignored) {

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CheckMessagesTask", "Starting failed", e);
            }
        }
    }

    /**
     * Clears shared state, and releases the database and cursor only if onHandleWork left the
     * cursor open.
     */
    @Override
    public void onDestroy() {
        Log.i("JobIntentService_Maki", "Stopped");
        if (pendingText != null) {
            pendingText = "";
        }
        if (avatarStyle != null) {
            avatarStyle = "";
        }
        if (cursor != null && !cursor.isClosed()) {
            myDbHelper.close();
            cursor.close();
        }
        if (active) {
            active = false;
        }
        if (keywordMatched) {
            keywordMatched = false;
        }
        super.onDestroy();
    }
}
