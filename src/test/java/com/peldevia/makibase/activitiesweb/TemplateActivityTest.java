/*
 * Starts TemplateActivity with the LINK, loadingType and QUICKVIEW extras and checks what it loads
 * and shows. The first test builds the screen in stages. It runs create only, so page callbacks
 * arrive before any options menu exists, and then the rest of the lifecycle, after which menu
 * items, the search view and the bottom sheet can be used. maki_overflow is clicked again before
 * every tapSheetItem call, so a sheet is shown for it to find. The other tests check that a photo
 * set link is rewritten to a post URL, that QUICKVIEW gives a floating window and that an sms:
 * link leaves the WebView.
 */
package com.peldevia.makibase.activitiesweb;

import static com.peldevia.makibase.activitiesweb.WebScreens.client;
import static com.peldevia.makibase.activitiesweb.WebScreens.loaded;
import static com.peldevia.makibase.activitiesweb.WebScreens.tapSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.browser.support.WebDataStore;

import com.peldevia.maki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Facebook template page as the main screen's FAB and the link openers start it. */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theFabPageClicksTheComposerAndItsMenusAct() {
        Intent fab = new Intent(context, TemplateActivity.class)
                .putExtra("LINK", "https://touch.facebook.com/").putExtra("loadingType", "fab");
        // create only: the activity stops before onStart, so no options menu has been built when
        // the history update below arrives.
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class, fab).create();
        TemplateActivity activity = controller.get();
        WebView webView = activity.getWebView();
        assertEquals("https://touch.facebook.com/", loaded(webView));
        // With loadingType fab the WebView starts INVISIBLE while the page loads.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // a history update before the options menu exists
        client(webView).doUpdateVisitedHistory(webView, "https://touch.facebook.com/", false);
        client(webView).onPageFinished(webView, "https://touch.facebook.com/");
        // For the fab launch, onPageFinished evaluates a script that clicks the element this
        // selector names; only the substring is matched, so the script around it may change.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("'._4g34._6ber._5i2i._52we').click()"));

        // Finishes the lifecycle, and idling the main looper then runs the work posted to the main
        // thread, so getOptionsMenu is set before the watch update.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        client(webView).doUpdateVisitedHistory(webView, "https://touch.facebook.com/watch/", false);
        // A watch/ page makes maki_search visible, and this URL is the one that the overflow items
        // below act on.
        assertTrue(activity.getOptionsMenu().findItem(R.id.maki_search).isVisible());

        // the video search card
        shadowOf(activity).clickMenuItem(R.id.maki_search);
        // submit = true fires the query listener, which loads the video search URL with "cats" as
        // q.
        activity.searchView.setQuery("cats", true);
        assertEquals("https://touch.facebook.com/search/videos/?q=cats", loaded(webView));

        // the overflow sheet
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.open_in);
        Intent openIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openIn.getAction());
        assertEquals("https://touch.facebook.com/watch/", openIn.getDataString());
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.favorites);
        // The favorites item saves the current URL in the simple_pins bookmark list, read back
        // here as its first entry.
        assertEquals("https://touch.facebook.com/watch/", WebDataStore.loadBookmarks(context, "simple_pins").get(0).url);
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.share);
        // The share item starts a chooser; the real share intent sits in its EXTRA_INTENT,
        // carrying the URL as EXTRA_TEXT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://touch.facebook.com/watch/", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.shortcut);
        // The shortcut dialog is added through the fragment manager, whose transaction runs on the
        // main looper, so the looper is idled before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shortcut"));
    }

    @Test
    public void aPhotoSetLinkOpensItsPostAndQuickViewFloats() {
        // photoset_token pcb.123 and profileid 456 make the loaded URL /456/posts/pcb.123/, and
        // the trailing ref parameter is dropped.
        Intent photoSet = new Intent(context, TemplateActivity.class).putExtra("LINK",
                "https://touch.facebook.com/media/set/?photoset_token=pcb.123&profileid=456&ref=x");
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, photoSet).setup().get();
        assertEquals("https://touch.facebook.com/456/posts/pcb.123/", loaded(activity.getWebView()));
        // Without QUICKVIEW the window is a normal, non-floating one.
        assertFalse(activity.getWindow().isFloating());
        // profileid as the last parameter
        Intent lastProfileId = new Intent(context, TemplateActivity.class).putExtra("LINK",
                "https://touch.facebook.com/media/set/?photoset_token=pcb.123&profileid=456");
        // The result is the same when profileid ends the query string, so reading it does not
        // depend on a following &.
        assertEquals("https://touch.facebook.com/456/posts/pcb.123/",
                loaded(Robolectric.buildActivity(TemplateActivity.class, lastProfileId).setup().get().getWebView()));

        Intent quickView = new Intent(context, TemplateActivity.class)
                .putExtra("LINK", "https://touch.facebook.com/groups").putExtra("QUICKVIEW", true);
        // QUICKVIEW true gives the screen a floating window.
        assertTrue(Robolectric.buildActivity(TemplateActivity.class, quickView).setup().get().getWindow().isFloating());
    }

    @Test
    public void anSmsLinkInThePageGoesToAnotherApp() {
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class,
                new Intent(context, TemplateActivity.class).putExtra("LINK", "https://touch.facebook.com/")).setup().get();
        WebView webView = activity.getWebView();
        // true means the client takes the sms: link and starts an ACTION_VIEW intent with it as
        // data instead of loading it.
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "sms:12345"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:12345", sms.getDataString());
    }
}
