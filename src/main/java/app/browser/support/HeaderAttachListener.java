/*
 * Watches the children of a RecyclerView. Each time a child is detached from the window, it posts
 * a HeaderRefreshTask built from this listener; attach events do nothing.
 */
package app.browser.support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makibase.utils.RecyclerViewHeader;

public class HeaderAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

    public final RecyclerViewHeader header;
    public final RecyclerView recyclerView;

    public HeaderAttachListener(RecyclerViewHeader header, RecyclerView recyclerView) {
        this.header = header;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // post() runs the task later on the UI thread, not inside the detach callback itself.
        recyclerView.post(new HeaderRefreshTask(this));
    }
}
