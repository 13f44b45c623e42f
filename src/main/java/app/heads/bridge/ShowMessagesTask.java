/*
 * Runnable that hands its stored URL to the bridge's heads adapter through addUrl; JsBridge posts
 * it to the main thread.
 */
package app.heads.bridge;

public final class ShowMessagesTask implements Runnable {
    public final JsBridge bridge;
    public final String url;

    @Override // java.lang.Runnable
    public final void run() {
        this.bridge.service.addUrl(this.url);
    }

    public ShowMessagesTask(JsBridge jsBridge, String url) {
        this.bridge = jsBridge;
        this.url = url;
    }
}
