package app.browser.support;

import android.content.Context;

import com.android.volley.Response;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * Volley listener that expects a String body. Any other type throws ClassCastException at the
 * cast.
 */
public final class HtmlCallback implements Response.Listener {

    public final Context context;


    @Override
    public final void onResponse(Object obj) {
        Context context = this.context;
        String str = (String) obj;
        try {
            q.c.i.m_2 builder = new q.c.i.b();
            PageHandler.parseSearchResults(context, builder.d(new StringReader(str), "", new q.c.i.g_2(builder)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public HtmlCallback(Context context) {
        this.context = context;
    }
}
