/*
 * Robolectric tests for the notification jobs. Scheduling is checked through the boot and app
 * broadcasts and through activity resumes, by reading JobScheduler's pending jobs. A poll is run
 * by poll: the AsyncTask executor is swapped for a list, so onHandleWork only queues its fetches,
 * and the test then hands pages it built with Jsoup straight to each task's onPostExecute. Posted
 * notifications are read back from the NotificationManager shadow. The default preferences and the
 * fetches list carry over between the polls of one test, so earlier polls shape later ones through
 * seen entries, counters and settings.
 */
package com.peldevia.makibase.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;
import com.peldevia.makibase.activitiesweb.socials.TwitterActivity;
import com.peldevia.makibase.heads.HeadsService;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.browser.support.WebDataStore;
import app.model.BlockedHours;

/**
 * The notification jobs: scheduling (Receiver, NotificationsJS), the poll (NotificationsJIS) and
 * the posted notifications. touch.facebook.com is a fixed host: the fetch tasks are started but not
 * run, and their parse steps get pages the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final JobScheduler scheduler = context.getSystemService(JobScheduler.class);
    private final NotificationManager nm = context.getSystemService(NotificationManager.class);
    /**
     * Each Runnable a poll hands to the AsyncTask executor is collected here and never run, so its
     * size counts the fetches started.
     */
    private final List<Runnable> fetches = new ArrayList<>();

    @Test
    public void bootSettingsAndScreensScheduleThePersistedJobWhichHandsOnThePoll() {
        // The interval in milliseconds, stored as a string. It becomes the job's minimum latency
        // and its JobSyncTime extra.
        prefs.edit().putString("notif_interval", "60000").commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver, which is delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(NotificationsJS.class.getName(), job.getService().getClassName());
        assertEquals(60000, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());

        // The job runs: the poll goes to NotificationsJIS (work 2) and job 1 comes again, persisted.
        NotificationsJS js = Robolectric.buildService(NotificationsJS.class).create().get();
        // false from onStartJob tells the scheduler no work is still running. The job's own extras
        // are passed back in, so it can reschedule with the same interval.
        assertFalse(js.onStartJob(new JobParameters(null, null, 1, job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        assertEquals(NotificationsJIS.class.getName(), scheduler.getPendingJob(2).getService().getClassName());
        assertEquals(60000, scheduler.getPendingJob(1).getExtras().getInt("JobSyncTime"));
        assertTrue(scheduler.getPendingJob(1).isPersisted());

        // The main screen and the network screens schedule it again as they resume.
        scheduler.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(scheduler.getPendingJob(1).isPersisted());
        scheduler.cancelAll();
        Robolectric.buildActivity(TwitterActivity.class).setup();
        assertTrue(scheduler.getPendingJob(1).isPersisted());

        // With notifications off, the app's own receiver broadcast cancels every pending job.
        prefs.edit().putBoolean("notif", false).commit();
        context.sendBroadcast(new Intent("com.maki.receiver").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void pollPostsTheNewestEntriesUnlessBlacklistedSeenOrBlocked() {
        // The keyword is stored as "Spoiler". The test expects "spoiler inside" and "a SPOILER"
        // both to match it, so matching ignores case.
        WebDataStore.saveTitles(new ArrayList<>(Arrays.asList("Spoiler")), context,
                "blacklist_notifications_keywords");
        String ann = entry("/story.php?id=1", "Ann liked your photo."),
                bob = entry("/story.php?id=2", "Bob wrote: spoiler inside");
        String hello = message("1", "Ann", "hello"), spoiler = message("2", "Bob", "a SPOILER");

        // Only the first entry of each page counts as the newest. Here those are Bob's and the
        // spoiler message, both blacklisted, so nothing is posted, while two fetches were still
        // started.
        poll(page(bob, ann), jewel(spoiler, hello));
        assertEquals(2, fetches.size());
        assertEquals(new HashSet<>(), postedTexts());

        // With the order swapped, the newest entries are Ann's and "hello", and both are posted.
        poll(page(ann, bob), jewel(hello, spoiler));
        assertEquals(new HashSet<>(Arrays.asList("Ann liked your photo.", "hello")), postedTexts());

        nm.cancelAll();
        // The same newest entries again post nothing, so an entry already posted is not posted a
        // second time.
        poll(page(ann, bob), jewel(hello, spoiler));
        assertEquals(new HashSet<>(), postedTexts());

        // The flag alone does not block Cy's entry. Only once an all-day schedule from 0000 to
        // 2359 is also stored are Di's entries held back.
        prefs.edit().putBoolean("block_hours_disable_notifies", true).commit();
        poll(page(entry("/story.php?id=3", "Cy commented.")), null);
        assertEquals(new HashSet<>(Arrays.asList("Cy commented.")), postedTexts());
        nm.cancelAll();
        prefs.edit().putString("blocked_hours_keywords",
                "[{\"name\":\"all day\",\"startTime\":\"0000\",\"endTime\":\"2359\"}]").commit();
        poll(page(entry("/story.php?id=4", "Di commented.")), jewel(message("4", "Di", "hi")));
        assertEquals(new HashSet<>(), postedTexts());

        prefs.edit().putBoolean("facebook_notificationss", false).putBoolean("facebook_messages", false).commit();
        poll(null, null);
        // Five earlier polls started two fetches each, 5 × 2 = 10. With both sources switched off,
        // this poll starts none.
        assertEquals(10, fetches.size());
    }

    @Test
    public void quietHoursSilenceThePollOnlyWhileTheyLast() {
        // The quiet window runs from one hour to two hours ahead, so the present time lies outside
        // it and the poll still posts.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // Formats the time as HHmm, for example 14:05 as "1405", the same form as "0000" and
        // "2359".
        String start = String.format("%02d%02d", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        later.add(Calendar.HOUR_OF_DAY, 1);
        quietHours(start, String.format("%02d%02d", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)));
        poll(page(entry("/story.php?id=1", "Ann liked your photo.")), jewel(message("1", "Ann", "hello")));
        assertEquals(new HashSet<>(Arrays.asList("Ann liked your photo.", "hello")), postedTexts());

        nm.cancelAll();
        quietHours("0000", "2359");
        poll(page(entry("/story.php?id=2", "Bob commented.")), jewel(message("2", "Bob", "hey")));
        assertEquals(new HashSet<>(), postedTexts());
    }

    /** One quiet-hours schedule, stored as QuietHoursActivity stores it. */
    private void quietHours(String start, String end) {
        WebDataStore.saveSchedules(new ArrayList<>(Arrays.asList(new BlockedHours("quiet", start, end))),
                context, "quiet_hours_keywords");
    }

    @Test
    public void notificationsPostOnTheirChannelsAndOpenTheirLinks() throws InterruptedException {
        Glide.get(context).getRegistry().prepend(String.class, Bitmap.class, new AvatarLoader());
        // Vibration off, so the Facebook channel is checked not to vibrate. Chat heads on, so the
        // message opens HeadsService.
        prefs.edit().putBoolean("vibrate_notif", false).putBoolean("chatheads", true).commit();
        String picture = "<i class=\"img l profpic\" style=\"background:url('https://avatar.test/ann')\"></i>";
        // The messages jewel may quote the picture URL either way.
        String quoted = "<i class=\"img profpic\" style='background:url(\"https://avatar.test/ann\")'></i>";
        // Both pages carry an avatar picture for the AvatarLoader, in the two quoting styles.
        NotificationsJIS jis = poll(page(entry("/story.php?id=1", picture + "Ann liked your photo.")),
                jewel(message("1", "Ann", quoted + "hello")));
        // Polls for up to 200 rounds of 20 ms, running the main looper each round, until two
        // notifications are posted.
        for (int i = 0; i < 200 && shadowOf(nm).size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The Facebook notification is posted under the service's requestCode, and the message
        // notification under id 1.
        Notification facebook = shadowOf(nm).getNotification(jis.requestCode);
        assertEquals(context.getPackageName() + ".notif.facebook", facebook.getChannelId());
        assertFalse(nm.getNotificationChannel(facebook.getChannelId()).shouldVibrate());
        assertEquals(context.getString(R.string.maki_name), facebook.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann liked your photo.", facebook.extras.getString(Notification.EXTRA_TEXT));
        // The icon comes from the AvatarLoader's 6x4 picture, but it is 4 wide here, not 6.
        assertEquals(4, facebook.getLargeIcon().getBitmap().getWidth());
        Intent open = shadowOf(facebook.contentIntent).getSavedIntent();
        assertEquals(SocialsOpenActivity.class.getName(), open.getComponent().getClassName());
        // The relative href /story.php?id=1 is resolved against touch.facebook.com.
        assertEquals("https://touch.facebook.com/story.php?id=1", open.getDataString());
        assertTrue(open.getBooleanExtra("isNotificationsList", false));

        Notification message = shadowOf(nm).getNotification(1);
        assertEquals(context.getPackageName() + ".notif.messages", message.getChannelId());
        assertEquals("Ann", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, message.getLargeIcon().getBitmap().getWidth());
        // The messages channel keeps a {500, 500} vibration pattern even though vibrate_notif is
        // off.
        assertArrayEquals(new long[]{500, 500}, nm.getNotificationChannel(message.getChannelId()).getVibrationPattern());
        Intent head = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(HeadsService.class.getName(), head.getComponent().getClassName());
        assertEquals(Uri.parse("https://touch.facebook.com/messages/read/?tid=1"), head.getParcelableExtra("link"));
        // A newer message hands on its own conversation.
        poll(null, jewel(message("2", "Bob", "hey")));
        head = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Uri.parse("https://touch.facebook.com/messages/read/?tid=2"), head.getParcelableExtra("link"));

        // With chat heads off, a message opens MessengerActivity. With the chooser set to
        // facebook_messages, it opens the messages list in SocialsOpenActivity instead.
        prefs.edit().putBoolean("chatheads", false).commit();
        poll(null, jewel(message("3", "Cy", "yo")));
        open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MessengerActivity.class.getName(), open.getComponent().getClassName());
        prefs.edit().putString("messenger_chooser", "facebook_messages").commit();
        poll(null, jewel(message("4", "Di", "hm")));
        open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(SocialsOpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/messages", open.getDataString());
        assertTrue(open.getBooleanExtra("isMessagesList", false));

        // One Facebook notification was posted, and four messages (hello, hey, yo, hm), so the
        // counters read 1 and 4.
        assertEquals(1, prefs.getInt("badge_counter_item", 0));
        assertEquals(4, prefs.getInt("badge_counter_messages", 0));
    }

    /**
     * One poll as the system runs it: the service handles the work and is destroyed as the work
     * returns; the started fetches answer later with the given pages (null: nothing found).
     */
    private NotificationsJIS poll(Document notifications, Document messages) {
        // Routes every AsyncTask execution into fetches, so no real network task runs.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ServiceController<NotificationsJIS> controller = Robolectric.buildService(NotificationsJIS.class).create();
        NotificationsJIS jis = controller.get();
        jis.onHandleWork(new Intent());
        // Destroying before the results arrive matches the order the system uses. The tasks must
        // still post afterwards.
        controller.destroy();
        // The notifications task selects the newest entry of its page as below.
        jis.new NotificationsTask().onPostExecute(notifications == null ? null
                : notifications.selectFirst("div.aclb > div.touchable-notification > a.touchable"));
        jis.new MessagesTask().onPostExecute(messages);
        return jis;
    }

    private Set<String> postedTexts() {
        // A set, so the assertions ignore order and repeated texts.
        Set<String> texts = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private static String entry(String href, String text) {
        // The entry ends with a time span and "Unread". The tests expect the posted text without
        // them, e.g. "Ann liked your photo.".
        return "<div class=\"aclb\"><div class=\"touchable-notification\"><a class=\"touchable\" href=\""
                + href + "\">" + text + " <span class=\"mfss fcg\">5 minutes ago</span> Unread</a></div></div>";
    }

    private static Document page(String... entries) {
        return Jsoup.parse("<html><body>" + String.join("", entries) + "</body></html>");
    }

    private static String message(String thread, String name, String preview) {
        // A thread link, a title holding the sender name, and a one-line preview that becomes the
        // notification text.
        return "<li class=\"item aclb\"><a class=\"touchable primary\" href=\"/messages/read/?tid=" + thread
                + "\"><div class=\"content\"><div class=\"lr\"><div class=\"title\">" + name
                + "</div></div><div class=\"oneLine preview\">" + preview + "</div></div></a></li>";
    }

    /** The messages jewel answers JSON behind a 9-character guard, its html a JSON string. */
    private static Document jewel(String... items) {
        String html = ("<ol class=\"_7k7 inner\">" + String.join("", items) + "</ol>")
                .replace("\"", "\\\"").replace("<", "\\u003C");
        return Jsoup.parse("<html><body>for (;;);{\"payload\":{\"actions\":[{\"cmd\":\"replace\",\"html\":\""
                + html + "\"},{\"cmd\":\"script\"}]}}</body></html>");
    }

    /** Serves a 6x4 picture for the avatar URLs of the pages, so no load leaves the machine. */
    private static class AvatarLoader implements ModelLoader<String, Bitmap>, ModelLoaderFactory<String, Bitmap> {
        @Override
        public LoadData<Bitmap> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(model), new DataFetcher<Bitmap>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
                    callback.onDataReady(Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
                }

                @Override public void cleanup() {}
                @Override public void cancel() {}
                @NonNull @Override public Class<Bitmap> getDataClass() { return Bitmap.class; }
                @NonNull @Override public DataSource getDataSource() { return DataSource.LOCAL; }
            });
        }

        /**
         * Accepts only avatar.test URLs. Any other string model falls through to Glide's own
         * loaders.
         */
        @Override public boolean handles(@NonNull String model) { return model.startsWith("https://avatar.test/"); }
        /**
         * The same instance serves as both factory and loader.
         */
        @NonNull @Override public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory f) { return this; }
        @Override public void teardown() {}
    }
}
