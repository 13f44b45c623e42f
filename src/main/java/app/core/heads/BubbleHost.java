package app.core.heads;

/**
 * A state of a {@link Bubble}: while it is the bubble's {@code state}, it decides how the bubble
 * shows and answers touches.
 */
public abstract class BubbleHost {
    public final Bubble bubble;

    public BubbleHost(Bubble bubble) {
        this.bubble = bubble;
    }

    /**
     * Makes this the bubble's current state and shows the bubble as this state wants it.
     */
    public abstract void activate();
}
