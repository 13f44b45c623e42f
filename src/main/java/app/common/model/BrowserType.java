/*
 * Lists three ways of opening links, each with a string key that toString returns, so the string
 * form of a value is its key.
 */
package app.common.model;

public enum BrowserType {
    ChromeCustomTabs("custom_tabs"), MakiBrowser("maki_browser"), ExternalBrowser("external_browser");

    public final String key;

    BrowserType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
