/*
 * Stores lists of titles, bookmarks and schedules as JSON arrays in the default SharedPreferences,
 * and fetches and parses people search results. fetchPeople queues a cookie-carrying GET whose
 * response goes to HtmlCallback; parseSearchResults turns a parsed page into SearchResult items,
 * saves them under "user_search_saving" and broadcasts "onSearchFetched". Each load method reads
 * the same key and field names its matching save method writes, so renaming a field on one side
 * breaks reading data the other wrote.
 */
package app.browser.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.model.BlockedHours;
import app.common.model.BookmarkItem;
import app.common.model.SearchResult;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.gson.Gson;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/***
 * Functions to store or read data in {@link android.content.SharedPreferences}.
 */
public final class WebDataStore {

    /**
     * Filled lazily on the first fetchPeople call and kept in this static field for all later
     * calls.
     */
    public static RequestQueueHolder currentQueue;

    /**
     * Cancels pending "people" requests and queues a new one.
     *
     * @param context the context to load the request queue object from
     */
    public static void fetchPeople(final Context context, final String query, final String cookies) {
        // query and cookies are joined with no separator, e.g. "a?x=" and "1" give "a?x=1"; the
        // Cookie header itself is added separately by CookieRequest.
        String link = query + cookies;
        if (currentQueue == null) {
            currentQueue = RequestQueueHolder.getInstance(context);
        }

        // Cancelling every request tagged "people" first leaves only the newest query pending, so
        // an older response is not delivered after a newer request.
        currentQueue.getInstance(context).getRequestQueue().cancelAll("people");

        Request<String> request = new CookieRequest(Request.Method.GET, link, new HtmlCallback(context), NoOpErrorListener.INSTANCE);
        // 2500 ms timeout per attempt, up to 15 retries, and a backoff multiplier of 1.0 so the
        // timeout stays 2500 ms on every retry.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 15, 1.0F));
        // The tag is set before queueing so a later call's cancelAll("people") can find this
        // request.
        request.setTag("people");
        currentQueue.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Items come from touchable primary links first and then presentation tables, so stored order
     * is cards before table rows. A null doc returns with no broadcast; a page without div#root
     * broadcasts success false and leaves the stored results untouched.
     */
    public static void parseSearchResults(final Context context, Document doc) throws UnsupportedEncodingException {
        if (doc == null) return;
        final Intent intent = new Intent("onSearchFetched");

        final Element mainContainer = doc.select("div#root").first();

        if (mainContainer != null) {

            ArrayList<SearchResult> list = new ArrayList<>();

            // Results from the primary touchable links
            ArrayList<Element> topCards = mainContainer.select("a.touchable.primary");
            if (!topCards.isEmpty()) {
                for (Element result: topCards) {

                    SearchResult item = new SearchResult();

                    // Jsoup's attr gives an empty string for a missing attribute, so the emptiness
                    // test is what leaves link unset.
                    if (result.attr("href") != null && !result.attr("href").isEmpty()) {
                        item.link = result.attr("href");
                    }

                    // The title is the first element whose class contains "title" inside the first
                    // div whose class contains "content"; with no such div the title stays unset.
                    Element content = result.select("div[class*=\"content\"]").first();
                    Element topContainer = content == null ? null : content.select("[class*=\"title\"]").first();
                    if (topContainer != null && topContainer.text() != null && !topContainer.text().isEmpty()) {
                        item.title = topContainer.text();
                    }
                    Element techTitle = content == null ? null : content.select("[class*=\"subtitle\"]").first();
                    if (techTitle != null && techTitle.text() != null && !techTitle.text().isEmpty()) {
                        String technicalTitle = techTitle.text();
                        Iterable<Element> hiddenElement = techTitle.getAllElements();
                        for (Element element: hiddenElement) {
                            if (
                                    element.attr("style") != null &&
                                    !element.attr("style").isEmpty() &&
                                            !technicalTitle.equals(element.text()) &&
                                    element.attr("style").contains("display: none;")
                            ) {
                                technicalTitle = technicalTitle.replace(element.text(), "");
                            }
                        }
                        technicalTitle = technicalTitle.trim();
                    }
                    // The image URL is taken from the style attribute of the first i element whose
                    // role contains "img"; a null or empty result leaves imageUrl unset.
                    Element element = result.select("i[role*=\"img\"]").first();
                    if (element != null) {
                        String style = element.attr("style");
                        if (style != null && !style.isEmpty()) {
                            String x = WebThemeInjector.extractUrl(style);
                            if (x != null && !x.isEmpty()) {
                                item.imageUrl = x;
                            }
                        }
                    }
                    // Every card adds one item, even when no link, title or image was found.
                    list.add(item);
                }
            }

            // Results from presentation tables, skipping join links
            ArrayList<Element> listResult = mainContainer.select("table[role*=\"presentation\"]");
            if (!listResult.isEmpty()) {
                for (Element result: listResult) {
                    // A row whose first link's href contains "/join/" adds no item; any other row
                    // adds one, even with no link.
                    if (result.select("a").first() != null && result.select("a").first().attr("href") != null && !result.select("a").first().attr("href").isEmpty() && result.select("a").first().attr("href").contains("/join/")) {
                        continue;
                    } else {
                        SearchResult item = new SearchResult();

                        // select("img").attr("src") reads the src of the first img inside the
                        // first anchor, or an empty string when it has none.
                        Element topContainer = result.select("a").first();
                        if (topContainer != null) {
                            if (topContainer.attr("href") != null && !topContainer.attr("href").isEmpty()) {
                                item.link = topContainer.attr("href");
                            }

                            topContainer.select("img");
                            if (topContainer.select("img").attr("src") != null && !topContainer.select("img").attr("src").isEmpty()) {
                                item.imageUrl = topContainer.select("img").attr("src");
                            }
                        }

                        // First link with text
                        Iterator<Element> links = result.select("a").iterator();
                        // Stops at the first anchor with non-empty text; for anchors with texts
                        // ["", "Ann"] the second is chosen, and with none title ends as null.
                        Element title;
                        do {
                            if (!links.hasNext()) {
                                title = null;
                                break;
                            }
                            title = links.next();
                        } while(title.text() == null || title.text().isEmpty());

                        if (title != null) {
                            // The title text comes from the anchor's first child element when it
                            // has one, else from the anchor itself.
                            Element titleText = title.children().first() != null ? title.children().first() : title;
                            if (titleText.text() != null && !titleText.text().isEmpty()) {
                                item.title = titleText.text();
                            }

                            ArrayList<Element> techTitle = title.children();
                            ArrayList<Element> hiddenElement = new Elements();
                            if (!techTitle.isEmpty()) {
                                for (Element titleElement: techTitle) {
                                    if (titleElement.text() == null || titleElement.text().isEmpty()) {
                                        hiddenElement.add(titleElement);
                                    }
                                }
                                techTitle.removeAll(hiddenElement);
                                Element x;
                                if (techTitle.isEmpty()) {
                                    x = null;
                                } else {
                                    x = techTitle.get(techTitle.size() - 1);
                                }
                                if (x != null) {
                                    x.text().trim();
                                }
                            }
                        }
                        list.add(item);
                    }
                }
            }

            // The list replaces the previous value under "user_search_saving", so an empty list
            // stores "[]"; apply() updates the in-memory preferences at once, so broadcast
            // receivers read the new list.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            // The raw ArrayList class is passed as the type, so Gson writes each element using its
            // runtime class.
            Type type = list.getClass();
            StringWriter writer = new StringWriter();

            gson.toJson(list, type, writer);

            editor.putString("user_search_saving", writer.toString()).apply();

            intent.putExtra("success", true);
        } else {
            intent.putExtra("success", false);
        }
        context.sendBroadcast(intent);
    }

    /**
     * A missing key falls back to "[]" and gives an empty list. On malformed JSON or an entry
     * without "title" the stack trace is printed and entries read before it are returned, e.g.
     * [{"title":"a"},{}] gives ["a"].
     */
    public static ArrayList<String> loadTitles(Context context, String objectName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json;
        json = prefs.getString(objectName, "[]");

        ArrayList<String> blockedTopics = new ArrayList<>();

        try {
            JSONArray topics = new JSONArray(json);
            for (int i = 0; i < topics.length(); i++) {
                JSONObject jsonObject = topics.getJSONObject(i);
                blockedTopics.add(jsonObject.getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blockedTopics;
    }


    /**
     * Overwrites objectName with one {"title": item} object per item, in list order. A null item
     * makes put drop the key, leaving {} in the array, so loadTitles stops reading at that entry.
     */
    public static void saveTitles(ArrayList<String> titles, Context context, String objectName) {
        JSONArray topics = new JSONArray();
        for (String item: titles) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            topics.put(object);
        }

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = manager.edit();
        editor.putString(objectName, topics.toString());
        editor.apply();
    }

    /**
     * Each entry needs both "title" and "url"; the first entry missing either ends reading, and
     * the items parsed before it are returned.
     */
    public static ArrayList<BookmarkItem> loadBookmarks(Context context, String objectName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json;
        json = prefs.getString(objectName, "[]");

        ArrayList<BookmarkItem> bookmarkItems = new ArrayList<>();

        try {
            JSONArray topics = new JSONArray(json);
            for (int i = 0; i < topics.length(); i++) {
                JSONObject jsonObject = topics.getJSONObject(i);
                bookmarkItems.add(new BookmarkItem(jsonObject.getString("title"), jsonObject.getString("url")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookmarkItems;
    }

    /**
     * Replaces the previous array under objectName; a null title or url drops that key, so
     * loadBookmarks stops at that entry.
     */
    public static void saveBookmarks(ArrayList<BookmarkItem> bookmarks, Context context, String objectName) {
        JSONArray topics = new JSONArray();
        for (BookmarkItem item: bookmarks) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", item.title);
                object.put("url", item.url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            topics.put(object);
        }

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = manager.edit();
        editor.putString(objectName, topics.toString());
        editor.apply();
    }

    /**
     * Builds BlockedHours from "name", "startTime" and "endTime" in that constructor order; a bad
     * entry ends reading and earlier entries are kept.
     */
    public static ArrayList<BlockedHours> loadSchedules(Context context, String objectName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json;
        json = prefs.getString(objectName, "[]");

        ArrayList<BlockedHours> bookmarkItems = new ArrayList<>();

        try {
            JSONArray topics = new JSONArray(json);
            for (int i = 0; i < topics.length(); i++) {
                JSONObject jsonObject = topics.getJSONObject(i);
                bookmarkItems.add(new BlockedHours(jsonObject.getString("name"),
                        jsonObject.getString("startTime"),
                        jsonObject.getString("endTime")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookmarkItems;
    }

    public static void saveSchedules(ArrayList<BlockedHours> bookmarks, Context context, String objectName) {
        JSONArray topics = new JSONArray();
        for (BlockedHours item: bookmarks) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", item.name);
                // The JSON keys differ from the field names: start is stored as "startTime" and
                // end as "endTime", the keys loadSchedules reads.
                object.put("startTime", item.start);
                object.put("endTime", item.end);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            topics.put(object);
        }

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = manager.edit();
        editor.putString(objectName, topics.toString());
        editor.apply();
    }
}
