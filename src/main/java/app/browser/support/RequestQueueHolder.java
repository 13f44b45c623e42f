/*
 * Lazily builds one Volley RequestQueue and keeps it in a static holder. getInstance creates the
 * holder on its first call. The constructor fills the queue through getRequestQueue, which creates
 * a queue only while the field is null.
 */
package app.browser.support;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueHolder {

    /**
     * One holder for the process, so every caller shares its queue.
     */
    public static RequestQueueHolder instance;
    public RequestQueue requestQueue;
    public Context context;

    public RequestQueueHolder(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Only the Context of the first caller is stored and used to build the queue; contexts passed
     * on later calls are ignored.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {
        synchronized (RequestQueueHolder.class) {
            if (instance == null) {
                instance = new RequestQueueHolder(context);
            }
            return instance;
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }
}
