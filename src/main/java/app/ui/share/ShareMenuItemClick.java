/*
 * Menu-item callback, usable as a one-argument function, that handles a choice in the share sheet.
 * It first closes the bottom sheet if it is showing, then maps the item id to a social network and
 * opens it with the activity's networkRequestCode. The facebook id starts MainActivity for a
 * result, unless the power_saving preference is on, in which case it opens through AppUtils like
 * the others. It always returns true.
 */
package app.ui.share;

import app.common.AppUtils;
import app.common.model.SocialNetwork;

import android.content.Intent;
import android.view.MenuItem;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ShareMenuItemClick extends Lambda<Boolean> implements Function1<MenuItem, Boolean> {
    public final BaseSocialActivity activity;

    public ShareMenuItemClick(BaseSocialActivity baseSocialActivity) {
        // The 1 passed to Lambda is the function's arity, matching the single MenuItem argument.
        super(1);
        this.activity = baseSocialActivity;
    }

    @Override
    public Boolean invoke(MenuItem o) {
        MenuItem menuItem2 = (MenuItem) o;
        Intrinsics.checkNotNullParameter(menuItem2, "item");
        // If findCachedView finds no bottomsheet view, checkNotNull throws NullPointerException,
        // so the activity's layout has to contain that id.
        BottomSheetLayout layout = (BottomSheetLayout) this.activity.findCachedView(R.id.bottomsheet);
        Intrinsics.checkNotNull(layout);
        if (layout.isSheetShowing()) {
            BottomSheetLayout layout1 = (BottomSheetLayout) this.activity.findCachedView(R.id.bottomsheet);
            Intrinsics.checkNotNull(layout1);
            layout1.dismissSheet();
        }
        // Ids not matched below fall through with no action, but the sheet has already been
        // dismissed and true is still returned.
        int item = menuItem2.getItemId();
        if (item == R.id.facebook) {
            // power_saving defaults to false, so with no stored value the in-app MainActivity is
            // started.
            if (!this.activity.getPreferences().getBoolean("power_saving", false)) {
                Intent intent = new Intent(this.activity, MainActivity.class);
                // Every branch uses networkRequestCode, so the activity cannot tell from the result code
                // which network was opened.
                this.activity.startActivityForResult(intent, this.activity.networkRequestCode);
            } else {
                AppUtils.openSocialNetwork(SocialNetwork.FACEBOOK, this.activity, this.activity.networkRequestCode);
            }
        } else if (item == R.id.twitter) {
            AppUtils.openSocialNetwork(SocialNetwork.TWITTER, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.instagram) {
            AppUtils.openSocialNetwork(SocialNetwork.INSTAGRAM, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.reddit) {
            AppUtils.openSocialNetwork(SocialNetwork.REDDIT, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.tumblr) {
            AppUtils.openSocialNetwork(SocialNetwork.TUMBLR, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.pinterest) {
            AppUtils.openSocialNetwork(SocialNetwork.PINTEREST, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.linkedin) {
            AppUtils.openSocialNetwork(SocialNetwork.LINKEDIN, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.tiktok) {
            AppUtils.openSocialNetwork(SocialNetwork.TIKTOK, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.telegram) {
            AppUtils.openSocialNetwork(SocialNetwork.TELEGRAM, this.activity, this.activity.networkRequestCode);
        } else if (item == R.id.vk) {
            AppUtils.openSocialNetwork(SocialNetwork.VK, this.activity, this.activity.networkRequestCode);
        }
        return Boolean.TRUE;
    }
}
