/*
 * Touch handler for a pin row that starts a drag through the adapter's swipeCallback when a finger
 * first goes down on the row.
 */
package app.ui.lists;

import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public final class BookmarkTouchListener implements View.OnTouchListener {
    public final PinsAdapter listAdapter;
    public final PinsAdapter.PinViewHolder bookmarkItem;

    public BookmarkTouchListener(PinsAdapter listAdapter, PinsAdapter.PinViewHolder pinViewHolder) {
        this.listAdapter = listAdapter;
        this.bookmarkItem = pinViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PinsAdapter listAdapter = this.listAdapter;
        PinsAdapter.PinViewHolder pinViewHolder = this.bookmarkItem;
        // Throws NullPointerException at once if the listener was built without an adapter.
        Objects.requireNonNull(listAdapter);
        // Only the initial touch hands the row holder to swipeCallback.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listAdapter.swipeCallback.startDrag(pinViewHolder);
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-press
        // handling still run.
        return false;
    }
}
