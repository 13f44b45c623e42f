/*
 * Final holder of one Bubble; SystemDialogWatcher reaches the bubble's controller through it to
 * collapse it.
 */
package app.heads.view;

import app.core.heads.Bubble;

public final class ServiceHolder {
    public final Bubble target;

    public ServiceHolder(Bubble bubble) {
        this.target = bubble;
    }
}
