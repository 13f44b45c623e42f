package app.client.core.callbacks;

import androidx.recyclerview.widget.RecyclerView;

/** Starts dragging a list row (e.g. when its handle is touched). */
public interface ItemDragListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
