/*
 * Binds this BaseSocialActivity subclass to LinkedIn via getSocialNetwork, with findCachedView
 * memoizing view lookups in a lazily built map.
 */
package com.peldevia.makibase.activitiesweb.socials;

import app.common.model.SocialNetwork;

import app.ui.share.BaseSocialActivity;

import android.view.View;

import java.util.HashMap;

public final class LinkedInActivity extends BaseSocialActivity {

    public HashMap viewCache;

    /**
     * Calls findViewById only on a miss; a stored null counts as a miss, so absent ids are looked
     * up each time.
     */
    @Override
    public View findCachedView(final int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public SocialNetwork getSocialNetwork() {
        return SocialNetwork.LINKEDIN;
    }
}
