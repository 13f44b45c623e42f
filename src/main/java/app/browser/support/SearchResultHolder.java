package app.browser.support;

/**
 * Holds the parser it was built with; the reference never changes.
 */
public class SearchResultHolder implements a.d.e.c {

    public final VideoLinkParser parser;

    public SearchResultHolder(VideoLinkParser parser) {
        this.parser = parser;
    }

}
