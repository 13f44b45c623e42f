/*
 * A Volley error listener that ignores every error. The shared INSTANCE lets requests reuse one
 * object.
 */
package app.browser.support;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpErrorListener implements Response.ErrorListener {

    public static final NoOpErrorListener INSTANCE = new NoOpErrorListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
