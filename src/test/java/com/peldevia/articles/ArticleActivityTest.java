/*
 * Robolectric tests of ArticleActivity against a local HTTP server that answers /parse. The server
 * returns the JSON in the answer field only when the request's url query matches the opened page,
 * and "{}" for any other query. The open helper points ArticleLoader's static apiUrl at the server
 * and builds the reader with a text size and an API token. It then polls until either a list
 * adapter exists or the browser fallback has been launched. The test checks an article page, a
 * page that is not an article, and the assist content of a reader that loaded no article.
 */
package com.peldevia.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.assist.AssistContent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The reader asks the article API to parse the page: an article is listed block by block; anything else goes to the browser. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    private HttpServer api;
    /**
     * The JSON body returned for the page being opened; each step of the test sets it before
     * calling open.
     */
    private String answer;

    private ArticleActivity open(String page) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the API URL is built.
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/parse", exchange -> {
            // The query is compared as a raw string to "url=" followed by the page, with no
            // decoding, so any other form of the same URL is answered with "{}".
            byte[] body = (exchange.getRequestURI().getQuery().equals("url=" + page) ? answer : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        // apiUrl is static, so it stays set for later tests unless @After clears it.
        ArticleLoader.apiUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .setData(Uri.parse(page)).putExtra("com.peldevia.articles.extra.EXTRA_TEXT_SIZE", 17)
                .putExtra("com.peldevia.articles.extra.EXTRA_API_TOKEN", "token");
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper on each pass so the loader's
        // posted result runs, and stops as soon as there is an adapter or the fallback has
        // started.
        for (int i = 0; i < 100 && activity.adapter == null && !activity.fallbackLaunched; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @After
    public void stopApi() {
        api.stop(0);
        // Clears the static URL, so later tests do not call a server that has been stopped.
        ArticleLoader.apiUrl = null;
    }

    @Test
    public void anArticleIsListedAndAnythingElseOpensTheBrowser() throws Exception {
        answer = "{\"url\":\"https://news.example/a\",\"title\":\"Title\",\"is_article\":true,"
                + "\"content\":\"<p>First</p><h2>Second</h2>\"}";
        ArticleActivity activity = open("https://news.example/a");
        // The two-block content gives three items in the list.
        assertEquals(3, activity.adapter.getItemCount());
        assertEquals("Title", activity.article.title);
        // The text size extra of 17 reaches the adapter unchanged.
        assertEquals(17, activity.adapter.textSize);

        answer = "{\"url\":\"https://news.example/b\",\"is_article\":false}";
        // The first server is stopped by hand, because the next open replaces the api field and
        // @After would stop only the new one.
        api.stop(0);
        activity = open("https://news.example/b");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/b", browser.getDataString());
        assertTrue(activity.isFinishing());
        // the API token stays with the reader; the browser gets the other extras
        assertFalse(browser.hasExtra("com.peldevia.articles.extra.EXTRA_API_TOKEN"));
        assertEquals(17, browser.getIntExtra("com.peldevia.articles.extra.EXTRA_TEXT_SIZE", 0));

        // the assistant asking for content when no article was loaded gets none
        AssistContent assist = new AssistContent();
        activity.onProvideAssistContent(assist);
        // No article was loaded, so the assist content gets no web URI.
        assertNull(assist.getWebUri());
    }
}
