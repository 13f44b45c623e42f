package app.core.heads;

/**
 * Ends the bubble once its head has left the screen on the exit target: the bubble's exit
 * listener is told (the service stops and releases the bubble).
 */
public class ExitCallback implements Runnable {
    public final HoverController controller;

    public ExitCallback(HoverController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.docked = false;
        ExitListener listener = controller.bubble.exitListener;
        if (listener != null) {
            listener.onExit();
        }
    }
}
