/*
 * A Runnable tied to a HeaderAttachListener. It invalidates the item decorations of the
 * RecyclerView held by the listener's header delegate, unless that view is computing layout. It
 * then refreshes the header.
 */
package app.browser.support;

import com.peldevia.makibase.utils.RecyclerViewHeader;

public final class HeaderRefreshTask implements Runnable {

    public final HeaderAttachListener owner;

    @Override
    public final void run() {
        RecyclerViewHeader.RecyclerDelegate delegate = this.owner.header.delegate;
        if (!delegate.recyclerView.isComputingLayout()) {
            delegate.recyclerView.invalidateItemDecorations();
        }
        // Runs even when the invalidation above was skipped, so the header is refreshed on every
        // run.
        this.owner.header.refresh();

    }

    public HeaderRefreshTask(HeaderAttachListener HeaderAttachListener) {
        this.owner = HeaderAttachListener;
    }
}
