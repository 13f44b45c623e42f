package app.ui.share;

import app.common.AppUtils;
import app.common.model.SocialNetwork;

import android.content.Intent;
import android.view.MenuItem;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

import m.n.b.l_2;
import m.n.c.h_2;
import m.n.c.i_2;

public final class ShareMenuItemClick extends i_2 implements l_2<MenuItem, Boolean> {
    public final BaseSocialActivity activity;

    public ShareMenuItemClick(BaseSocialActivity baseSocialActivity) {
        super(1);
        this.activity = baseSocialActivity;
    }

    @Override
    public Object c(Object o) {
        MenuItem menuItem2 = (MenuItem) o;
        h_2.e(menuItem2, "item");
        BottomSheetLayout layout = (BottomSheetLayout) this.activity.findCachedView(R.id.bottomsheet);
        h_2.c(layout);
        if (layout.h()) {
            BottomSheetLayout layout1 = (BottomSheetLayout) this.activity.findCachedView(R.id.bottomsheet);
            h_2.c(layout1);
            layout1.f(null);
        }
        int item = menuItem2.getItemId();
        if (item == R.id.facebook) {
            // With power_saving off, Facebook opens the in-app MainActivity; with it on, Facebook
            // goes through launchNetwork like every other network.
            if (!this.activity.getPreferences().getBoolean("power_saving", false)) {
                Intent intent = new Intent(this.activity, MainActivity.class);
                // Every branch uses requestCode2, so the activity cannot tell from the result code
                // which network was opened.
                this.activity.startActivityForResult(intent, this.activity.requestCode2);
            } else {
                AppUtils.launchNetwork(SocialNetwork.FACEBOOK, this.activity, this.activity.requestCode2);
            }
        } else if (item == R.id.twitter) {
            AppUtils.launchNetwork(SocialNetwork.TWITTER, this.activity, this.activity.requestCode2);
        } else if (item == R.id.instagram) {
            AppUtils.launchNetwork(SocialNetwork.INSTAGRAM, this.activity, this.activity.requestCode2);
        } else if (item == R.id.reddit) {
            AppUtils.launchNetwork(SocialNetwork.REDDIT, this.activity, this.activity.requestCode2);
        } else if (item == R.id.tumblr) {
            AppUtils.launchNetwork(SocialNetwork.TUMBLR, this.activity, this.activity.requestCode2);
        } else if (item == R.id.pinterest) {
            AppUtils.launchNetwork(SocialNetwork.PINTEREST, this.activity, this.activity.requestCode2);
        } else if (item == R.id.linkedin) {
            AppUtils.launchNetwork(SocialNetwork.LINKEDIN, this.activity, this.activity.requestCode2);
        } else if (item == R.id.tiktok) {
            AppUtils.launchNetwork(SocialNetwork.TIKTOK, this.activity, this.activity.requestCode2);
        } else if (item == R.id.telegram) {
            AppUtils.launchNetwork(SocialNetwork.TELEGRAM, this.activity, this.activity.requestCode2);
        } else if (item == R.id.vk) {
            AppUtils.launchNetwork(SocialNetwork.VK, this.activity, this.activity.requestCode2);
        }
        // TRUE is returned for every item, including ids that match no branch and launch nothing.
        return Boolean.TRUE;
    }
}
