package app.ui.swipe;

import app.client.core.callbacks.ItemMoveListener;
import app.client.core.callbacks.ItemTouchViewHolder;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Drag and swipe callback for list items
 */

public class SwipeCallback extends ItemTouchHelper.Callback {
    public final ItemMoveListener listener;

    public SwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public boolean onMove(RecyclerView r, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only holders of equal view type can trade places; otherwise the move is refused and
        // the list is left as is.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemSelected();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // action state 1: the item is being swiped, fade it out with the distance
        if (actionState == 1) {
            // Fades in proportion to the distance: dX = -150 on a 300 px row gives alpha 0.5, and
            // a full-width swipe gives 0.
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView r, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags, swipeFlags;
        // 48 = start | end, 3 = up | down
        if (viewHolder.getAdapterPosition() == 0) {
            swipeFlags = 0;
        } else {
            swipeFlags = 48;
        }
        // Worked value: rows after the first give 208947 (12288 | 51 | 196608), and the first row
        // gives 196611 (3 | 196608).
        dragFlags = 3;

        // idle flags in the low byte, swipe flags in the next, drag flags above
        return swipeFlags << 8 | (swipeFlags | dragFlags) << 0 | dragFlags << 16;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
