package com.peldevia.makibase.activitiesweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;

/** Test steps shared by the web screen tests: what a user taps and what a page reports. */
final class WebScreens {
    private WebScreens() {
    }

    /** The sheet the screen shows in its bottomsheet, or null. */
    static MenuSheetView shownSheet(Activity activity) {
        BottomSheetLayout layout = activity.findViewById(R.id.bottomsheet);
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof MenuSheetView) return (MenuSheetView) layout.getChildAt(i);
        }
        return null;
    }

    /** Taps the item of the shown sheet as a user does. */
    static void tapSheetItem(Activity activity, int id) {
        MenuSheetView sheet = shownSheet(activity);
        AbsListView list = null;
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i) instanceof AbsListView) list = (AbsListView) sheet.getChildAt(i);
        }
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (((MenuItem) list.getAdapter().getItem(position)).getItemId() == id) {
                list.performItemClick(null, position, id);
                return;
            }
        }
        throw new AssertionError("no sheet item " + id);
    }

    static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
