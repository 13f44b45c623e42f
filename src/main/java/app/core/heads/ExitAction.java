package app.core.heads;

import android.view.View;

/**
 * Runs when the head's leaving animation on the exit target ends: the head and its touch area
 * go away, then the callback ends the bubble.
 */
public class ExitAction implements Runnable {
    public final HoverController controller;
    public final ExitCallback callback;

    public ExitAction(HoverController controller, ExitCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        controller.bubble.touchHandler.deactivate();
        controller.tab.setVisibility(View.GONE);
        callback.run();
    }
}
