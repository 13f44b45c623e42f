/*
 * Runnable that calls refresh on the controller of the Bubble given at construction each time it
 * runs.
 */
package app.heads.view;

import app.core.heads.Bubble;

public final class RefreshTask implements Runnable {
    public final Bubble host;

    @Override // java.lang.Runnable
    public final void run() {
        this.host.controller.refresh();
    }

    public RefreshTask(Bubble bubble) {
        this.host = bubble;
    }
}
