package app.common.model;

/**
 * A saved link: the title shown for it and the URL it opens (bookmarks, pinned pages, search
 * suggestions, added social networks).
 */
public class BookmarkItem {
    public String title;
    public String url;

    public BookmarkItem(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
