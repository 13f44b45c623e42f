package app.social.core.models;

import android.graphics.drawable.Drawable;

/**
 * A row of a settings list: its title, its icon and the action key reported when it is chosen.
 */
public class SettingsItem {
    public String title;
    public Drawable icon;
    public String action;

    public SettingsItem(String title, Drawable icon, String action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }
}
