package app.browser.support;

import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link a.c.b.v.h_2} that attaches the WebView cookies to its headers
 */
public final class CookieRequest extends a.c.b.v.h_2 {
    public CookieRequest(int method, String url, a.c.b.p_2.b listener, a.c.b.p_2.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Headers are rebuilt on each call from the WebView cookie store, so the request shares the
     * browser's current session.
     */
    @Override
    public Map<String, String> i() {
        Map params = new HashMap();
        String cookies = CookieManager.getInstance().getCookie("https://touch.facebook.com");
        // With no cookies stored for that host, no Cookie header is sent at all.
        if (cookies != null) {
            params.put("Cookie", cookies);
        }
        return params;
    }
}
