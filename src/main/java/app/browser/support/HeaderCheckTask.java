/*
 * A Runnable that asks the wrapped delegate's RecyclerView to recompute its item decorations. It
 * skips the request while that view is computing layout, because RecyclerView refuses decoration
 * invalidation during a layout pass.
 */
package app.browser.support;

import com.peldevia.makibase.utils.RecyclerViewHeader;

public final class HeaderCheckTask implements Runnable {

    public final RecyclerViewHeader.RecyclerDelegate header;

    @Override
    public final void run() {
        RecyclerViewHeader.RecyclerDelegate delegate = this.header;
        if (!delegate.recyclerView.isComputingLayout()) {
            delegate.recyclerView.invalidateItemDecorations();
        }
    }

    public HeaderCheckTask(RecyclerViewHeader.RecyclerDelegate delegate) {
        this.header = delegate;
    }
}
