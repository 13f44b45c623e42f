package app.javascript;

import java.io.UnsupportedEncodingException;

/**
 * Receives the image link, or the style holding it, that a page script found.
 */
public interface ImageUrlHandler {
    void handleImageUrl(String imageUrl) throws UnsupportedEncodingException;
}
