/*
 * Exercises MainActivity under Robolectric with the network reported offline and Picasso's
 * provider registered. The tests cover tab loading, badges and back handling, the tab layout for
 * each messenger choice, and search through a Volley queue answered from a page built in the test.
 * They also cover network switching from the toolbar, the page-actions sheet, the More tab, and
 * the feed's keyword scripts. Helpers read what a tab's WebView loaded or evaluated, take the next
 * started intent, and tap sheet or list items as a user would. After each test the search queue is
 * stopped and the static holders that keep it are cleared.
 */
package com.peldevia.makibase.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.maki.R;
import com.squareup.picasso.PicassoProvider;
import com.peldevia.makibase.activitiesweb.MakiBrowser;
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;
import com.peldevia.makibase.activitiesweb.TemplateActivity;
import com.peldevia.makibase.activitiesweb.socials.TwitterActivity;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.browser.support.RequestQueueHolder;
import app.browser.support.SearchOverlay;
import app.browser.support.WebDataStore;
import app.common.model.BookmarkItem;
import app.ui.more.MessagesFragment;
import app.ui.more.MoreFragment;
import app.ui.more.ProfileLoader;
import app.ui.more.ProfileMenuTarget;
import app.ui.more.WebFragment;

/** The main screen's jobs, each from the screen as LaunchActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void offline() {
        // Offline: the More tab would otherwise fetch the profile page from the network
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // As the system installs the manifest's provider, through which Picasso gets its context
        Robolectric.setupContentProvider(PicassoProvider.class, "com.peldevia.maki.com.squareup.picasso");
    }

    @After
    public void dropQueue() {
        // The search keeps its queue in static fields, so stopping and nulling them keeps one
        // test's queue and its worker threads out of the next test.
        if (WebDataStore.currentQueue != null) WebDataStore.currentQueue.requestQueue.stop();
        RequestQueueHolder.instance = null;
        WebDataStore.currentQueue = null;
    }

    private MainActivity start() {
        // Each call builds a separate screen from a fresh explicit intent; screens within one test
        // share the same preferences.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The page a tab asked for (scripts it runs are no pages). */
    private static String loaded(WebFragment fragment) {
        // Loads of javascript: addresses are scripts run on the page, so they count as no page;
        // null also means the tab has loaded nothing yet.
        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        return url == null || url.startsWith("javascript:") ? null : url;
    }

    private static String script(WebFragment fragment) {
        // The shadow keeps only the last evaluated script, so a later evaluation hides an earlier
        // one.
        return shadowOf(fragment.webView).getLastEvaluatedJavascript();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // and null when none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the item of a bottom sheet menu, as the user does. */
    private static void pick(MenuSheetView sheet, int id) {
        // The list is the sheet's last child. Items are found by menu id rather than position, so
        // callers do not depend on the menu's order.
        AbsListView list = (AbsListView) sheet.getChildAt(sheet.getChildCount() - 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(null, i, id);
                return;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** Taps row position of a list, as the user does. */
    private static void tap(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The row is created and bound by hand, outside any layout, so it holds the adapter's data
        // for position; the click listener sits either on the row itself or on its first child.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View row = holder.itemView.hasOnClickListeners() ? holder.itemView
                : ((android.view.ViewGroup) holder.itemView).getChildAt(0);
        assertTrue(row.performClick());
    }

    @Test
    public void tabsLoadWhenShownShowBadgesAndReselectReloads() {
        // The badge counts are stored before start, so the screen finds them when it builds its
        // tabs.
        prefs.edit().putInt("badge_counter_item", 3).putInt("badge_counter_messages", 2).commit();
        MainActivity activity = start();
        // The intro opens on the first start only
        assertEquals(IntroActivity.class.getName(), next(activity).getComponent().getClassName());
        assertNull(next(start()));

        // Built-in messenger (the default): five pages, the messages page is the messenger
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertNotNull(activity.messengerFragment);
        // With the built-in messenger there are five tabs and notifications sit at index 3; only
        // the feed loads at start, and the other tabs load when first shown.
        assertEquals(3, activity.notificationsTabIndex);
        assertEquals("https://touch.facebook.com/home.php?sk=h_nor&refid=8", loaded(activity.newsFeedFragment));
        assertNull(loaded(activity.friendsFragment));
        assertNull(loaded(activity.notificationsFragment));

        // The feed's page loads a resource: the counts show on their tabs
        WebView feed = activity.newsFeedFragment.webView;
        // A resource load on the feed triggers the badge update: 3 notifications on tab 3 and 2
        // messages on tab 2.
        shadowOf(feed).getWebViewClient().onLoadResource(feed, "https://touch.facebook.com/a.js");
        assertEquals(3, tabs.getTabAt(3).getBadge().getNumber());
        assertEquals(2, tabs.getTabAt(2).getBadge().getNumber());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals("https://touch.facebook.com/friends/center/requests/", loaded(activity.friendsFragment));

        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        assertEquals("https://touch.facebook.com/notifications.php", loaded(activity.notificationsFragment));
        // Showing the notifications tab removes its badge and resets the stored count to 0; the
        // default of -1 makes a missing key fail.
        assertNull(tabs.getTabAt(3).getBadge());
        assertEquals(0, prefs.getInt("badge_counter_item", -1));
        // Mark read runs r.js on the page
        activity.notificationsFragment.getView().findViewById(R.id.topLayout).performClick();
        assertTrue(script(activity.notificationsFragment).contains(app.common.AppUtils.readAsset(context, "r.js")));

        // Reselecting reloads the tab's page
        activity.notificationsFragment.webView.loadUrl("https://touch.facebook.com/other");
        tabs.getTabAt(3).select();
        assertEquals("https://touch.facebook.com/notifications.php", loaded(activity.notificationsFragment));

        // Back acts in the tab first (a scrolled page goes to its top), then returns to the feed
        activity.notificationsFragment.scrollY = 20;
        activity.onBackPressed();
        assertEquals("window.scrollTo(0,0);", script(activity.notificationsFragment));
        assertEquals(3, activity.viewPager.getCurrentItem());
        activity.notificationsFragment.scrollY = 0;
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void withoutTheBuiltInMessengerTheTabsFollowTheChoice() {
        // facebook_messages keeps five tabs, with a web messages page in place of the built-in
        // messenger.
        prefs.edit().putString("messenger_chooser", "facebook_messages").commit();
        MainActivity messages = start();
        assertEquals(5, ((TabLayout) messages.findViewById(R.id.tabs)).getTabCount());
        assertTrue(messages.messagesFragment instanceof MessagesFragment);
        assertNull(messages.messengerFragment);

        // An outside messenger app: four pages, tab 2 is notifications and gets no messages badge
        prefs.edit().putString("messenger_chooser", "messenger_main").putInt("badge_counter_item", 4)
                .putInt("badge_counter_messages", 2).commit();
        // With an outside messenger app the messages tab drops out, so notifications move to index
        // 2 and show the stored count of 4 there.
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(2, activity.notificationsTabIndex);
        WebView feed = activity.newsFeedFragment.webView;
        shadowOf(feed).getWebViewClient().onLoadResource(feed, "https://touch.facebook.com/a.js");
        assertEquals(4, tabs.getTabAt(2).getBadge().getNumber());
    }

    /** The page arrives on the main thread through the request's own listener. */
    private static void awaitResults(SearchOverlay search) throws InterruptedException {
        // One second of looper time first lets any query posted with a delay start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Up to 250 rounds of 20 ms, about 5 seconds, while Volley's threads answer; each round
        // runs the main looper so the response listener can add the items.
        for (int i = 0; i < 250 && search.items.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void searchFetchesWithTheFilterShowsFiveAndKeepsThreeQueries() throws Exception {
        // The program makes its own Volley queue on the first query. The shared holder it sends
        // its requests to gets a network that answers with a page made here: the host is a fixed one.
        StringBuilder page = new StringBuilder("<div id='root'>");
        // Seven results are built but only five are shown; result 2 is a relative path with an
        // HTML-escaped ampersand.
        for (int i = 1; i <= 7; i++) {
            // the site gives some links as paths
            page.append("<a class='touchable primary' href='").append(i == 2 ? "/profile.php?id=100013&amp;refid=46" : "https://touch.facebook.com/page" + i)
                    .append("'><div class='content'><div class='title'>Page ").append(i).append("</div></div></a>");
        }
        // A one-element array, so the network lambda reads a body the test replaces later.
        byte[][] body = {page.append("</div>").toString().getBytes("UTF-8")};
        List<String> asked = new CopyOnWriteArrayList<>();
        // NoCache plus a network lambda that records each URL asked for and answers any request
        // with body[0]; CopyOnWriteArrayList because the lambda runs on Volley's threads while the
        // test reads the list on its own thread.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            asked.add(request.getUrl());
            return new NetworkResponse(body[0]);
        });
        queue.start();
        // The holder is replaced with one that returns this queue, so the program's requests reach
        // the test's network.
        RequestQueueHolder.instance = new RequestQueueHolder(context) {
            @Override public RequestQueue getRequestQueue() {
                return queue;
            }
        };

        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.maki_search));
        SearchOverlay search = activity.searchHelper;
        assertTrue(search.isOpen());

        // The pages filter switches the search to the pages list, as the single recorded address
        // below shows.
        activity.findViewById(R.id.filter_pages_check).performClick();
        search.searchView.setQuery("maki", false);
        awaitResults(search);
        assertEquals(Arrays.asList("https://mbasic.facebook.com/search/pages/?q=maki"), asked);
        assertEquals(5, search.items.size());
        assertEquals("Page 1", search.items.get(0).title);

        // Picking a result opens it, a path on the site
        tap(search.resultsList, 1);
        // Row 1 is the path result. Its &amp; arrives unescaped as & and passes as-is in LINK, and
        // TemplateActivity prefixes the site's base address when it loads it.
        Intent result = next(activity);
        assertEquals(TemplateActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("/profile.php?id=100013&refid=46", result.getStringExtra("LINK"));
        TemplateActivity opened = Robolectric.buildActivity(TemplateActivity.class, result).setup().get();
        assertEquals("https://touch.facebook.com/profile.php?id=100013&refid=46", shadowOf(opened.getWebView()).getLastLoadedUrl());

        // A query with "&" and spaces is fetched whole; a link with no content block, or with its
        // text right in the link, still gives a result
        body[0] = ("<div id='root'><a class='touchable primary' href='/p0'></a><table role='presentation'><tr><td>"
                + "<a href='/p1'>Plain Name</a></td></tr></table></div>").getBytes("UTF-8");
        // Cleared so that only the second query's request is checked.
        asked.clear();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.maki_search));
        search.searchView.setQuery("tom & jerry", false);
        awaitResults(search);
        // The query is percent-encoded whole, spaces as %20 and & as %26, so it stays a single
        // parameter.
        assertEquals(Arrays.asList("https://mbasic.facebook.com/search/pages/?q=tom%20%26%20jerry"), asked);
        // Two results come from the new body: a link with no content block, and a table link whose
        // own text becomes the title.
        assertEquals(2, search.items.size());
        assertEquals("Plain Name", search.items.get(1).title);
        // See more, and submitting, search for the whole query
        activity.findViewById(R.id.search_more).performClick();
        assertEquals("https://touch.facebook.com/search/top/?q=tom%20%26%20jerry", next(activity).getStringExtra("LINK"));
        search.searchView.setQuery("tom & jerry", true);
        // Submitting uses the same top-search address with a content_filter ref added.
        assertEquals("https://touch.facebook.com/search/top/?q=tom%20%26%20jerry&ref=content_filter", next(activity).getStringExtra("LINK"));

        // An empty query asks for nothing
        asked.clear();
        search.searchView.setQuery("", false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A short real wait gives any request time to reach the network lambda before asked is
        // checked to be empty.
        Thread.sleep(100);
        assertTrue(asked.isEmpty());
        // The queue is stopped; the submits below are checked only for the queries they store.
        queue.stop();

        // Four queries are submitted in order; the stored list keeps the three newest and drops
        // "one".
        for (String query : new String[]{"one", "two", "three", "four"}) {
            search.searchView.setQuery(query, true);
        }
        List<String> kept = new ArrayList<>();
        for (BookmarkItem item : WebDataStore.loadBookmarks(activity, "maki_suggestions")) kept.add(item.title);
        assertEquals(Arrays.asList("two", "three", "four"), kept);
    }

    @Test
    public void theToolbarSwitchesNetworkAndTheMainScreenClosesOnReturn() {
        MainActivity activity = start();
        // Takes the intro intent off the list, so later next() calls see only what this test
        // starts.
        next(activity);
        activity.findViewById(R.id.toolbar).performClick();
        // Tapping the toolbar opens the network sheet, in which the current network's item is
        // hidden.
        assertTrue(activity.bottomSheet.isSheetShowing());
        assertFalse(activity.socialMediaSheet.getMenu().findItem(R.id.facebook).isVisible());

        pick(activity.socialMediaSheet, R.id.twitter);
        ShadowActivity.IntentForResult twitter = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TwitterActivity.class.getName(), twitter.intent.getComponent().getClassName());
        assertFalse(activity.bottomSheet.isSheetShowing());
        assertFalse(activity.isFinishing());
        // A canceled result from the network screen finishes the main screen.
        shadowOf(activity).receiveResult(twitter.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageActionsOpenSaveShareAndPinTheShownPage() {
        MainActivity activity = start();
        next(activity);
        WebView feed = activity.newsFeedFragment.webView;
        String url = "https://touch.facebook.com/home.php?sk=h_chr";
        // doUpdateVisitedHistory makes this address the shown page, which the actions below use.
        shadowOf(feed).getWebViewClient().doUpdateVisitedHistory(feed, url, false);
        String title = activity.getString(R.string.maki_name);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.maki_flow));
        pick(activity.settingsSheet, R.id.open_in);
        Intent browser = next(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());

        pick(activity.settingsSheet, R.id.favorites);
        BookmarkItem saved = WebDataStore.loadBookmarks(activity, "simple_pins").get(0);
        assertEquals(title, saved.title);
        assertEquals(url, saved.url);

        pick(activity.settingsSheet, R.id.share);
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the program's name, a space, then the address.
        assertEquals(title + " " + url, share.getStringExtra(Intent.EXTRA_TEXT));

        // A cleared name pins nothing
        pick(activity.settingsSheet, R.id.shortcut);
        ShadowLooper.idleMainLooper();
        // The name dialog lives in a DialogFragment tagged "shortcut"; with the name cleared, OK
        // pins nothing.
        AlertDialog unnamed = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shortcut")).getDialog();
        ((EditText) unnamed.findViewById(R.id.shortcut_name_edittext)).setText("");
        unnamed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());

        pick(activity.settingsSheet, R.id.shortcut);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shortcut");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The pinned shortcut opens SocialsOpenActivity with the page as its data.
        Intent opens = pinned.get(0).getIntent();
        assertEquals(SocialsOpenActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(url, opens.getDataString());
    }

    private MoreFragment more(MainActivity activity) {
        // The More tab is found among the attached fragments by type rather than by position.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreFragment) return (MoreFragment) fragment;
        }
        throw new AssertionError("no More tab");
    }

    @Test
    public void theMoreTabShowsTheProfileAndOpensItsItems() {
        MainActivity activity = start();
        next(activity);
        View view = more(activity).getView();

        // ProfileLoader.parse reads a page built here and ProfileMenuTarget shows it, with no
        // network involved; the name comes from the title element.
        new ProfileMenuTarget(view).onNext(ProfileLoader.parse(Jsoup.parse("<html><head><title>Jane Roe</title></head><body>"
                + "<div class='profile_cover_photo_container'><div><a><img src='https://scontent.example/cover.jpg'></a></div></div>"
                + "<img alt='Jane Roe, profile picture' src='https://scontent.example/me.jpg'></body></html>")));
        assertEquals("Jane Roe", ((TextView) view.findViewById(R.id.profile_name_menu)).getText().toString());
        // A profile with no cover still shows its name
        new ProfileMenuTarget(view).onNext(ProfileLoader.parse(Jsoup.parse("<title>John Doe</title><img alt='John Doe, profile picture' src='https://scontent.example/jd.jpg'>")));
        assertEquals("John Doe", ((TextView) view.findViewById(R.id.profile_name_menu)).getText().toString());

        // maki_plus true = not bought: the Plus item comes first and opens the Plus screen
        RecyclerView bookmarks = view.findViewById(R.id.recycler_view_more);
        // 17 items while Plus is unpaid; once maki_plus is false, a new screen shows 16, one
        // fewer.
        assertEquals(17, bookmarks.getAdapter().getItemCount());
        tap(bookmarks, 0);
        // The Plus screen is opened by an action, the package name followed by .PlusActivity, not
        // by class.
        assertEquals(activity.getPackageName() + ".PlusActivity", next(activity).getAction());
        tap(bookmarks, 1);
        assertEquals("https://touch.facebook.com/watch", next(activity).getStringExtra("LINK"));

        // In order, the second list opens favorites with the simple_pins key, the browser as
        // profile changer, settings, and a dialog.
        RecyclerView items = view.findViewById(R.id.recyclerViewProperty);
        tap(items, 0);
        Intent favorites = next(activity);
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        assertEquals("simple_pins", favorites.getStringExtra("preferenceKey"));
        tap(items, 1);
        Intent profiles = next(activity);
        assertEquals(MakiBrowser.class.getName(), profiles.getComponent().getClassName());
        assertTrue(profiles.getBooleanExtra("isProfileChanger", false));
        tap(items, 2);
        assertEquals(SettingsHomeActivity.class.getName(), next(activity).getComponent().getClassName());
        tap(items, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        prefs.edit().putBoolean("maki_plus", false).commit();
        assertEquals(16, ((RecyclerView) more(start()).getView().findViewById(R.id.recycler_view_more)).getAdapter().getItemCount());
    }

    @Test
    public void theFeedHidesBlockedPostsMarksHighlightedOnesAndOffersARestart() {
        // Saved before start, so the feed's first resource load injects the blocking script with
        // the keyword lower-cased.
        WebDataStore.saveTitles(new ArrayList<>(Arrays.asList("Spoiler")), context, "post_blocked_keywords");
        MainActivity activity = start();
        next(activity);
        WebFragment home = activity.newsFeedFragment;
        WebView feed = home.webView;
        shadowOf(feed).getWebViewClient().onLoadResource(feed, "https://touch.facebook.com/a.js");
        assertTrue(script(home).contains("var keywords = ['spoiler'];"));
        assertTrue(script(home).contains("style.display = 'none'"));

        WebDataStore.saveTitles(new ArrayList<>(Arrays.asList("Maki")), context, "post_highlighted_keywords");
        // A second resource load picks up the highlight keywords saved in the meantime, kept in
        // their case, along with the highlighted-post label.
        shadowOf(feed).getWebViewClient().onLoadResource(feed, "https://touch.facebook.com/b.js");
        assertTrue(script(home).contains("var keywords = ['Maki'];"));
        assertTrue(script(home).contains(activity.getString(R.string.highlighted_post)));

        // A photo of a multi-photo post opens as its set page
        shadowOf(feed).getWebViewClient().doUpdateVisitedHistory(feed, "https://touch.facebook.com/photos/pcb.55/?photo_id=77", false);
        // A photo address within a set is rewritten to the photo page with fbid and set parameters
        // and opened in TemplateActivity.
        Intent photo = next(activity);
        assertEquals(TemplateActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/photo.php?fbid=77&set=pcb.55", photo.getStringExtra("LINK"));

        // A load error on the site's root hides the feed and shows a snackbar whose action
        // restarts the program at LaunchActivity.
        shadowOf(feed).getWebViewClient().onReceivedError(feed, -2, "offline", "https://touch.facebook.com/");
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, feed.getVisibility());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent restart = next(activity);
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
    }
}
