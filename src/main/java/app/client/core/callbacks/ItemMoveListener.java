package app.client.core.callbacks;

/** Told when a dragged list row moves from one position to another. */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
