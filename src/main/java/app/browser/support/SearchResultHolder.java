/*
 * Holds a single VideoLinkParser, fixed at construction, for callers that need it.
 */
package app.browser.support;

public class SearchResultHolder {

    public final VideoLinkParser parser;

    public SearchResultHolder(VideoLinkParser parser) {
        this.parser = parser;
    }

}
