package app.core.heads;

import android.graphics.Point;

/**
 * Makes the collapsed bubble draggable: while active, a touch area of the head's size sits at the
 * head's position on screen and reports taps and drags to the callback.
 */
public interface TouchHandler {

    /**
     * Puts the touch area, centred on {@code center} (screen pixels), and sends its touches to
     * {@code callback}. Calling it again moves the area.
     */
    void activate(TouchCallback callback, Point center);

    /**
     * Removes the touch area; touches reach the screen below again.
     */
    void deactivate();

    /**
     * Receiver of the drags of the touch area (a {@link HoverController.DragCallback}).
     */
    interface TouchCallback {
    }
}
