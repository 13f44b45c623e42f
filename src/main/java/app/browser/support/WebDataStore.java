package app.browser.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.common.model.BlockedHours;
import app.common.model.BookmarkItem;
import app.common.model.SearchResult;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.c.h.h_2;

/***
 * Functions to store or read data in {@link android.content.SharedPreferences}.
 */
public final class WebDataStore {

    /**
     * Created on the first fetch and never reset here, so every later caller shares it.
     */
    public static RequestQueueHolder currentQueue;

    /**
     * Cancels pending "people" requests and queues a new one.
     *
     * @param context the context to load the request queue object from
     */
    public static void fetchPeople(final Context context, final String query, final String cookies) {
        String link = a.c.a.a.a_2.q(query, cookies);
        if (currentQueue == null) {
            currentQueue = new RequestQueueHolder(context);
        }

        currentQueue.getInstance(context).getRequestQueue().b("people");

        // Failures go to a no-op listener, so a failed fetch is never reported by this method.
        a.c.b.n_2 request = new CookieRequest(0, link, new HtmlCallback(context), NoOpErrorListener.INSTANCE);
        request.n = new a.c.b.f(2500, 15, 1.0F);
        // Same label as the one passed to the queue above; change both together.
        request.p = "people";
        currentQueue.getInstance(context).getRequestQueue().a(request);
    }

    /**
     * Gathers results from the search page, saves them as JSON under "user_search_saving", then
     * broadcasts "onSearchFetched" with a "success" flag. A null document returns with no
     * broadcast.
     */
    public static void parseSearchResults(final Context context, q.c.h.f doc) throws UnsupportedEncodingException {
        if (doc == null) return;
        final Intent intent = new Intent("onSearchFetched");

        final h_2 mainContainer = doc.M("div#root").e();

        // Without div#root nothing is stored, and results saved earlier stay in place.
        if (mainContainer != null) {

            ArrayList<SearchResult> list = new ArrayList<>();

            // Results from the primary touchable links
            ArrayList<h_2> topCards = mainContainer.M("a.touchable.primary");
            if (!topCards.isEmpty()) {
                for (h_2 result: topCards) {

                    SearchResult item = new SearchResult();

                    // An empty or missing href leaves the item's link unset.
                    if (result.c("href") != null && !result.c("href").isEmpty()) {
                        item.link = result.c("href");
                    }

                    h_2 topContainer = result.M("div[class*=\"content\"]").e().M("[class*=\"title\"]").e();
                    if (topContainer != null && topContainer.O() != null && !topContainer.O().isEmpty()) {
                        item.title = topContainer.O();
                    }
                    h_2 techTitle = result.M("div[class*=\"content\"]").e().M("[class*=\"subtitle\"]").e();
                    if (techTitle != null && techTitle.O() != null && !techTitle.O().isEmpty()) {
                        String technicalTitle = techTitle.O();
                        Iterable<h_2> hiddenElement = j.a.a.a_2.a(new q.c.j.d.a_2(), techTitle);
                        for (h_2 element: hiddenElement) {
                            if (
                                    element.c("style") != null &&
                                    !element.c("style").isEmpty() &&
                                            !technicalTitle.equals(element.O()) &&
                                    element.c("style").contains("display: none;")
                            ) {
                                technicalTitle = technicalTitle.replace(element.O(), "");
                            }
                        }
                        technicalTitle = technicalTitle.trim();
                    }
                    h_2 element = result.M("i[role*=\"img\"]").e();
                    if (element != null) {
                        String style = element.c("style");
                        if (style != null && !style.isEmpty()) {
                            // The image URL is read from the inline style; if none is found,
                            // imageUrl stays unset.
                            String x = StyleUtils.extractUrl(style);
                            if (x != null && !x.isEmpty()) {
                                item.imageUrl = x;
                            }
                        }
                    }
                    // Each card is added even when no link, title or image was found.
                    list.add(item);
                }
            }

            // Results from presentation tables, skipping join links
            ArrayList<h_2> listResult = mainContainer.M("table[role*=\"presentation\"]");
            if (!listResult.isEmpty()) {
                for (h_2 result: listResult) {
                    // Tables whose first link goes to a /join/ path are left out.
                    if (result.M("a").e() != null && result.M("a").e().c("href") != null && !result.M("a").e().c("href").isEmpty() && result.M("a").e().c("href").contains("/join/")) {
                        continue;
                    } else {
                        SearchResult item = new SearchResult();

                        h_2 topContainer = result.M("a").e();
                        if (topContainer != null) {
                            if (topContainer.c("href") != null && !topContainer.c("href").isEmpty()) {
                                item.link = topContainer.c("href");
                            }

                            topContainer.M("img");
                            if (topContainer.M("img").d("src") != null && !topContainer.M("img").d("src").isEmpty()) {
                                item.imageUrl = topContainer.M("img").d("src");
                            }
                        }

                        // First link with text
                        Iterator<h_2> links = result.M("a").iterator();
                        h_2 title;
                        do {
                            if (!links.hasNext()) {
                                title = null;
                                break;
                            }
                            title = links.next();
                        } while(title.O() == null || title.O().isEmpty());

                        if (title != null) {
                            if (title.D().e().O() != null && !title.D().e().O().isEmpty()) {
                                item.title = title.D().e().O();
                            }

                            ArrayList<h_2> techTitle = title.D();
                            ArrayList<h_2> hiddenElement = new q.c.j.c();
                            if (!techTitle.isEmpty()) {
                                for (h_2 title2: techTitle) {
                                    if (title2.O() == null || title2.O().isEmpty()) {
                                        hiddenElement.add(title2);
                                    }
                                }
                                techTitle.removeAll(hiddenElement);
                                h_2 x;
                                if (techTitle.isEmpty()) {
                                    x = null;
                                } else {
                                    x = techTitle.get(techTitle.size() - 1);
                                }
                                if (x != null) {
                                    x.O().trim();
                                }
                            }
                        }
                        // Rows are added even when neither a link nor a title was found.
                        list.add(item);
                    }
                }
            }

            // Every method here uses this one preferences file, so an objectName must not reuse
            // "user_search_saving".
            SharedPreferences prefs = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            a.i.c.i_2 gson = new a.i.c.i_2();
            Type type = list.getClass();
            StringWriter writer = new StringWriter();

            try {
                gson.e(list, type, gson.d(writer));
            } catch (IOException e) {
                throw new a.i.c.o_2(e);
            }

            // apply() writes to disk asynchronously, but readers of these preferences see the new
            // value at once, before the broadcast.
            editor.putString("user_search_saving", writer.toString()).apply();

            intent.putExtra("success", true);
        } else {
            intent.putExtra("success", false);
        }
        // Sent on both paths, so receivers must check the "success" extra.
        context.sendBroadcast(intent);
    }

    /**
     * Reads an array of {"title": ...} objects; a missing key yields an empty list. On bad JSON or
     * an entry without "title", only the titles before it are returned.
     */
    public static ArrayList<String> loadTitles(Context context, String objectName) {
        SharedPreferences prefs = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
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
     * Writes the shape loadTitles reads and replaces any earlier value under objectName. A null
     * title leaves its entry without a "title" key, which ends loadTitles at that entry.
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

        SharedPreferences manager = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = manager.edit();
        editor.putString(objectName, topics.toString());
        editor.apply();
    }

    /**
     * Each entry needs both "title" and "url"; the first entry lacking either ends the list there.
     */
    public static ArrayList<BookmarkItem> loadBookmarks(Context context, String objectName) {
        SharedPreferences prefs = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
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
     * A null title or url leaves that key out, which cuts loadBookmarks short at this entry.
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

        SharedPreferences manager = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = manager.edit();
        editor.putString(objectName, topics.toString());
        editor.apply();
    }

    /**
     * Each entry needs "name", "startTime" and "endTime" as strings; reading stops at the first
     * entry lacking one.
     */
    public static ArrayList<BlockedHours> loadSchedules(Context context, String objectName) {
        SharedPreferences prefs = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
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

    /**
     * Keys must match loadSchedules exactly; a null field drops its key and truncates the loaded
     * list there.
     */
    public static void saveSchedules(ArrayList<BlockedHours> bookmarks, Context context, String objectName) {
        JSONArray topics = new JSONArray();
        for (BlockedHours item: bookmarks) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", item.name);
                object.put("startTime", item.startTime);
                object.put("endTime", item.endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            topics.put(object);
        }

        SharedPreferences manager = context.getSharedPreferences(h.t.j_2.b(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = manager.edit();
        editor.putString(objectName, topics.toString());
        editor.apply();
    }
}
