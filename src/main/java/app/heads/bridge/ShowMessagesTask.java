package app.heads.bridge;

public final class ShowMessagesTask implements Runnable {
    public final JsBridge bridge;
    public final String message;

    @Override // java.lang.Runnable
    public final void run() {
        JsBridge jsBridge = this.bridge;
        String str = this.message;
        jsBridge.service.addUrl(str);
    }

    public ShowMessagesTask(JsBridge jsBridge, String str) {
        this.bridge = jsBridge;
        this.message = str;
    }
}
