/*
 * Runs as queued background work that polls a social site for the newest message and the newest
 * notification, and turns each one into a system notification. The entry method a(Intent) loads
 * preferences and the keyword blacklist into fields. It then starts FacebookMessagesTask and
 * FacebookNotificationsTask on the thread-pool executor, and separately tracks blocked-hour
 * transitions. Each task fetches a page off the main thread and parses it in onPostExecute. The
 * result then passes the shared blacklist, quiet-hour and last-seen-text checks before reaching
 * showSocialNotification, which builds a per-type channel and posts. Both tasks read this
 * instance's prefs, blacklistKeywords and inQuietHours, so a() must assign them before starting
 * the tasks.
 */
package com.peldevia.makilite.notifications;

import app.base.common.hours.BlockedHour;
import app.base.common.social.SocialType;
import app.base.common.storage.PinStorage;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.peldevia.maki.R;
import com.peldevia.makilite.activities.LaunchActivity;
import com.peldevia.makilite.activitiesweb.SocialsOpenActivity;
import com.peldevia.makilite.heads.HeadsService;

import h.q.j_2;
import h.t.v;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NotificationsJIS extends h.g.e.c {

    public SharedPreferences prefs;
    public String pendingText;
    public String profileImageStyle;
    public String[] profileImageParts;
    public List<String> blacklistKeywords;
    /**
     * The tasks set these flags, and both tasks share inQuietHours, so once either one finds a
     * matching quiet hour the other also stays silent for this instance.
     */
    public boolean hasBlacklistedMessage = false, hasBlacklistedNotification = false, inQuietHours = false;
    /**
     * Fixed when the instance is constructed, so every notification this instance posts under it
     * replaces the previous one with the same ID.
     */
    public int notificationId = createNotificationId();
    public boolean inBlockedHour = false;

    /**
     * NotificationsJS calls this each time its job fires, passing this class and job ID 2 to
     * h.g.e.c.a.
     */
    public static void enqueueWork(Context context, Intent work) {
        h.g.e.c.a(context, new ComponentName(context, NotificationsJIS.class), 2, work);
    }

    @Override
    public void a(Intent intent) {
        v.k(this);
        prefs = j_2.a(this);

        // Gives the list a non-null value in case the read below throws; a throw there also skips
        // starting both tasks.
        blacklistKeywords = new ArrayList<>();

        try {
            // Must be assigned before the tasks start, because their onPostExecute reads
            // blacklistKeywords.
            blacklistKeywords = PinStorage.readKeywords(this, "blacklist_notifications_keywords");
            if (prefs.getBoolean("facebook_messages", true))
                new FacebookMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            if (prefs.getBoolean("facebook_notificationss", true))
                new FacebookNotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            // Blocked-hour tracking runs only while block_hours_notify is false, which is its
            // default.
            if (!prefs.getBoolean("block_hours_notify", false)) {

                // inBlockedHour becomes true at the first stored range for which v.a(start, end)
                // returns true.
                for (BlockedHour h : PinStorage.readBlockedHours(this, "blocked_hours_keywords")) {
                    if (v.a(h.start, h.end)) {
                        inBlockedHour = true;
                        break;
                    }
                }

                // isBlockedHour persists across runs, so the finish notice fires once per
                // transition. Run 1 inside a range stores true. Run 2 outside it finds true, shows
                // blocked_hours_finish and stores false. Run 3 outside finds false and stays
                // silent.
                if (inBlockedHour) {
                    prefs.edit().putBoolean("isBlockedHour", true).apply();
                } else {
                    if (prefs.getBoolean("isBlockedHour", false)) {
                        showNotification(getString(R.string.blocked_hours_finish), getString(R.string.blocked_hours_finish_summary));
                        prefs.edit().putBoolean("isBlockedHour", false).apply();
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the storage reads or in starting a task ends this run without
            // rethrowing.
            e.getStackTrace();
        }
    }

    /**
     * Posts a general notice on the shared .notif.maki channel under this instance's
     * notificationId, so a second call from the same instance replaces the first. Tapping it opens
     * LaunchActivity, and a null title falls back to R.string.maki_name.
     */
    @SuppressLint("CheckResult")
    public final void showNotification(String title, String message) {
        String CHANNEL_ID = "com.peldevia.maki" + ".notif.maki";
        String CHANNEL_NAME = getString(R.string.notifications);
        Uri defaultRingtoneUri = Uri.parse(prefs.getString("ringtone", "content://settings/system/notification_sound"));

        if (defaultRingtoneUri != null) {
            Ringtone r = RingtoneManager.getRingtone(this, defaultRingtoneUri);
            if (r != null) {
                r.getAudioAttributes();
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older releases the builder's own vibration and light
        // values below take effect instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
            mChannel.enableVibration(prefs.getBoolean("vibrate_notif", true));
            mChannel.enableLights(prefs.getBoolean("led_notif", true));
            if (prefs.getBoolean("vibrate_notif", true))
                mChannel.setVibrationPattern(new long[]{500, 500});
            if (prefs.getBoolean("led_notif", true))
                mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }

        h.g.e.f mBuilder = new h.g.e.f(this, CHANNEL_ID);

        mBuilder.a(message);
        h.g.e.e bigText = new h.g.e.e();
        bigText.a(message);
        mBuilder.a(bigText);
        mBuilder.C = v.b(this);
        mBuilder.N.tickerText = h.g.e.f.d(message);
        mBuilder.m = true;
        mBuilder.N.when = System.currentTimeMillis();
        mBuilder.a(defaultRingtoneUri);
        // The pattern {500, 500} waits 500 ms and then vibrates 500 ms, while {0} gives no
        // vibration.
        if (prefs.getBoolean("vibrate_notif", true)) {
            mBuilder.N.vibrate = new long[]{500, 500};
        } else {
            mBuilder.N.vibrate = new long[]{0};
        }

        if (title == null) {
            title = getResources().getString(R.string.maki_name);
        }

        mBuilder.b(title);
        if (prefs.getBoolean("led_notif", true))
            mBuilder.a(Color.BLUE, 500, 2000);
        mBuilder.a(16, true);
        mBuilder.l = 1;
        Intent intent = new Intent(this, LaunchActivity.class);
        // Using notificationId as the request code keeps PendingIntents apart between instances,
        // and FLAG_UPDATE_CURRENT refreshes an existing one.
        mBuilder.f = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.N.icon = R.drawable.bell;
        mBuilder.a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        if (notificationManager != null) {
            notificationManager.notify(notificationId, mBuilder.a());
        }
    }

    /**
     * The SocialType supplies the LED, vibration and ringtone preference keys as well as the
     * channel suffix and name, so each type gets its own channel. The ringtone, channel and
     * builder steps match showNotification; only the tap target, icon, large image and
     * notification ID differ by type.
     */
    public final void showSocialNotification(String title, String message, String url, final SocialType type, String profilePhotoURL) {
        String ledPref = type.ledKey;
        String vibratePref = type.vibrateKey;
        String ringtonePref = type.ringtoneKey;
        String channelSuffix = type.channelSuffix;
        int channelNameRes = type.channelNameRes;
        String CHANNEL_ID = "com.peldevia.maki" + channelSuffix;
        String CHANNEL_NAME = getString(channelNameRes);
        Uri defaultRingtoneUri = Uri.parse(prefs.getString(ringtonePref, "content://settings/system/notification_sound"));

        if (defaultRingtoneUri != null) {
            Ringtone r = RingtoneManager.getRingtone(this, defaultRingtoneUri);
            if (r != null) {
                r.getAudioAttributes();
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
            mChannel.enableVibration(prefs.getBoolean(vibratePref, true));
            mChannel.enableLights(prefs.getBoolean(ledPref, true));
            if (prefs.getBoolean(vibratePref, true))
                mChannel.setVibrationPattern(new long[]{500, 500});
            if (prefs.getBoolean(ledPref, true))
                mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }

        final NotificationManager finalNotificationManager = notificationManager;

        final h.g.e.f mBuilder = new h.g.e.f(this, CHANNEL_ID);

        mBuilder.a(message);
        h.g.e.e bigText = new h.g.e.e();
        bigText.a(message);
        mBuilder.a(bigText);
        mBuilder.C = v.b(this);
        mBuilder.N.tickerText = h.g.e.f.d(message);
        mBuilder.m = true;
        mBuilder.N.when = System.currentTimeMillis();
        mBuilder.a(defaultRingtoneUri);
        if (prefs.getBoolean(vibratePref, true)) {
            mBuilder.N.vibrate = new long[]{500, 500};
        } else {
            mBuilder.N.vibrate = new long[]{0};
        }

        if (title == null) {
            title = getResources().getString(R.string.maki_name);
        }

        mBuilder.b(title);
        if (prefs.getBoolean(ledPref, true))
            mBuilder.a(Color.BLUE, 500, 2000);
        mBuilder.a(16, true);
        mBuilder.l = 1;

        // Message notices always use ID 1, so each new message replaces the previous one. Other
        // types use notificationId, which differs only between instances created in different
        // seconds.
        if (type == SocialType.FACEBOOK_MESSAGES) {
            // With chatheads on, a tap starts HeadsService with the message link in the link
            // extra; otherwise it opens SocialsOpenActivity on the messages list. The request
            // codes 0 and 1 are fixed, so FLAG_UPDATE_CURRENT overwrites any earlier intent of the
            // same kind.
            if (prefs.getBoolean("chatheads", false)) {
                Intent intent = new Intent(this, HeadsService.class);
                intent.putExtra("link", Uri.parse(url));
                mBuilder.f = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(this, SocialsOpenActivity.class);
                intent.setData(Uri.parse("https://m.facebook.com/messages"));
                intent.putExtra("isMessagesList", true);

                mBuilder.f = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mBuilder.N.icon = R.drawable.messenger;
            // With a photo URL, posting waits for the request's a(Object, ...) callback, which
            // sets the loaded bitmap first. If that callback never runs, nothing is posted.
            // Without a URL the launcher icon is set and the post happens at once.
            if (profilePhotoURL != null) {
                a.e.a.j_2<Bitmap> glideRequest = a.e.a.c.d(this).e();
                glideRequest.a(profilePhotoURL);
                glideRequest.a(a.e.a.s.f.d())
                        .a(new a.e.a.s.j.c(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                            @Override
                            public void a(Object resource, a.e.a.s.k.b transition) {
                                Bitmap bitmap = (Bitmap) resource;
                                try {
                                    mBuilder.a(bitmap);
                                } catch (Exception e) {
                                    mBuilder.a(bitmap);
                                }
                                if (finalNotificationManager != null) {
                                    finalNotificationManager.notify(1, mBuilder.a());
                                }
                            }
                        });
            } else {
                mBuilder.a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                if (finalNotificationManager != null) {
                    finalNotificationManager.notify(1, mBuilder.a());
                }
            }
        } else {
            // Other types open SocialsOpenActivity on the item's own url, with isNotificationsList
            // set.
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("isNotificationsList", true);
            mBuilder.f = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.N.icon = R.drawable.bell;
            if (profilePhotoURL != null) {
                a.e.a.j_2<Bitmap> glideRequest = a.e.a.c.d(this).e();
                glideRequest.a(profilePhotoURL);
                glideRequest.a(a.e.a.s.f.d())
                        .a(new a.e.a.s.j.c(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                            @Override
                            public void a(Object resource, a.e.a.s.k.b transition) {
                                Bitmap bitmap = (Bitmap) resource;
                                try {
                                    mBuilder.a(bitmap);
                                } catch (Exception e) {
                                    mBuilder.a(bitmap);
                                }
                                if (finalNotificationManager != null) {
                                    // Reads the outer instance's notificationId, so the delayed
                                    // post uses the same ID as the immediate path below.
                                    finalNotificationManager.notify(NotificationsJIS.this.notificationId, mBuilder.a());
                                }
                            }
                        });
            } else {
                mBuilder.a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                if (finalNotificationManager != null) {
                    finalNotificationManager.notify(notificationId, mBuilder.a());
                }
            }
        }
    }

    /**
     * Returns capture group 1 of the first match, or an empty string when nothing matches, so
     * every pattern passed in needs a group. The pattern is compiled on each call. Example: the
     * input url("p.jpg") with quote(url(") + (.*?) + quote(")) returns p.jpg.
     */
    public static String extractGroup(String string, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(string);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "";
        }
    }

    /**
     * Packs the day of the month and the time to the second into an int. For example, the 7th at
     * 14:05:09 gives "07140509", which parses to 7140509. The largest value, 31235959, fits in an
     * int. Instances created in the same second, or at the same day and time in another month, get
     * equal IDs.
     */
    public int createNotificationId() {
        Date now = new Date();

        @SuppressLint("SimpleDateFormat")
        String notificationId = new SimpleDateFormat("ddHHmmss", Locale.US).format(now);

        return Integer.parseInt(notificationId);
    }

    /**
     * The inner tasks use these static accessors for the quiet-hour flag; the setter returns the
     * value it stored.
     */
    public static boolean isInQuietHours(NotificationsJIS o) {
        return o.inQuietHours;
    }

    public static boolean setInQuietHours(NotificationsJIS o, boolean inQuietHours) {
        o.inQuietHours = inQuietHours;
        return inQuietHours;
    }

    public static String getProfileImageStyle(NotificationsJIS o) {
        return o.profileImageStyle;
    }

    public static void sendSocialNotification(NotificationsJIS o, String title, String message, String url, SocialType type, String profilePhotoURL) {
        o.showSocialNotification(title, message, url, type, profilePhotoURL);
    }

    /**
     * Clears the per-run text and the blacklist flags before the superclass teardown;
     * inQuietHours, inBlockedHour and profileImageParts keep their values.
     */
    @Override
    public void onDestroy() {
        if (pendingText != null)
            pendingText = "";
        if (profileImageStyle != null)
            profileImageStyle = "";
        if (hasBlacklistedMessage)
            hasBlacklistedMessage = false;
        if (hasBlacklistedNotification)
            hasBlacklistedNotification = false;
        super.onDestroy();
    }

    /**
     * Fetches the messages jewel page in the background, then on the main thread turns one thread
     * entry into a message notice. As an inner class it holds the outer instance, whose prefs,
     * blacklist and quiet-hour flag it reads and writes.
     */
    @SuppressLint("StaticFieldLeak")
    public class FacebookMessagesTask extends AsyncTask<Void, Void, Document> {
        public boolean errorSeen = false;

        @Override
        public Document doInBackground(Void[] arg0) {
            Document doc = null;

            try {
                if (v.c() != null)
                    v.c();


                // Makes up to three attempts and stops at the first non-null page. Any exception
                // ends the remaining attempts and leaves doc null.
                for (int i = 0; i < 3 && doc == null; i++) {
                    Document tdoc = fetchJewelPage();
                    if (tdoc != null)
                        doc = tdoc;
                }
            } catch (Exception e) {
            }
            return doc;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onPostExecute(Document doc) {
            // A null doc makes the first call throw; the generic catch reports it and nothing is
            // posted.
            try {
                // The body element's u() string loses a fixed 9-character prefix. Next comes the
                // part between "html":" and the following },{, cut at its last >" with the closing
                // > put back. If a marker is missing, extractGroup yields an empty string,
                // lastIndexOf returns -1, substring throws and the catch ends the method.
                String jewTemp = doc.f("body").a().u();
                jewTemp = jewTemp.substring(9);
                jewTemp = extractGroup(jewTemp, Pattern.quote("\"html\":\"") + "(.*?)" + Pattern.quote("},{"));
                jewTemp = jewTemp.substring(0, jewTemp.lastIndexOf(">\"")) + ">";

                String stringDoc = p.a.a.b.a_2.b.a(jewTemp);
                Element jewelDoc = v.l(stringDoc);

                final Element aclb;


                // Only the li.item under ol._7k7.inner picked by a() is checked. When its o()
                // string lacks aclb, the method returns without notifying.
                if (jewelDoc.g("ol._7k7.inner > li.item").a().o().contains("aclb")) {
                    aclb = jewelDoc.g("ol._7k7.inner > li.item").a().g("a.touchable.primary[href]").a();
                } else {
                    return;
                }

                final String hrefURL = aclb.b("href");
                // The photo URL is looked for first in url("...") form and then in url('...')
                // form; an empty result from both still goes to v.d.
                String unAbsoluteUrl = extractGroup(stringDoc, Pattern.quote("url(\"") + "(.*?)" + Pattern.quote("\")"));

                if (TextUtils.isEmpty(unAbsoluteUrl)) {
                    unAbsoluteUrl = extractGroup(stringDoc, Pattern.quote("url('") + "(.*?)" + Pattern.quote("')"));
                }

                String messageText;

                final String title = aclb.g("div.content > div.lr > div.title").a().u();
                final String message = aclb.g("div.content > div.oneLine.preview").a().u();
                // The div.title text becomes the notice title. The preview becomes its body and is
                // the text used for the blacklist and repeat checks.
                messageText = title;

                final String finalUrl = "https://m.facebook.com" + hrefURL;
                String profilePhotoURL = v.d(unAbsoluteUrl);

                // Blacklist matching is a case-sensitive substring test on the preview, and the
                // first hit sets hasBlacklistedMessage.
                if (!blacklistKeywords.isEmpty()) {
                    for (int i = 0; i < blacklistKeywords.size(); i++) {
                        if (message.contains(blacklistKeywords.get(i))) {
                            hasBlacklistedMessage = true;
                            break;
                        }
                    }
                }

                // Quiet hours come from quiet_hours_keywords, and a match sets the shared flag
                // that the notifications task also reads.
                List<BlockedHour> quietHours = PinStorage.readBlockedHours(NotificationsJIS.this, "quiet_hours_keywords");

                for (BlockedHour h : quietHours) {
                    if (v.a(h.start, h.end)) {
                        setInQuietHours(NotificationsJIS.this, true);
                        break;
                    }
                }


                // Posts only when the message is not blacklisted, not in quiet hours and differs
                // from last_message_text, and block_hours_disable_notifies is false. The preview
                // then becomes the new last_message_text and badge_counter_messages grows by one,
                // so polling the same preview again stays silent.
                if (!hasBlacklistedMessage && !isInQuietHours(NotificationsJIS.this)) {
                    if (!prefs.getString("last_message_text", "").equals(message)) {
                        if (!prefs.getBoolean("block_hours_disable_notifies", false)) {
                            sendSocialNotification(NotificationsJIS.this, messageText, message, finalUrl, SocialType.FACEBOOK_MESSAGES, profilePhotoURL);
                            prefs.edit().putString("last_message_text", message).apply();
                            int messagesBadgePreviousCount = prefs.getInt("badge_counter_messages", 0);
                            prefs.edit().putInt("badge_counter_messages", messagesBadgePreviousCount + 1).apply();
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException i) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Requests the jewel content with a fixed desktop User-Agent and the cookies CookieManager
         * holds for the mobile site. It returns the Document from c.a(), or null on
         * IllegalArgumentException or IOException, and the first IllegalArgumentException sets
         * errorSeen.
         */
        public final Document fetchJewelPage() {
            try {
                p.b.f.c c = (p.b.f.c) v.c("https://m.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b");
                v.b((Object) "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36",
                        "User agent must not be null");
                ((p.b.f.c.b) c.a_5).d("User-Agent",
                        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36");
                String cookieStr = CookieManager.getInstance().getCookie("https://m.facebook.com");
                ((p.b.f.c.b) c.a_5).b("https://m.facebook.com", cookieStr);
                return c.a();
            } catch (IllegalArgumentException | IOException e) {
                if (!errorSeen && e instanceof IllegalArgumentException) {
                    errorSeen = true;
                }
                return null;
            }
        }
    }

    /**
     * Fetches the notifications page in the background and posts one matching entry, using the
     * same blacklist, quiet-hour and repeat checks as the messages task.
     */
    @SuppressLint("StaticFieldLeak")
    public class FacebookNotificationsTask extends AsyncTask<Void, Void, Element> {
        public boolean errorSeen = false;

        @Override
        public Element doInBackground(Void[] arg0) {
            Element aclb = null;
            if (v.c() != null)
                v.c();
            // Makes up to three fetches. An attempt that throws, or whose h(...) lookup returns
            // null, leaves aclb null and leads to another try.
            for (int i = 0; i < 3 && aclb == null; i++) {
                try {
                    p.b.f.c c = (p.b.f.c) v.c("https://m.facebook.com/notifications.php");
                    ((p.b.f.c.b) c.a_5).b("https://m.facebook.com", CookieManager.getInstance().getCookie("https://m.facebook.com"));
                    c.a(600000);
                    Element tempDoc = c.a().h("div.aclb > div.touchable-notification > a.touchable");
                    aclb = tempDoc;
                } catch (IllegalArgumentException | IOException e) {
                    if (!errorSeen && e instanceof IllegalArgumentException) {
                        errorSeen = true;
                    }
                    aclb = null;
                }
            }
            return aclb;
        }

        @Override
        public void onPostExecute(Element aclb) {
            // A null result means every attempt failed, so nothing is posted.
            if (aclb == null)
                return;

            try {
                if (aclb.u() == null)
                    return;

                // The content is aclb.u() with the badge's b() value and the word Unread removed,
                // then trimmed. Example: "A friend liked your post. Unread 5m" with badge "5m"
                // becomes "A friend liked your post.".
                String badgeText = aclb.g("span.mfss.fcg").b();
                String notificationContent = aclb.u().replace(badgeText, "");
                notificationContent = notificationContent.replace("Unread", "");
                notificationContent = notificationContent.trim();
                String url = aclb.b("href");
                if (url == null)
                    url = "https://m.facebook.com/notifications.php";
                final String finalUrl = "https://m.facebook.com" + url;

                profileImageStyle = aclb.g("i.img.l.profpic").a("style");

                // Splitting on runs of single quotes turns a style such as url('p.jpg') into
                // ["url(", "p.jpg", ")"], so part 1 holds the image address.
                if (getProfileImageStyle(NotificationsJIS.this) != null)
                    profileImageParts = getProfileImageStyle(NotificationsJIS.this).split("('*')");

                if (!blacklistKeywords.isEmpty()) {
                    for (int i = 0; i < blacklistKeywords.size(); i++) {
                        if (notificationContent.contains(blacklistKeywords.get(i))) {
                            hasBlacklistedNotification = true;
                            break;
                        }
                    }
                }
                List<BlockedHour> quietHours = PinStorage.readBlockedHours(NotificationsJIS.this, "quiet_hours_keywords");

                for (BlockedHour h : quietHours) {
                    if (v.a(h.start, h.end)) {
                        setInQuietHours(NotificationsJIS.this, true);
                        break;
                    }

                }
                // Posting requires no blacklist hit, no quiet hour, block_hours_disable_notifies
                // false, and content that differs from last_notification_text. After posting,
                // badge_counter_item goes up by one and the content is stored, so the same entry
                // is not posted twice.
                if (!hasBlacklistedNotification && !isInQuietHours(NotificationsJIS.this)) {
                    if (!prefs.getBoolean("block_hours_disable_notifies", false)) {
                        if (!prefs.getString("last_notification_text", "").equals(notificationContent)) {
                            // v.d gets part 1 only when the split gave at least two parts.
                            // Otherwise null is passed, which makes showSocialNotification use the
                            // launcher icon.
                            String profilePhotoURL = (profileImageParts != null && profileImageParts.length > 1) ? v.d(profileImageParts[1]) : null;
                            sendSocialNotification(NotificationsJIS.this, getString(R.string.maki_name), notificationContent, finalUrl, SocialType.FACEBOOK_NOTIFICATIONS, profilePhotoURL);
                            int notificationsBadgePreviousCount = prefs.getInt("badge_counter_item", 0);
                            prefs.edit().putInt("badge_counter_item", notificationsBadgePreviousCount + 1).apply();
                            prefs.edit().putString("last_notification_text", notificationContent).apply();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
