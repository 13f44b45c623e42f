/*
 * Stores one Twitter pin, opens it from the favorites list, and feeds the resulting intent to
 * SocialsTemplateActivity. The screen's chrome and WebView clients are then driven by hand. They
 * set the toolbar title from the page title, show a dialog instead of granting location, and
 * decide per link whether to load it in place or start another screen. That decision depends on
 * the allow_article preference at the time of each call.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.support.WebDataStore;
import app.common.model.BookmarkItem;

import com.peldevia.maki.R;
import com.peldevia.articles.ArticleActivity;
import com.peldevia.makibase.activitiesweb.MakiBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** A saved Twitter pin opens in the template screen, which keeps its own site and hands other sites on. */
@RunWith(RobolectricTestRunner.class)
public class SocialsTemplateActivityTest {

    @Test
    public void aTwitterPinOpensInTheTemplateScreenWhichHandsOtherSitesOn() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BookmarkItem> pins = new ArrayList<>();
        pins.add(new BookmarkItem("Home", "https://mobile.twitter.com/home"));
        // Saved under the key the favorites screen reads its pins from.
        WebDataStore.saveBookmarks(pins, context, "twitter_pins");

        FavoritesTwitter favorites = Robolectric.buildActivity(FavoritesTwitter.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.pins_recyclerView);
        // The list must be measured and laid out before its first row's view holder exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Home", ((TextView) row.findViewById(R.id.pin_title)).getText().toString());
        // The click goes to the bookmark_holder inside the row, not to the row itself.
        row.findViewById(R.id.bookmark_holder).performClick();
        Intent opened = shadowOf(favorites).getNextStartedActivity();
        assertEquals(SocialsTemplateActivity.class.getName(), opened.getComponent().getClassName());

        // Building the screen from the started intent means it loads whatever the favorites screen
        // put into that intent.
        SocialsTemplateActivity screen = Robolectric.buildActivity(SocialsTemplateActivity.class, opened).setup().get();
        WebView webView = screen.getWebView();
        assertEquals("https://mobile.twitter.com/home", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Top 10");
        assertEquals("Top 10", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        boolean[] located = {false};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://ads.example", (origin, allow, retain) -> located[0] = allow);
        // No location is granted before the user answers the dialog shown for the request.
        assertFalse(located[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on the screen's own site returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://mobile.twitter.com/explore"));
        // A link to another site returns true and is handed to MakiBrowser as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/story"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(MakiBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://news.example/story", browser.getDataString());

        // apply() updates the in-memory preferences at once, and the client reads allow_article on
        // each call, so the same link now goes to ArticleActivity.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("allow_article", true).apply();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/story"));
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://news.example/story", article.getDataString());
    }
}
