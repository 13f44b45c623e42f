/*
 * Handles IntroActivity clicks by action code. 0 finishes the intro, 1 opens the privacy-policy
 * link string through an AppHelper built from the activity and its prefs, and any other code
 * throws.
 */
package com.peldevia.makilite.activities;

import app.main.core.utils.AppHelper;

import android.content.SharedPreferences;
import android.view.View;

import com.peldevia.maki.R;

import m.l.c.i_2;

public final class IntroClickListener implements View.OnClickListener {

    public final int action;

    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch(this.action) {
            case 0:
                ((IntroActivity)this.owner).finish();
                break;
            case 1:
                IntroActivity activity = (IntroActivity) this.owner;
                // prefs is assigned in IntroActivity.onCreate, so a click after creation finds it
                // set.
                SharedPreferences prefs = activity.prefs;
                if (prefs == null) {
                    i_2.a();
                    throw null;
                }
                // A new AppHelper is built on each click rather than kept between clicks.
                AppHelper helper = new AppHelper(activity, prefs);
                helper.openLink(((IntroActivity) owner).getString(R.string.privacy_policy_link));
                break;
            default:
                throw null;
        }

    }

    public IntroClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
