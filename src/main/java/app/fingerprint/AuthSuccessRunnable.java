package app.fingerprint;

/**
 * Tells the listener that a fingerprint was recognised.
 */
public class AuthSuccessRunnable implements Runnable {

    private final FingerprintHandler.FeedbackListener listener;

    public AuthSuccessRunnable(FingerprintHandler.FeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAuthenticated();
    }
}
