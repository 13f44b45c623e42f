package app.javascript;

import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;

/**
 * JavaScript object (added as "image") through which a page hands an image link to its handler:
 * window.image.handleImage(link).
 */
public class ImageJsInterface {
    public final ImageUrlHandler handler;

    public ImageJsInterface(ImageUrlHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void handleImage(String imageUrl) {
        if (imageUrl == null) {
            return;
        }
        try {
            handler.handleImageUrl(imageUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
