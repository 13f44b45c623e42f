package app.core.heads;

/**
 * Told when the user drops the bubble on the exit target.
 */
public interface ExitListener {
    void onExit();
}
