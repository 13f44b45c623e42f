/*
 * Volley string request whose headers carry the WebView's stored cookies for one fixed site
 * address, so the request runs with the same session the browser holds.
 */
package app.browser.support;

import android.webkit.CookieManager;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link StringRequest} that attaches the WebView cookies to its headers
 */
public final class CookieRequest extends StringRequest {
    public CookieRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map params = new HashMap();
        // A new map is built on each call and holds only the Cookie entry; when CookieManager has
        // no cookies for that address, the map is returned empty.
        String cookies = CookieManager.getInstance().getCookie("https://touch.facebook.com");
        if (cookies != null) {
            params.put("Cookie", cookies);
        }
        return params;
    }
}
