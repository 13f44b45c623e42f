package app.fingerprint;

/**
 * Tells the listener that fingerprint authentication ended with an error.
 */
public class AuthErrorRunnable implements Runnable {

    private final FingerprintHandler.FeedbackListener listener;

    public AuthErrorRunnable(FingerprintHandler.FeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onError();
    }
}
