/*
 * Click handler shared by two AboutActivity buttons; it picks its action from the which code and
 * opens pages through the target's appHelper.
 */
package com.peldevia.makilite.activities;

import com.app.core.helpers.AppHelper;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

// which: 0 opens the Facebook page, 1 opens the thanks page
public final class AboutClickListener implements View.OnClickListener {
    public final int which;
    public final Object target;

    /**
     * target is kept as an Object and cast on each click, so any target that is not an
     * AboutActivity fails with ClassCastException only when the button is tapped.
     */
    public AboutClickListener(int which, Object target) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        switch (which) {
            case 0:
                AppHelper appHelper = ((AboutActivity) target).appHelper;
                if (appHelper != null) {
                    appHelper.openFacebook("https://m.facebook.com/exampledeveloper/");
                    return;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            case 1:
                AppHelper helper = ((AboutActivity) target).appHelper;
                if (helper != null) {
                    helper.openUrl("https://developer.example/thanks_activity.html");
                    return;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            // Any code other than 0 or 1 throws NullPointerException at click time.
            default:
                throw null;
        }
    }
}
