/*
 * Swaps the list and the empty view whenever the adapter's item count may have changed. setAdapter
 * moves the observer from the old adapter to the new one. setAdapter and setEmptyView both check
 * right away, so they may be called in either order.
 */
package com.peldevia.makibase.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an "empty" view in its place while its adapter has no items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Only these three events re-check; changed-range and moved events leave the item count as it
     * was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is detached from the old adapter first, so that adapter's later changes no
        // longer toggle this view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Checks at once, so an empty new adapter shows the empty view without waiting for a data
        // event.
        updateEmptyView();
    }

    /** The view shown instead of the list while it is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Until an empty view is set, the list's visibility is left untouched.
        if (emptyView == null) {
            return;
        }
        // A null adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // GONE rather than INVISIBLE, so the hidden view gives up its space in the layout.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
