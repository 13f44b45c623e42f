package app.common.model;

/**
 * One row of a search: its title, the link it opens and the picture shown with it. The fields
 * are filled one by one by the parser, and the list is kept as JSON (Gson).
 */
public class SearchResult {
    public String title;
    public String link;
    public String imageUrl;

    public SearchResult() {
    }

    /** The address the result opens. */
    public String getUrl() {
        return link;
    }
}
