/*
 * A Volley success listener for a String response. It parses the body with Jsoup and passes the
 * resulting document, together with the stored Context, to WebDataStore.parseSearchResults.
 */
package app.browser.support;

import android.content.Context;

import com.android.volley.Response;

import org.jsoup.Jsoup;

import java.io.UnsupportedEncodingException;

/**
 * Volley listener for a String body, parsed as HTML into search results.
 */
public final class HtmlCallback implements Response.Listener<String> {

    public final Context context;


    @Override
    public final void onResponse(String html) {
        Context context = this.context;
        try {
            WebDataStore.parseSearchResults(context, Jsoup.parse(html));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only printed, so that response produces no search results and
            // nothing is reported to the caller.
            e.printStackTrace();
        }

    }

    public HtmlCallback(Context context) {
        this.context = context;
    }
}
