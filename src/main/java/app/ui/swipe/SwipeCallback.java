package app.ui.swipe;

import app.client.core.callbacks.ItemMoveListener;
import app.client.core.callbacks.ItemTouchViewHolder;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import h.u.b.r;

/**
 * Drag and swipe callback for list items
 */

public class SwipeCallback extends r.d {
    public final ItemMoveListener listener;

    public SwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void l(RecyclerView.b0 viewHolder, int direction) {}

    @Override
    public boolean j(RecyclerView r, RecyclerView.b0 viewHolder, RecyclerView.b0 target) {
        // Only holders with equal h_4 values can trade places; otherwise the move is refused and
        // the list is left as is.
        if (viewHolder.h_4 != target.h_4) {
            return false;
        }
        listener.onItemMove(viewHolder.e(), target.e());
        return true;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        super.a(recyclerView, viewHolder);
        viewHolder.c_3.setAlpha(1.0f);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }

    @Override
    public void k(RecyclerView.b0 viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ((ItemTouchViewHolder) viewHolder).onItemSelected();
            }
        }
    }

    @Override
    public void i(Canvas c, RecyclerView recyclerView, RecyclerView.b0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // action state 1: the item is being swiped, fade it out with the distance
        if (actionState == 1) {
            // Fades in proportion to the distance: dX = -150 on a 300 px row gives alpha 0.5, and
            // a full-width swipe gives 0.
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.c_3.getWidth();
            viewHolder.c_3.setAlpha(alpha);
            viewHolder.c_3.setTranslationX(dX);
        } else {
            super.i(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public int e(RecyclerView r, RecyclerView.b0 viewHolder) {
        final int dragFlags, swipeFlags;
        // 48 = start | end, 3 = up | down
        if (viewHolder.e() == 0) {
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
    public boolean g() {
        return false;
    }
}
