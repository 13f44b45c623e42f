package app.social.core.models;

import android.content.Context;

/**
 * An item of the More tab: a shortcut to a page (title, path under the mobile site, icon) or a
 * tile (title, background colour, icon). The context resolves the icon.
 */
public class ShortcutItem {
    public String title;
    public String path;
    public int backgroundRes;
    public int iconRes;
    public Context context;

    /** A shortcut opening path under the mobile site. */
    public ShortcutItem(String title, String path, int iconRes, Context context) {
        this.title = title;
        this.path = path;
        this.iconRes = iconRes;
        this.context = context;
    }

    /** A tile drawn on the backgroundRes colour. */
    public ShortcutItem(String title, int backgroundRes, int iconRes, Context context) {
        this.title = title;
        this.backgroundRes = backgroundRes;
        this.iconRes = iconRes;
        this.context = context;
    }
}
