/*
 * Maps each theme to the string code it is stored under and the style resource it applies.
 * fromCode turns a stored code back into a theme and falls back to MakiWhite, and toString returns
 * the code, so the string form of a theme is the same value fromCode accepts.
 */
package app.common.model;

import com.peldevia.maki.R;

public enum AppTheme {
    MakiWhite("googlebluedark", R.style.MakiWhite),
    FacebookBlue("facebookblue", R.style.FacebookBlue),
    MaterialDark("materialdark", R.style.MaterialDark),
    DarkBlue("bluegreydark", R.style.BlueDark),
    Amoled("darktheme", R.style.NightMode),
    BlackWhite("blackwhitedark", R.style.BlackAndWhite),
    Red("reddark", R.style.Red),
    Falcon("falcondark", R.style.Falcon),
    Pink("pinkdark", R.style.MaterialPink),
    Purple("deeppurpledark", R.style.DeepPurple),
    Green("greendark", R.style.DarkGreen),
    LightGreen("lightgreendark", R.style.LightGreen),
    Amber("amberdark", R.style.Amber),
    Orange("deeporangedark", R.style.DeepOrange),
    Cyan("cyandark", R.style.Cyan),
    Viber("viberdark", R.style.Viber),
    WhatsApp("whatsappdark", R.style.WhatsApp),
    Telegram("telegramdark", R.style.Telegram),
    Twitter("twitterdark", R.style.MakiTwitter),
    Tumblr("tumblrdark", R.style.MakiTumblr),
    GooglePlus("googlepdark", R.style.MakiGoogle),
    VK("vkdark", R.style.MakiVK),
    Reddit("redditdark", R.style.MakiReddit),
    DarkBlueOld("mdarkblue", R.style.BlueDarkOld);

    public final String themeCode;
    public final int styleRes;

    /**
     * Scans the values in declaration order and compares each code to the argument, so a null
     * argument returns MakiWhite instead of throwing. Matching is exact and case-sensitive:
     * "reddark" gives Red, while "Reddark" or "red" gives MakiWhite.
     */
    public static final AppTheme fromCode(String themeCode) {
        for (AppTheme theme: values()) {
            if (theme.themeCode.equals(themeCode)) {
                return theme;
            }
        }
        return MakiWhite;
    }

    private AppTheme(String themeCode, final int styleRes) {
        this.themeCode = themeCode;
        this.styleRes = styleRes;
    }

    @Override
    public String toString() {
        return themeCode;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion companion = new Companion();
}
