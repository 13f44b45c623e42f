/*
 * Handles clicks in the main overflow menu by acting on the web page that the current pager tab
 * shows. It first maps the pager position to a fragment, and that numbering shifts when messenger
 * is enabled. It then dismisses any showing bottom sheet and runs the chosen action: open in an
 * external browser, add to favourites, create a home shortcut, or share the name and link. If no
 * fragment is found, an error toast is shown instead.
 */
package app.base;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import app.common.AppUtils;
import app.ui.more.BaseWebFragment;
import app.common.model.MessengerVariant;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

import es.dmoral.toasty.Toasty;
import kotlin.jvm.functions.Function1;

public final class MainMenuListener implements Function1<MenuItem, Boolean> {

    public final MainActivity activity;

    public MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Boolean invoke(MenuItem obj) {
        MenuItem menuItem = obj;

        MainActivity mainActivity = activity;
        int itemId = menuItem.getItemId();

        MainActivity hostActivity;
        BaseWebFragment baseWebFragment = null;
        // Without messenger the pager has three mapped positions: 1 is friends, 2 is
        // notifications, and anything else, including 0 or an out-of-range index, falls to the
        // news feed.
        if (!AppUtils.isMessengerEnabled(mainActivity.preferences)) {
            int currentItem = mainActivity.viewPager.getCurrentItem();
            if (currentItem == 1) {
                hostActivity = mainActivity;
                baseWebFragment = hostActivity.friendsFragment;
            } else if (currentItem == 2) {
                hostActivity = mainActivity;
                baseWebFragment = hostActivity.notificationsFragment;
            } else {
                hostActivity = mainActivity;
                baseWebFragment = hostActivity.newsFeedFragment;
            }
        } else {
            // With messenger enabled, a messages tab takes position 2 and pushes notifications to
            // 3; e.g. current item 3 selects notificationsFragment here but would fall to the news
            // feed in the branch above.
            int tabItem = mainActivity.viewPager.getCurrentItem();
            if (tabItem == 1) {
                hostActivity = mainActivity;
                baseWebFragment = hostActivity.friendsFragment;
            } else if (tabItem == 2) {
                hostActivity = mainActivity;
                // The variant picks which fragment backs the messages tab: the messenger fragment
                // for MessengerMaki, the messages fragment for any other value.
                if (AppUtils.getMessengerVariant(hostActivity.preferences) == MessengerVariant.MessengerMaki) {
                    baseWebFragment = hostActivity.messengerFragment;
                } else {
                    baseWebFragment = hostActivity.messagesFragment;
                }
            } else if (tabItem == 3) {
                hostActivity = mainActivity;
                baseWebFragment = hostActivity.notificationsFragment;
            } else {
                hostActivity = mainActivity;
                baseWebFragment = hostActivity.newsFeedFragment;
            }
        }
        MainActivity toastContext = activity;
        // The chosen fragment field can be null; then no action runs and a retry toast is shown
        // instead.
        if (baseWebFragment != null) {
            MainActivity sheetActivity = hostActivity;
            // Any showing bottom sheet is dismissed before the action, whichever menu item was
            // chosen.
            if (sheetActivity.bottomSheet.isSheetShowing()) {
                sheetActivity.bottomSheet.dismissSheet();
            }
            if (itemId == R.id.open_in) {
                // open in external browser
                Intent intent = new Intent("android.intent.action.VIEW");
                // The fragment's base URL is handed to whichever app handles VIEW, so the page
                // leaves the in-app web view.
                intent.setData(Uri.parse(baseWebFragment.getBaseUrl()));
                mainActivity.startActivity(intent);
            } else if (itemId == R.id.favorites) {
                // add page to favorites
                AppUtils.addFavorite(baseWebFragment.getAppName(), baseWebFragment.getBaseUrl(), mainActivity, "simple_pins");
            } else if (itemId != R.id.share) {
                // Item ids other than open_in, favorites, share and shortcut reach this point and
                // do nothing beyond the sheet dismissal.
                if (itemId == R.id.shortcut) {
                    // create shortcut
                    Bitmap bitmap = baseWebFragment.appIcon;
                    // Falls back to the bundled app icon when the fragment holds no icon bitmap.
                    if (bitmap == null) {
                        Resources resources = baseWebFragment.getResources();
                        bitmap = BitmapFactory.decodeResource(resources, R.drawable.app_icon);
                    }
                    AppUtils.createShortcut(baseWebFragment.getAppName(), baseWebFragment.getBaseUrl(), bitmap, mainActivity);
                }
            } else {
                // share title and link
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                // The shared text is the name and URL joined by one space; e.g. name Feed and URL
                // u give "Feed u".
                shareIntent.putExtra("android.intent.extra.TEXT", baseWebFragment.getAppName() + ' ' + baseWebFragment.getBaseUrl());
                Intent chooser = Intent.createChooser(shareIntent, mainActivity.getString(R.string.share_action));
                mainActivity.startActivity(chooser);
            }
        } else {
            Toasty.error(toastContext, toastContext.getString(R.string.try_again), Toast.LENGTH_LONG, false).show();
            return true;
        }
        // True is returned on every path, so each click is reported as handled.
        return true;
    }
}
