package app.main.core.models;

/**
 * A feature listed on the Plus screen: title and summary strings, an icon and the colour its
 * icon is shown in.
 */
public class FeatureItem {

    public final int title;
    public final int summary;
    public final int icon;
    public final int color;

    public FeatureItem(int title, int summary, int icon, int color) {
        this.title = title;
        this.summary = summary;
        this.icon = icon;
        this.color = color;
    }
}
