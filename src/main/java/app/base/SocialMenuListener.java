/*
 * Maps a clicked menu item id to one of nine social networks and asks AppUtils to open it, passing
 * the activity's finish request code. An id that matches none of them opens nothing. The bottom
 * sheet is then dismissed if it is showing, and every item is reported as handled.
 */
package app.base;

import android.view.MenuItem;

import app.common.AppUtils;
import app.common.model.SocialNetwork;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

import kotlin.jvm.functions.Function1;

public final class SocialMenuListener implements Function1<MenuItem, Boolean> {

    public final MainActivity activity;

    public SocialMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean invoke(MenuItem obj) {
        SocialNetwork social;
        MenuItem menuItem = obj;

        MainActivity mainActivity = activity;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.twitter) {
            social = SocialNetwork.TWITTER;
        } else if (itemId == R.id.instagram) {
            social = SocialNetwork.INSTAGRAM;
        } else if (itemId == R.id.reddit) {
            social = SocialNetwork.REDDIT;
        } else if (itemId == R.id.tumblr) {
            social = SocialNetwork.TUMBLR;
        } else if (itemId == R.id.pinterest) {
            social = SocialNetwork.PINTEREST;
        } else if (itemId == R.id.telegram) {
            social = SocialNetwork.TELEGRAM;
        } else if (itemId == R.id.vk) {
            social = SocialNetwork.VK;
        } else if (itemId == R.id.linkedin) {
            social = SocialNetwork.LINKEDIN;
        } else if (itemId == R.id.tiktok) {
            social = SocialNetwork.TIKTOK;
        } else {
            social = null;
        }
        // Null means the id matched none of the branches; the sheet is still dismissed below.
        if (social != null) {
            AppUtils.openSocialNetwork(social, mainActivity, mainActivity.finishRequestCode);
        }
        // Dismissal follows the open call for every item, matched or not.
        MainActivity hostActivity = activity;
        if (hostActivity.bottomSheet.isSheetShowing()) {
            hostActivity.bottomSheet.dismissSheet();
        }
        return true;
    }
}
