/*
 * Handles clicks for the help screen's two buttons with one listener type: the index given at
 * construction picks the action, and the target is cast to HelpActivity when the click arrives.
 * Index 0 opens a chooser for composing a feedback mail, and index 1 opens a fixed web page
 * through AppUtils.
 */
package com.peldevia.makilite.activities;

import app.browser.support.UrlUtils;
import app.common.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    @Override
    public final void onClick(View view) {
        // Any index other than 0 or 1 falls to the default branch and throws a
        // NullPointerException.
        switch(this.index) {
            case 0:
                Intent i = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "feedback@app.example", null));
                i.putExtra("android.intent.extra.SUBJECT", ((HelpActivity)this.target).getString(R.string.maki_name));
                // The mail body starts with two line breaks, followed by the device details from
                // UrlUtils.
                String s="\n\n"+UrlUtils.getDeviceInfo((HelpActivity) this.target);
                i.putExtra("android.intent.extra.TEXT", s);
                HelpActivity activity = (HelpActivity)this.target;
                activity.startActivity(Intent.createChooser(i, activity.getString(R.string.choose_email_client)));
                break;
            case 1:
                HelpActivity urlOpener = (HelpActivity)this.target;
                if (urlOpener == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                AppUtils.openUrl("https://m.facebook.com/placeholderpage/", urlOpener);
                break;
            default:
                throw null;
        }
    }

    public ActionClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }
}
