package com.peldevia.makibase.notifications;

import a.e.a.Glide;
import a.e.a.l.u.DiskCacheStrategy;
import a.e.a.p.RequestOptions;
import app.base.common.AppUtils;
import app.common.model.MessengerVariant;
import app.common.model.NotificationChannel2;
import app.base.common.notify.MessagesImageTarget;
import app.base.common.notify.NotificationImageTarget;
import app.browser.support.WebThemeInjector;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import h.g.b.JobIntentService;
import h.g.b.l_2;
import h.g.b.m_2;
import h.g.c.ContextCompat;

import java.io.IOException;
import java.io.StringReader;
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
 * or "block_hours_disable_notifies" suppresses posting.
 */
public class NotificationsJIS extends JobIntentService {

    public static final int JOB_ID = 0;
    public int requestCode;
    public String lastSender;
    public SharedPreferences prefs;
    public String[] profileImageParts;
    public String profilePicStyle;
    public boolean messageKeywordMatched = false;
    public boolean notificationKeywordMatched = false;
    public boolean pendingFlag = false;
    public List<String> keywords;

    /**
     * The request code is the day of month plus the time to the second. For example, the 31st at
     * 23:59:59 gives 31235959, well below the int maximum, and the 5th gives 5xxxxxx because the
     * leading zero is dropped. Each instance gets its own code, used as the notify id and
     * PendingIntent request code for notifications. Earlier ones are therefore kept unless two
     * instances start in the same second.
     */
    public NotificationsJIS() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        requestCode = Integer.parseInt(dateFormat.format(date));
    }

    public class NotificationsTask extends AsyncTask<Void, Void, q.c.h.h_2> {
        public boolean invalidUrl = false;

        public NotificationsTask(MessagesImageTarget imageTarget) {}

        @Override
        protected q.c.h.h_2 doInBackground(Void... unit) {
            final CookieManager cookieManager = CookieManager.getInstance();
            q.c.h.h_2 element = null;

            if (AppUtils.getSessionCache() != null) {
                AppUtils.getSessionCache();
            }

            // Up to three attempts, stopping at the first one that finds an entry
            for (int i = 0; i < 3 && element == null; i++) {
                try {
                    q.c.f.c connection;
                    q.c.h.h_2 tmpElement;

                        connection = (q.c.f.c) j.a.a.a_2
                                .c("https://touch.facebook.com/notifications.php");
                        // getCookie returns the cookies the WebViews hold for this host, or null
                        // if there are none. Sending them fetches the page as the signed-in user.
                        String link_with_Cookies = cookieManager
                                .getCookie("https://touch.facebook.com");
                        ((q.c.f.c.b) connection.a_5).b("https://touch.facebook.com", link_with_Cookies);
                        connection.c(600 * 1000);
                        tmpElement = connection.b().N(
                                "div.aclb > div.touchable-notification > a.touchable");

                    if (tmpElement != null)
                        element = tmpElement;

                } catch (IllegalArgumentException e) {
                    // Only records that an IllegalArgumentException happened. The loop still makes
                    // its remaining attempts.
                    if (!invalidUrl) {
                        invalidUrl = true;
                    }
                } catch (IOException ignore) {
                }
            }
            return element;
        }

        @Override
        protected void onPostExecute(q.c.h.h_2 result) {

            // A null result means all three attempts failed, and nothing is shown.
            if (result != null) {
                try {
                    if (result.O() != null) {
                        String profilePicStyle;

                        // The texts of the time spans are joined with single spaces, then removed
                        // from the entry text together with the "Unread" marker. For example, "Ann
                        // liked your photo. 5 minutes ago Unread" with span "5 minutes ago"
                        // becomes "Ann liked your photo.".
                        ArrayList<q.c.h.h_2> spans = result.M("span.mfss.fcg");
                        StringBuilder _alltimes = new StringBuilder();
                        for (q.c.h.h_2 span : spans) {
                            if (_alltimes.length() != 0)
                                _alltimes.append(" ");

                            _alltimes.append(span.O());
                        }

                        String alltimes = _alltimes.toString();

                        String text = result.O();

                        String notificationText = text.replace(alltimes, "").
                                replace("Unread", "").trim();

                        String url = result.c("href");

                        // Assigned to both the local and the field; the split below reads the
                        // field.
                        profilePicStyle = NotificationsJIS.this.profilePicStyle =
                                result.M("i.img.l.profpic").d("style");

                        if (profilePicStyle != null) {
                            // Splitting on runs of single quotes leaves the URL at index 1. For
                            // example, "background:url('abc') no-repeat" becomes
                            // ["background:url(", "abc", ") no-repeat"].
                            profileImageParts =
                                    NotificationsJIS.this.profilePicStyle.split("('*')");
                        }

                        // A case-insensitive substring match on any keyword blocks the entry. The
                        // flag is a field, and only onDestroy clears it.
                        if (!keywords.isEmpty()) {
                            for (int i = 0; i < keywords.size(); i++) {
                                if (notificationText.toLowerCase().contains(keywords.get(i).toLowerCase())) {
                                    notificationKeywordMatched = true;
                                    break;
                                }
                            }
                        }

                        // An entry without a link opens the notifications list.
                        if (url == null || url.isEmpty())
                            url = "/notifications.php";

                        if (!notificationKeywordMatched &&
                                !prefs.getBoolean("block_hours_disable_notifies", false)) {
                            // Deduplication: the notification is posted only when the text differs
                            // from the stored last text. The stored text and badge counter change
                            // only after posting.
                            String notifText = prefs.getString("last_notification_text", "");

                            if (notifText != null) {
                                if (!notifText.equals(notificationText)) {
                                    NotificationsJIS.showNotification(NotificationsJIS.this,
                                            getString(R.string.maki_name),
                                            notificationText,
                                            "https://touch.facebook.com" + url,
                                            NotificationChannel2.FACEBOOK_NOTIFICATIONS,
                                            AppUtils.decodeUrl(profileImageParts[1]));

                                    // The badge counter grows by one per posted notification.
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

    public class MessagesTask extends AsyncTask<Void, Void, q.c.h.f> {
        public boolean invalidUrl = false;

        public MessagesTask(MessagesImageTarget imageTarget) {}

        /**
         * Makes one fetch of the messages page with the WebView cookies. Returns null on
         * IllegalArgumentException or IOException so the caller can retry.
         */
        public final q.c.h.f fetchMessagesDocument() {
            q.c.f.c connection;
            q.c.h.f doc;
            // A fixed desktop Chrome user agent, independent of the one the WebViews use.
            String userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36";
            try {
                connection = (q.c.f.c) j.a.a.a_2.c(
                        "https://touch.facebook.com/mobile/messages/jewel/content/?spinner_id=u_0_b");

                    j.a.a.a_2.v(userAgent, "User agent must not be null");
                    ((q.c.f.c.b) connection.a_5).f("User-Agent", userAgent);
                    String link_with_Cookies =
                            CookieManager.getInstance().getCookie("https://touch.facebook.com");
                    ((q.c.f.c.b) connection.a_5).b("https://touch.facebook.com", link_with_Cookies);
                    doc = connection.b();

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
        protected q.c.h.f doInBackground(Void... unit) {
            q.c.h.f document = null;

            try {
                if (AppUtils.getSessionCache() != null) {
                    AppUtils.getSessionCache();
                }

                // Up to three attempts, stopping at the first one that returns a page
                for (int i = 0; i < 3 && document == null; i++) {
                    q.c.h.f document2 = fetchMessagesDocument();

                    if (document2 != null)
                        document = document2;
                }
            } catch (Exception ignore) {}
            return document;
        }

        @Override
        @SuppressLint("StringFormatMatches")
        protected void onPostExecute(q.c.h.f result) {
            if (result != null) {
                try {
                    if (result.O() != null) {
                        j.a.a.a_2.s("body");
                        String bodyTag = j.a.a.a_2.r("body");

                        // Captures the shortest text between "html":" and the next },{ .
                        // extractByRegex yields "" when there is no match.
                        String HTML_PATTERN = Pattern.quote("\"html\":\"") + "(.*?)" +
                                Pattern.quote("},{");

                        // substring(9) drops the first nine characters of the selected text.
                        String json = j.a.a.a_2.a(new q.c.j.d.j0(bodyTag), result).e().O().substring(9);
                        String html_2 = extractByRegex(json, HTML_PATTERN);
                        // Cuts after the last >" and re-adds >, dropping the closing quote and
                        // whatever follows. With an empty string, lastIndexOf gives -1, substring
                        // throws, the outer catch swallows it, and nothing is posted.
                        html_2 = html_2.substring(0, html_2.lastIndexOf(">\"")) + ">";

                        q.a.a.b.b.b translator = q.a.a.b.a_2.b;
                        // The writer is presized to twice the input length. An IOException is
                        // rethrown unchecked and ends in the outer catch.
                        StringWriter writer = new StringWriter(html_2.length() * 2);
                        try {
                            translator.b(html_2, writer);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        html_2 = writer.toString();

                        q.c.i.m_2 treeBuilder = new q.c.i.b();
                        // Only the first matching li.item is considered.
                        q.c.h.h_2 content =
                                treeBuilder.d(new StringReader(html_2), "", new q.c.i.g_2(treeBuilder))
                                        .M("ol._7k7.inner > li.item").e();

                        String url, uri, preview, name, src_img;
                        // Empty tokens from the split are dropped so they never count as a class.
                        Set<String> classes = new LinkedHashSet<>(Arrays.asList(
                                q.c.h.h_2.j_3.split(content.c("class").trim())));
                        classes.remove("");

                        // Only items carrying the aclb class lead to a notification.
                        if (classes.contains("aclb")) {
                            q.c.h.h_2 primary = content.M("a.touchable.primary[href]").e(),
                                    title;

                            url = primary.c("href");
                            // Takes the first url('…') value anywhere in the extracted html, or ""
                            // when there is none.
                            src_img = extractByRegex(html_2, Pattern.quote("url('") + "(.*?)" +
                                    Pattern.quote("')"));

                            if (TextUtils.isEmpty(src_img)) {
                                src_img = extractByRegex(html_2, Pattern.quote(
                                        "url('") + "(.*?)" + Pattern.quote("')"));
                            }

                            title = primary.M("div.content > div.lr > div.title").e();
                            preview = primary.M(
                                    "div.content > div.oneLine.preview").e().O();
                            name = title.O();
                            uri = "https://touch.facebook.com" + url;

                            String imageUrl = AppUtils.decodeUrl(src_img);

                            // Same case-insensitive keyword rule as for notifications; the flag is
                            // also cleared only in onDestroy.
                            if (!keywords.isEmpty()) {
                                for (int i = 0; i < keywords.size(); i++) {
                                    if (preview.toLowerCase().contains(
                                            keywords.get(i).toLowerCase())) {
                                        messageKeywordMatched = true;

                                        break;
                                    }
                                }
                            }


                            // Deduplicated against last_message_text. The stored text and badge
                            // counter change only when a notification is actually posted, which
                            // the block-hours preference can prevent.
                            if (!messageKeywordMatched) {
                                String msgText =
                                        prefs.getString("last_message_text", "");
                                if (preview != null && msgText != null) {
                                    if (!msgText.equals(preview)) {
                                        if (!prefs.getBoolean("block_hours_disable_notifies", false)) {
                                            showNotification(NotificationsJIS.this,
                                                    name,
                                                    preview,
                                                    uri,
                                                    NotificationChannel2.FACEBOOK_MESSAGES,
                                                    imageUrl);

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
     * Returns capture group 1 of the first match, or "" when nothing matches. The regex must
     * contain at least one group.
     */
    public static String extractByRegex(String text, String regex) {
        String result = "";
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if(matcher.find())
            result = matcher.group(1);

        return result;
    }

    /**
     * Builds and posts one notification on the sender's channel. With an image URL, posting is
     * left to the image target; otherwise the launcher icon is used and the notification is posted
     * at once.
     */
    public static void showNotification(NotificationsJIS context, String title_, String text_,
                                         String url_, NotificationChannel2 sender, String imageUrl) {
        String channelLed = sender.ledKey;
        String channelVibration = sender.vibrationKey;
        String channelSound = sender.ringtoneKey;
        String chId = AppUtils.getChannelPrefix(context) + sender.channelId;
        String channelNameStr =  context.getString(sender.title);

        // The sound preference holds a URI string; the default is the system notification sound
        // setting.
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


        // The channel is created on every call. Recreating an existing id only updates its name
        // and description, so vibration and light choices take effect only when the channel is
        // first created. The builder settings below cover older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(chId, channelNameStr, importance);

            mChannel.setShowBadge(true);
            mChannel.enableVibration(context.prefs.getBoolean(channelVibration, true));
            mChannel.enableLights(context.prefs.getBoolean(channelLed, true));

            // The pattern is 500 ms off, then 500 ms of vibration.
            if (context.prefs.getBoolean(channelVibration, true))
                mChannel.setVibrationPattern(new long[]{500 , 500 });

            if (context.prefs.getBoolean(channelLed, true))
                mChannel.setLightColor(Color.BLUE);

            notificationManager.createNotificationChannel(mChannel);
        }

        m_2 mBuilder = new m_2(context, chId);

        mBuilder.c(text_);
        l_2 bigTextStyle = new l_2();
        bigTextStyle.b = m_2.b(text_);
        mBuilder.j(bigTextStyle);
        mBuilder.o = AppUtils.isLightIcon(context) ?
                ContextCompat.getColor(context, android.R.color.white) :
                WebThemeInjector.getPrimaryColor(context);
        mBuilder.s.tickerText = m_2.b(text_);
        mBuilder.i = true;
        mBuilder.s.when = System.currentTimeMillis();
        mBuilder.i(selectedUri);

        if (context.prefs.getBoolean(channelVibration, true))
            mBuilder.s.vibrate = new long[]{500, 500};
        else
            mBuilder.s.vibrate = new long[]{0};

        // A null title falls back to the app name.
        if (title_ != null)
            mBuilder.d(title_);
        else
            mBuilder.d(context.getResources().getString(R.string.maki_name));

        if (context.prefs.getBoolean(channelLed, true))
            mBuilder.g(Color.BLUE, 500, 2000);

        mBuilder.e(16, true);
        mBuilder.h = 1;

        // Messages always use notify id 1, so a newer message replaces the older one. Other
        // senders use the instance requestCode.
        switch (sender) {
            case FACEBOOK_MESSAGES:
                Intent intent;
                PendingIntent pi;
                // With chat heads on, the link opens in HeadsService. Otherwise the built-in
                // messenger activity or the messages list in SocialsOpenActivity is opened,
                // depending on the variant.
                if (context.prefs.getBoolean("chatheads", false)) {
                    intent = new Intent(context, HeadsService.class);
                    intent.putExtra("link", Uri.parse(url_));
                    pi = PendingIntent.getService(context, 0, intent, 0);
                } else if (AppUtils.getMessengerVariant(context.prefs) == MessengerVariant.MessengerMaki) {
                    intent = new Intent(context, MessengerActivity.class);
                    pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    intent = new Intent(context, SocialsOpenActivity.class);
                    intent.setData(Uri.parse("https://touch.facebook.com/messages"));
                    intent.putExtra("isMessagesList", true);
                    pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                mBuilder.f = pi;
                mBuilder.s.icon = R.drawable.messenger;

                if (imageUrl != null) {
                    Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.a_5)
                            .o(true)
                            .apply(RequestOptions.t())
                            .into(new MessagesImageTarget(context, mBuilder, notificationManager));
                } else {
                    mBuilder.f(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher));
                    if (notificationManager != null)
                        notificationManager.notify(1, mBuilder.a());
                }
                break;

            default:
                intent = new Intent(context, SocialsOpenActivity.class);
                intent.setData(Uri.parse(url_));
                intent.putExtra("isNotificationsList", true);
                pi = PendingIntent.getActivity(context, context.requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.f = pi;
                mBuilder.s.icon = R.drawable.bell;

                if (imageUrl != null) {
                    Glide.with(context)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.a_5)
                            .o(true)
                            .load(imageUrl)
                            .apply(RequestOptions.t())
                            .into(new NotificationImageTarget(context, mBuilder, notificationManager));
                } else {
                    mBuilder.f(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher));
                    if (notificationManager != null)
                        notificationManager.notify(context.requestCode, mBuilder.a());
                }
                break;
        }
    }

    /**
     * Resets per-run state and empties the keyword list before the service goes away.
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
        if (keywords != null) {
            keywords.clear();
        }
        super.onDestroy();
    }
}
