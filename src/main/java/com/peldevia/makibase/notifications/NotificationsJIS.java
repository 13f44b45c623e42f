/*
 * Polls the touch site for the newest notification and the newest message and posts them as
 * Android notifications. onHandleWork reads the preferences and keyword list into fields, starts
 * the two tasks on the thread pool and returns without waiting for them. Each task fetches its
 * page with the WebView's cookies in doInBackground. Then, on the main thread in onPostExecute, it
 * parses the newest entry, applies the keyword and schedule filters and compares the entry with
 * the stored last text before calling showNotification. The tasks share this service's prefs,
 * keywords, match flags and requestCode, so prefs and keywords must be set before they start.
 * showNotification builds the channel, builder and tap intent, then posts directly or through an
 * image-loading target.
 */
package com.peldevia.makibase.notifications;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.common.AppUtils;
import app.common.model.MessengerVariant;
import app.common.model.NotificationChannel2;
import app.base.common.notify.MessagesImageTarget;
import app.base.common.notify.NotificationImageTarget;
import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;
import app.model.BlockedHours;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;
import com.peldevia.makibase.heads.HeadsService;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one poll of the notifications and messages pages using the WebView cookies. It posts an
 * Android notification only when the newest entry differs from the last one shown. A keyword match
 * or "block_hours_disable_notifies" inside a blocked-hours schedule suppresses posting, and so does
 * any quiet-hours schedule.
 */
public class NotificationsJIS extends JobIntentService {

    /**
     * Loads the schedules stored under the given key and returns true as soon as the current time
     * falls inside one; no schedules gives false. The same helper checks both the quiet-hours list
     * and the blocked-hours list.
     */
    static boolean inBlockedHours(Context context, String schedules) {
        for (BlockedHours hours : WebDataStore.loadSchedules(context, schedules))
            if (WebThemeInjector.isTimeInRange(hours.start, hours.end)) return true;
        return false;
    }

    public static final int JOB_ID = 0;
    /**
     * Set at construction from the day of month, hour, minute and second in the form ddHHmmss: on
     * the 25th at 13:04:59 it is 25130459, and the largest possible value, 31235959, still fits in
     * an int. It is the request code and notification id for the notifications channel, so
     * instances created in different seconds of the same month post separate notifications instead
     * of replacing one another.
     */
    public int requestCode;
    public String lastSender;
    public SharedPreferences prefs;
    /**
     * Pieces of the profile picture's style attribute, split at each run of apostrophes, so
     * "url('pic')" gives ["url(", "pic", ")"] and index 1 holds the text between the first two
     * quote runs.
     */
    public String[] profileImageParts;
    public String profilePicStyle;
    /**
     * Set by the matching task when a keyword is found and cleared only in onDestroy, so while
     * this instance lives a match keeps suppressing that task's later results.
     */
    public boolean messageKeywordMatched = false;
    public boolean notificationKeywordMatched = false;
    public boolean pendingFlag = false;
    public List<String> keywords;

    public NotificationsJIS() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        requestCode = Integer.parseInt(dateFormat.format(date));
    }

    /**
     * One poll: reads the settings and the keyword blacklist, then starts the messages and
     * notifications tasks that are switched on. Outside a blocked-hours schedule it also tells,
     * once, that a schedule has ended.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        WebThemeInjector.applyTheme(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts as an empty list so the field is never null, even if loading below throws.
        keywords = new ArrayList<>();

        // An exception anywhere in this block skips every step after it; it is swallowed.
        try {
            // Loaded before either task starts, because both tasks read it in onPostExecute.
            keywords = WebDataStore.loadTitles(this, "blacklist_notifications_keywords");
            // Both switches default to on, and each started task may finish after this method has
            // returned.
            if (prefs.getBoolean("facebook_messages", true))
                new MessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The doubled "s" is the stored preference key.
            if (prefs.getBoolean("facebook_notificationss", true))
                new NotificationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The end-of-schedule notice is only handled while "block_hours_notify" is false.
            if (!prefs.getBoolean("block_hours_notify", false)) {
                boolean inBlockedHour = inBlockedHours(this, "blocked_hours_keywords");

                // "isBlockedHour" persists across runs, so the end of a schedule is told once, on
                // the first run outside it.
                if (inBlockedHour) {
                    prefs.edit().putBoolean("isBlockedHour", true).apply();
                } else if (prefs.getBoolean("isBlockedHour", false)) {
                    showNotification(this, getString(R.string.blocked_hours_finish),
                            getString(R.string.blocked_hours_finish_summary),
                            "https://touch.facebook.com/notifications.php",
                            NotificationChannel2.FACEBOOK_NOTIFICATIONS, null);
                    prefs.edit().putBoolean("isBlockedHour", false).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the notifications page and yields the first notification link, or null when every
     * attempt fails or finds none.
     */
    public class NotificationsTask extends AsyncTask<Void, Void, Element> {
        public boolean invalidUrl = false;

        public NotificationsTask() {}

        @Override
        protected Element doInBackground(Void... unit) {
            final CookieManager cookieManager = CookieManager.getInstance();
            Element element = null;

            // Up to three attempts, stopping at the first one that finds an entry
            for (int i = 0; i < 3 && element == null; i++) {
                try {
                    Connection connection;
                    Element tmpElement;

                        connection = Jsoup
                                .connect("https://touch.facebook.com/notifications.php");
                        String link_with_Cookies = cookieManager
                                .getCookie("https://touch.facebook.com");
                        connection.header("Cookie", link_with_Cookies);
                        // 600 * 1000 ms is a ten-minute timeout per attempt, so three failing
                        // attempts can take up to thirty minutes.
                        connection.timeout(600 * 1000);
                        // selectFirst returns null when the page holds no matching link, and the
                        // loop then tries again.
                        tmpElement = connection.get().selectFirst(
                                "div.aclb > div.touchable-notification > a.touchable");

                    if (tmpElement != null)
                        element = tmpElement;

                } catch (IllegalArgumentException e) {
                    if (!invalidUrl) {
                        invalidUrl = true;
                    }
                } catch (IOException ignore) {
                }
            }
            return element;
        }

        @Override
        protected void onPostExecute(Element result) {

            // Runs on the main thread; any exception while parsing or posting is swallowed by the
            // catch at the end, and nothing is posted.
            if (result != null) {
                try {
                    if (result.text() != null) {
                        String profilePicStyle;

                        // The timestamp spans are joined with single spaces and cut from the link
                        // text together with "Unread". For example, "Someone commented. 2 hours
                        // ago" with the one span "2 hours ago" becomes "Someone commented.". With
                        // several spans, the joined string is removed only if it appears in the
                        // text in exactly that form.
                        ArrayList<Element> spans = result.select("span.mfss.fcg");
                        StringBuilder _alltimes = new StringBuilder();
                        for (Element span : spans) {
                            if (_alltimes.length() != 0)
                                _alltimes.append(" ");

                            _alltimes.append(span.text());
                        }

                        String alltimes = _alltimes.toString();

                        String text = result.text();

                        String notificationText = text.replace(alltimes, "").
                                replace("Unread", "").trim();

                        String url = result.attr("href");

                        // Sets both the local variable and the field. Elements.attr gives "" when
                        // no avatar matches, and splitting "" yields one piece, so no image URL is
                        // passed below.
                        profilePicStyle = NotificationsJIS.this.profilePicStyle =
                                result.select("i.img.l.profpic").attr("style");

                        if (profilePicStyle != null) {
                            profileImageParts =
                                    NotificationsJIS.this.profilePicStyle.split("('*')");
                        }

                        // A case-insensitive substring test; the first matching keyword sets the
                        // flag and ends the loop.
                        if (!keywords.isEmpty()) {
                            for (int i = 0; i < keywords.size(); i++) {
                                if (notificationText.toLowerCase().contains(keywords.get(i).toLowerCase())) {
                                    notificationKeywordMatched = true;
                                    break;
                                }
                            }
                        }

                        // A link without an href falls back to the notifications path, which is
                        // appended to the site root below.
                        if (url == null || url.isEmpty())
                            url = "/notifications.php";

                        // All three filters must pass: no keyword match, not inside a quiet-hours
                        // schedule, and not inside a blocked-hours schedule while
                        // "block_hours_disable_notifies" is on.
                        if (!notificationKeywordMatched && !inBlockedHours(NotificationsJIS.this, "quiet_hours_keywords") &&
                                !(prefs.getBoolean("block_hours_disable_notifies", false) && inBlockedHours(NotificationsJIS.this, "blocked_hours_keywords"))) {
                            String notifText = prefs.getString("last_notification_text", "");

                            if (notifText != null) {
                                // Posts only when the text differs from the one stored last, so
                                // the same newest entry seen on later polls is not shown again.
                                if (!notifText.equals(notificationText)) {
                                    NotificationsJIS.showNotification(NotificationsJIS.this,
                                            getString(R.string.maki_name),
                                            notificationText,
                                            "https://touch.facebook.com" + url,
                                            NotificationChannel2.FACEBOOK_NOTIFICATIONS,
                                            profileImageParts != null && profileImageParts.length > 1 ? WebThemeInjector.extractUrl(profileImageParts[1]) : null);

                                    // The badge count and the last text change only after posting,
                                    // each with its own apply, so an entry held back by a filter
                                    // can still be posted on a later poll.
                                    int counter = prefs.getInt("badge_counter_item", 0);
                                    prefs.edit().putInt("badge_counter_item", counter + 1).apply();
                                    prefs.edit().putString("last_notification_text", notificationText).apply();
                                }
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Fetches the messages content page and posts the newest conversation when its item carries
     * the "aclb" class and its preview is new.
     */
    public class MessagesTask extends AsyncTask<Void, Void, Document> {
        public boolean invalidUrl = false;

        public MessagesTask() {}

        /**
         * Makes one attempt with a fixed desktop user agent and the WebView's cookies. A bad URL
         * or an I/O failure gives null, and no timeout is set, so Jsoup's default applies.
         */
        public final Document fetchMessagesDocument() {
            Connection connection;
            Document doc;
            String userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36";
            try {
                connection = Jsoup.connect(
                        "https://touch.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b");

                    connection.userAgent(userAgent);
                    String link_with_Cookies =
                            CookieManager.getInstance().getCookie("https://touch.facebook.com");
                    connection.header("Cookie", link_with_Cookies);
                    doc = connection.get();

            } catch (IllegalArgumentException e) {
                if (!invalidUrl) {
                    invalidUrl = true;
                }
                doc = null;
            } catch (IOException e) {
                doc = null;
            }
            return doc;
        }

        @Override
        protected Document doInBackground(Void... unit) {
            Document document = null;

            try {
                // Up to three attempts, stopping at the first one that returns a page
                for (int i = 0; i < 3 && document == null; i++) {
                    Document fetched = fetchMessagesDocument();

                    if (fetched != null)
                        document = fetched;
                }
            } catch (Exception ignore) {}
            return document;
        }

        @Override
        @SuppressLint("StringFormatMatches")
        protected void onPostExecute(Document result) {
            if (result != null) {
                try {
                    if (result.text() != null) {
                        // Lazily captures from the first "html":" key up to the first },{ that
                        // follows it.
                        String HTML_PATTERN = Pattern.quote("\"html\":\"") + "(.*?)" +
                                Pattern.quote("},{");

                        // The first nine characters of the body text are skipped before matching.
                        String json = result.getElementsByTag("body").first().text().substring(9);
                        String html_2 = extractByRegex(json, HTML_PATTERN);
                        // Cuts after the last >\" and keeps the >, so a capture ending in </ol>\"
                        // ends in </ol>. When nothing matched, the capture is "", lastIndexOf
                        // gives -1 and substring throws, so the outer catch ends the run without
                        // posting.
                        html_2 = html_2.substring(0, html_2.lastIndexOf(">\"")) + ">";

                        // The html is a JSON string value: its escapes are undone here.
                        // The writer is presized to twice the input length. An IOException is
                        // rethrown unchecked and ends in the outer catch.
                        StringWriter writer = new StringWriter(html_2.length() * 2);
                        try {
                            StringEscapeUtils.UNESCAPE_JAVA.translate(html_2, writer);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        html_2 = writer.toString();

                        // The first item of the conversation list; when there is none this is
                        // null, and the next line throws into the outer catch.
                        Element content =
                                Jsoup.parse(html_2)
                                        .select("ol._7k7.inner > li.item").first();

                        String url, uri, preview, name, src_img;
                        // Copied into a set with empty names removed, so only real class names are
                        // tested.
                        Set<String> classes = new LinkedHashSet<>(content.classNames());
                        classes.remove("");

                        if (classes.contains("aclb")) {
                            Element primary = content.select("a.touchable.primary[href]").first(),
                                    title;

                            // The conversation's relative link, made absolute with the site root
                            // below.
                            url = primary.attr("href");
                            // Takes the first url('…') value anywhere in the extracted html, else the
                            // first url("…") value, or "" when there is none.
                            src_img = extractByRegex(html_2, Pattern.quote("url('") + "(.*?)" +
                                    Pattern.quote("')"));

                            if (TextUtils.isEmpty(src_img)) {
                                src_img = extractByRegex(html_2, Pattern.quote(
                                        "url(\"") + "(.*?)" + Pattern.quote("\")"));
                            }

                            title = primary.select("div.content > div.lr > div.title").first();
                            preview = primary.select(
                                    "div.content > div.oneLine.preview").first().text();
                            name = title.text();
                            uri = "https://touch.facebook.com" + url;

                            // Stays null when neither url(...) form was found, which makes
                            // showNotification use the launcher icon.
                            String imageUrl = TextUtils.isEmpty(src_img) ? null : WebThemeInjector.extractUrl(src_img);

                            // The same case-insensitive keyword test as for notifications, applied
                            // to the preview text.
                            if (!keywords.isEmpty()) {
                                for (int i = 0; i < keywords.size(); i++) {
                                    if (preview.toLowerCase().contains(
                                            keywords.get(i).toLowerCase())) {
                                        messageKeywordMatched = true;

                                        break;
                                    }
                                }
                            }


                            // The order here is the keyword check, then the duplicate-preview
                            // check, then the two schedule checks; the notifications task checks
                            // the schedules before the stored text.
                            if (!messageKeywordMatched) {
                                String msgText =
                                        prefs.getString("last_message_text", "");
                                if (preview != null && msgText != null) {
                                    if (!msgText.equals(preview)) {
                                        if (!inBlockedHours(NotificationsJIS.this, "quiet_hours_keywords") &&
                                                !(prefs.getBoolean("block_hours_disable_notifies", false) && inBlockedHours(NotificationsJIS.this, "blocked_hours_keywords"))) {
                                            showNotification(NotificationsJIS.this,
                                                    name,
                                                    preview,
                                                    uri,
                                                    NotificationChannel2.FACEBOOK_MESSAGES,
                                                    imageUrl);

                                            // Stored only after posting, so a preview held back by
                                            // a schedule is still posted once the schedule ends,
                                            // if it is still the newest.
                                            prefs.edit().putString(
                                                    "last_message_text", preview).apply();

                                            int counter = prefs.getInt("badge_counter_messages", 0);
                                            prefs.edit().putInt(
                                                    "badge_counter_messages", counter + 1).apply();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Returns group 1 of the first match, or "" when there is none. The regex must contain at
     * least one capturing group, and it is compiled anew on each call.
     */
    public static String extractByRegex(String text, String regex) {
        String result = "";
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if(matcher.find())
            result = matcher.group(1);

        return result;
    }

    /**
     * Takes the service itself because it reads its prefs field and, for notifications, its
     * requestCode; onHandleWork must already have set prefs. Vibration, light and sound come from
     * the sender's three preference keys, and vibration and light default to on.
     */
    public static void showNotification(NotificationsJIS context, String title_, String text_,
                                         String url_, NotificationChannel2 sender, String imageUrl) {
        String channelLed = sender.ledKey;
        String channelVibration = sender.vibrateKey;
        String channelSound = sender.ringtoneKey;
        // The app package name prefixes the sender's channel id.
        String chId = AppUtils.getAppPackage(context) + sender.channelId;
        String channelNameStr =  context.getString(sender.titleRes);

        // A missing sound preference falls back to the system notification sound setting.
        Uri selectedUri = Uri.parse(
                context.prefs.getString(channelSound,
                        "content://settings/system/notification_sound"));

        if (selectedUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, selectedUri);
            if (ringtone != null) {
                ringtone.getAudioAttributes();
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);


        // From Android O on, vibration and lights belong to the channel, which is created with
        // high importance. For an id that already exists, the system keeps the behaviour set when
        // the channel was first created. Later preference changes therefore reach only the builder
        // values below, which take effect before O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(chId, channelNameStr, importance);

            mChannel.setShowBadge(true);
            mChannel.enableVibration(context.prefs.getBoolean(channelVibration, true));
            mChannel.enableLights(context.prefs.getBoolean(channelLed, true));

            if (context.prefs.getBoolean(channelVibration, true))
                mChannel.setVibrationPattern(new long[]{500 , 500 });

            if (context.prefs.getBoolean(channelLed, true))
                mChannel.setLightColor(Color.BLUE);

            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, chId);

        mBuilder.setContentText(text_);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text_);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setColor(AppUtils.useWhiteAccent(context) ?
                ContextCompat.getColor(context, android.R.color.white) :
                WebThemeInjector.getPrimaryColor(context));
        mBuilder.setTicker(text_);
        mBuilder.setShowWhen(true);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSound(selectedUri);

        // The one-element pattern {0} means a 0 ms wait and no vibration segment, so the device
        // does not vibrate.
        if (context.prefs.getBoolean(channelVibration, true))
            mBuilder.setVibrate(new long[]{500, 500});
        else
            mBuilder.setVibrate(new long[]{0});

        // A null title falls back to the app name.
        if (title_ != null)
            mBuilder.setContentTitle(title_);
        else
            mBuilder.setContentTitle(context.getResources().getString(R.string.maki_name));

        // A blue light, 500 ms on and 2000 ms off, used before O.
        if (context.prefs.getBoolean(channelLed, true))
            mBuilder.setLights(Color.BLUE, 500, 2000);

        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // FACEBOOK_MESSAGES gets its own tap target and the fixed notification id 1, so each new
        // message replaces the last one. Every other sender, including the end-of-schedule notice,
        // opens url_ and uses requestCode as its id.
        switch (sender) {
            case FACEBOOK_MESSAGES:
                Intent intent;
                PendingIntent pi;
                // With "chatheads" on, a tap starts the heads service with the message link.
                // Otherwise it opens the app's messenger screen or the messages list, depending on
                // the stored messenger variant.
                if (context.prefs.getBoolean("chatheads", false)) {
                    intent = new Intent(context, HeadsService.class);
                    intent.putExtra("link", Uri.parse(url_));
                    // The heads service goes to the foreground as it starts, as O and later demand.
                    // FLAG_UPDATE_CURRENT puts the newest message's link in the one pending intent.
                    pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                            : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (AppUtils.getMessengerVariant(context.prefs) == MessengerVariant.MessengerMaki) {
                    intent = new Intent(context, MessengerActivity.class);
                    pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    intent = new Intent(context, SocialsOpenActivity.class);
                    intent.setData(Uri.parse("https://touch.facebook.com/messages"));
                    intent.putExtra("isMessagesList", true);
                    pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.setContentIntent(pi);
                mBuilder.setSmallIcon(R.drawable.messenger);

                // With an image URL, the builder and manager go to the Glide target, and this
                // branch never calls notify itself. Without one, the launcher icon is set and the
                // notification is posted at once.
                if (imageUrl != null) {
                    Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .apply(RequestOptions.circleCropTransform())
                            .into(new MessagesImageTarget(context, mBuilder, notificationManager));
                } else {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher));
                    if (notificationManager != null)
                        notificationManager.notify(1, mBuilder.build());
                }
                break;

            default:
                intent = new Intent(context, SocialsOpenActivity.class);
                intent.setData(Uri.parse(url_));
                intent.putExtra("isNotificationsList", true);
                // Using requestCode keeps this instance's pending intent apart from those of other
                // instances, so each notification opens its own URL.
                pi = PendingIntent.getActivity(context, context.requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pi);
                mBuilder.setSmallIcon(R.drawable.bell);

                if (imageUrl != null) {
                    Glide.with(context)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .load(imageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(new NotificationImageTarget(context, mBuilder, notificationManager));
                } else {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher));
                    if (notificationManager != null)
                        notificationManager.notify(context.requestCode, mBuilder.build());
                }
                break;
        }
    }

    /**
     * Resets per-run state before the service goes away. The keyword list stays: the tasks started
     * by onHandleWork read it when their pages arrive, mostly after this.
     */
    @Override
    public void onDestroy() {
        if (lastSender != null) {
            lastSender = "";
        }
        if (profilePicStyle != null) {
            profilePicStyle = "";
        }
        if (messageKeywordMatched) {
            messageKeywordMatched = false;
        }
        if (notificationKeywordMatched) {
            notificationKeywordMatched = false;
        }
        if (pendingFlag) {
            pendingFlag = false;
        }
        super.onDestroy();
    }
}
