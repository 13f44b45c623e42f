package com.peldevia.makibase.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.support.HeaderAttachListener;
import app.browser.support.HeaderCheckTask;
import app.browser.support.HeaderScrollListener;

/**
 * A header laid over the top of a vertical RecyclerView (a later sibling in the same parent).
 * Once attached, the list's first row is pushed down by the header's height, and the header
 * scrolls away with that row; it is hidden while the first row is off screen.
 */
public class RecyclerViewHeader extends FrameLayout {

    /** The attached list and the room it keeps for the header above its first row. */
    public RecyclerDelegate delegate;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Attaches this header to recyclerView, whose LayoutManager must already be set. */
    public void attachTo(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("Be sure to attach RecyclerViewHeader after setting your RecyclerView's LayoutManager.");
        }
        delegate = new RecyclerDelegate(recyclerView);
        delegate.headerHeight = getHeight();
        recyclerView.addItemDecoration(delegate.decoration);
        recyclerView.addOnScrollListener(new HeaderScrollListener(this));
        recyclerView.addOnChildAttachStateChangeListener(new HeaderAttachListener(this, recyclerView));
        recyclerView.post(new HeaderCheckTask(delegate));
    }

    /** Places the header over the list's first row, or hides it while that row is off screen. */
    public void refresh() {
        if (delegate == null) {
            return;
        }
        RecyclerView list = delegate.recyclerView;
        View first = list.getChildCount() > 0 ? list.getChildAt(0) : null;
        boolean firstRowShown = first == null || list.getChildAdapterPosition(first) == 0;
        setVisibility(firstRowShown ? VISIBLE : INVISIBLE);
        if (firstRowShown) {
            setTranslationY(-list.computeVerticalScrollOffset());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (delegate != null && delegate.headerHeight != getHeight()) {
            delegate.headerHeight = getHeight();
            delegate.recyclerView.post(new HeaderCheckTask(delegate));
        }
    }

    /** Keeps the room for the header above the first row of the attached list. */
    public static final class RecyclerDelegate {
        public final RecyclerView recyclerView;
        int headerHeight;
        final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = headerHeight;
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        };

        RecyclerDelegate(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
    }
}
