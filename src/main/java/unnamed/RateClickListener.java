/*
 * Opens an external page on click and then sets the rated flag in the default shared preferences.
 * Mode 0 opens the store_link string resource, mode 1 opens a fixed web address through
 * AppUtils.openUrl, and other modes throw NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.peldevia.maki.R;

import androidx.preference.PreferenceManager;

import app.common.AppUtils;

public final class RateClickListener implements View.OnClickListener {
    public final int mode;

    public final Object context;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                AppUtils.openUrl("https://touch.facebook.com/demopage/", (Context) this.context);
                PreferenceManager.getDefaultSharedPreferences((Context) this.context).edit().putBoolean("is_rated_huawei", true).apply();
                return;
            }
            throw null;
        }
        ((Context) this.context).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(((Context) this.context).getString(R.string.store_link))));
        PreferenceManager.getDefaultSharedPreferences((Context) this.context).edit().putBoolean("is_rated_huawei", true).apply();
    }

    public RateClickListener(int mode, Object context) {
        this.mode = mode;
        this.context = context;
    }
}
