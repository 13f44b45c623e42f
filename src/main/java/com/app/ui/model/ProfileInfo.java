package com.app.ui.model;

/**
 * The signed-in user's profile as read from the site: name, cover picture URL and profile
 * picture URL (either URL may be null).
 */
public class ProfileInfo {
    public String name;
    public String coverUrl;
    public String pictureUrl;

    public ProfileInfo(String name, String coverUrl, String pictureUrl) {
        this.name = name;
        this.coverUrl = coverUrl;
        this.pictureUrl = pictureUrl;
    }
}
