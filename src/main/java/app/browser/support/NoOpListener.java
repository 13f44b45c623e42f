/*
 * A Volley error listener that ignores every error; the shared INSTANCE serves callers that need
 * no error handling.
 */
package app.browser.support;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NoOpListener implements Response.ErrorListener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
