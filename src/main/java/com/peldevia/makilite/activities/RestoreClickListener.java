/*
 * Handles RestoreActivity button clicks by action code: 0 opens an email chooser, 1 opens a social
 * page through the activity's AppHelper, and any other code throws.
 */
package com.peldevia.makilite.activities;

import app.main.core.utils.AppHelper;
import app.main.core.utils.AppInfo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peldevia.maki.R;

import m.l.c.i_2;

public final class RestoreClickListener implements View.OnClickListener {

    public final int action;
    public final Object owner;


    @Override
    public final void onClick(View it) {
        switch(this.action) {
            case 0:
                // SENDTO with a mailto URI limits the chooser to apps that handle mail, and the
                // subject is the app name string.
                Intent intent = new Intent(
                        "android.intent.action.SENDTO",
                        Uri.fromParts("mailto", "support@mail.example", (String)null)
                );
                intent.putExtra("android.intent.extra.SUBJECT", (String)((RestoreActivity) owner).getString(R.string.maki_name));
                StringBuilder body = new StringBuilder();
                AppInfo appInfo = AppInfo.INSTANCE;
                // The body starts with two blank lines before the AppInfo text, which leaves room
                // for the user's message above that text.
                intent.putExtra("android.intent.extra.TEXT", body.append("\n\n").append(appInfo.getInfoText((RestoreActivity) owner)).toString());
                ((RestoreActivity) owner).startActivity(Intent.createChooser(intent, ((RestoreActivity)owner).getString(R.string.choose_email_client)));
                break;
            case 1:
                    // appHelper is inherited from BaseActivity, and a null helper stops the click
                    // before the page opens.
                    AppHelper helper = ((RestoreActivity) owner).appHelper;
                    if (helper == null) {
                        i_2.a();
                        throw null;
                    } else {
                        helper.openPage("https://m.facebook.com/examplepage/");
                    }
                break;
            default:
                throw null;
        }

    }

    public RestoreClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
