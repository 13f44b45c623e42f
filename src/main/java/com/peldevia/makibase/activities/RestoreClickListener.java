/*
 * Handles the RestoreActivity buttons by index. Index 0 drafts a support email with the app name
 * and device details, and index 1 opens the Facebook page through AppUtils.openUrl. The owner is
 * cast to RestoreActivity on each click.
 */
package com.peldevia.makibase.activities;

import app.common.AppUtils;
import app.browser.support.UrlUtils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peldevia.maki.R;

public final class RestoreClickListener implements View.OnClickListener {
    public final int index;
    public final Object owningActivity;

    public RestoreClickListener(int index, Object owningActivity) {
        this.index = index;
        this.owningActivity = owningActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.index) {
            case 0:
                // A SENDTO intent with a mailto URI limits the chooser to email apps.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@mail.example", (String) null));
                intent.putExtra("android.intent.extra.SUBJECT", ((RestoreActivity) this.owningActivity).getString(R.string.maki_name));
                // Two leading newlines leave blank lines above the device information for the
                // user's message.
                intent.putExtra("android.intent.extra.TEXT", "\n\n" + UrlUtils.getDeviceInfo((RestoreActivity) this.owningActivity));
                ((RestoreActivity) this.owningActivity).startActivity(Intent.createChooser(intent, ((RestoreActivity) this.owningActivity).getString(R.string.choose_email_client)));
                return;
            case 1:
                AppUtils.openUrl("https://touch.facebook.com/examplepage/", (RestoreActivity) this.owningActivity);
                return;
            default:
                // Any index other than 0 or 1 throws a NullPointerException when clicked.
                throw null;
        }
    }
}
