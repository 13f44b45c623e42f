/*
 * Gives each network a title string, a preference key, a host and an icon drawable. LASTOPENED and
 * NOTFOUND reuse the first entry's title, host and icon. NOTFOUND also has the same preference key
 * as FACEBOOK, so those two cannot be told apart by key alone. TIKTOK's host includes a path, so
 * host is not always a bare host name.
 */
package app.common.model;

import com.peldevia.maki.R;

public enum SocialNetwork {
    FACEBOOK(R.string.facebook, "facebook_first", "touch.facebook.com", R.drawable.facebook_white),
    TWITTER(R.string.twitter, "twitter_first", "mobile.twitter.com", R.drawable.twitter_white),
    INSTAGRAM(R.string.instagram, "instagram_first", "instagram.com", R.drawable.instagram_white),
    TUMBLR(R.string.tumblr, "tumblr_first", "tumblr.com", R.drawable.tumblr_white),
    REDDIT(R.string.reddit, "reddit_first", "reddit.com", R.drawable.reddit_white),
    VK(R.string.vk, "vk_first", "vk.com", R.drawable.vk_white),
    PINTEREST(R.string.pinterest, "pinterest_first", "pinterest.com", R.drawable.pinterest_white),
    TELEGRAM(R.string.telegram, "telegram_first", "web.telegram.org", R.drawable.telegram_white),
    LINKEDIN(R.string.linkedin, "linkedin_first", "www.linkedin.com", R.drawable.linkedin),
    TIKTOK(R.string.tik_tok, "tiktok_first", "www.tiktok.com/trending/", R.drawable.tiktok),
    LASTOPENED(R.string.facebook, "last_social_first", "touch.facebook.com", R.drawable.facebook_white),
    NOTFOUND(R.string.facebook, "facebook_first", "touch.facebook.com", R.drawable.facebook_white);

    public final String host;
    public final int iconRes;
    public final String preferenceKey;
    public final int titleRes;

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Arguments run title, key, host, icon, which differs from the field order, so reordering them
     * would silently swap the two ints or the two strings.
     */
    private SocialNetwork(int titleRes, String preferenceKey, String host, int iconRes) {
        this.titleRes = titleRes;
        this.preferenceKey = preferenceKey;
        this.host = host;
        this.iconRes = iconRes;
    }
}
