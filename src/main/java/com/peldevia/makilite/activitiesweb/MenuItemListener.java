/*
 * Handles a tap on an item in one of the two bottom sheets that MessagesActivity builds, and acts
 * on the page loaded in that activity's WebView. MessagesActivity creates a new instance for each
 * sheet, passing a sheetType, itself and the BottomSheetLayout, and hands it to
 * AppUtils.createMenuSheet as the item callback. invoke first closes the sheet and then dispatches
 * on the item id. The overflow sheet opens, bookmarks, shares or makes a shortcut for the current
 * URL. The call sheet starts MessagesCallActivity once microphone or camera permissions are held,
 * and every action except the call sheet's permission request needs the activity's WebView to be
 * non-null.
 */
package com.peldevia.makilite.activitiesweb;

import app.browser.support.WebDataStore;
import app.common.AppUtils;
import app.common.model.BookmarkItem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makilite.activities.MessagesCallActivity;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One listener class serves two sheets, selected by sheetType: 0 is the call sheet and 1 is the
 * overflow sheet.
 */
public final class MenuItemListener extends Lambda implements Function1 {
    public final int sheetType;
    /**
     * Supplies the WebView, the permission arrays and the context that every action uses.
     */
    public final MessagesActivity activity;
    /**
     * The sheet this listener serves; it is closed before each action runs.
     */
    public final BottomSheetLayout sheetLayout;

    public MenuItemListener(int sheetType, MessagesActivity activity, BottomSheetLayout sheetLayout) {
        // Lambda's constructor takes the arity, which is 1 here because invoke receives exactly
        // one argument, the MenuItem.
        super(1);
        this.sheetType = sheetType;
        this.activity = activity;
        this.sheetLayout = sheetLayout;
    }

    /**
     * Receives the chosen menu item, which must not be null. Any sheetType other than 0 or 1
     * throws. Otherwise this always returns true, even for ids it does not handle.
     */
    @Override
    public final Object invoke(Object obj) {
        String string;
        Intent intent;
        String str;
        // sheetType 1 is handled inside this branch, and 0 falls through to the call-sheet code
        // after it.
        int i = this.sheetType;
        if (i != 0) {
            if (i == 1) {
                MenuItem menuItem = (MenuItem) obj;
                if (menuItem == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                int itemId = menuItem.getItemId();
                BottomSheetLayout bottomSheetLayout = this.sheetLayout;
                Intrinsics.checkNotNullExpressionValue(bottomSheetLayout, "bottomSheetLayout");
                // The sheet is closed before any action, so it is dealt with
                // even when the item starts another activity.
                if (bottomSheetLayout.isSheetShowing()) {
                    this.sheetLayout.dismissSheet();
                }
                if (itemId == R.id.open_in) {
                    // Opens the current URL in whatever app handles ACTION_VIEW; if no app handles
                    // it, startActivity throws ActivityNotFoundException.
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    WebView webView = this.activity.getWebView();
                    if (webView != null) {
                        intent2.setData(Uri.parse(webView.getUrl()));
                        this.activity.startActivity(intent2);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else if (itemId != R.id.shortcut) {
                    if (itemId == R.id.favorites) {
                        // The bookmark is filled from the page's current title and URL.
                        BookmarkItem bookmark = new BookmarkItem(null, null);
                        WebView webView = this.activity.getWebView();
                        if (webView == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        bookmark.title = webView.getTitle();
                        bookmark.url = webView.getUrl();
                        // The whole list stored under simple_pins is read, the new entry is
                        // appended and the list is written back, so pinning the same page twice
                        // stores two entries.
                        ArrayList<BookmarkItem> pins = WebDataStore.loadBookmarks(this.activity, "simple_pins");
                        pins.add(bookmark);
                        WebDataStore.saveBookmarks(pins, this.activity, "simple_pins");
                        Context baseContext = this.activity.getBaseContext();
                        string = this.activity.getString(R.string.added);
                        Toasty.info(baseContext, string, Toast.LENGTH_SHORT, true).show();
                    } else if (itemId == R.id.share) {
                        // Only the URL is shared, as plain text, through a system chooser titled
                        // with share_action.
                        Intent intent3 = new Intent("android.intent.action.SEND");
                        intent3.setType("text/plain");
                        WebView webView = this.activity.getWebView();
                        if (webView == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        intent3.putExtra("android.intent.extra.TEXT", webView.getUrl());
                        Intent createChooser = Intent.createChooser(intent3, this.activity.getString(R.string.share_action));
                        this.activity.startActivity(createChooser);
                    }
                } else {
                    WebView webView = this.activity.getWebView();
                    if (webView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    // Title and URL are checked non-null before the home-screen shortcut is built,
                    // so a page without a title makes this throw; the favicon is passed unchecked.
                    String title = webView.getTitle();
                    Intrinsics.checkNotNullExpressionValue(title, "webView!!.title");
                    String url = webView.getUrl();
                    Intrinsics.checkNotNullExpressionValue(url, "webView!!.url");
                    AppUtils.createShortcut(title, url, webView.getFavicon(), this.activity);
                }
                // Unhandled ids also reach this line and report the tap as consumed.
                return true;
            }
            throw null;
        }
        MenuItem menuItem2 = (MenuItem) obj;
        if (menuItem2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        int itemId2 = menuItem2.getItemId();
        BottomSheetLayout bottomSheetLayout2 = this.sheetLayout;
        Intrinsics.checkNotNullExpressionValue(bottomSheetLayout2, "bottomSheetLayout");
        if (bottomSheetLayout2.isSheetShowing()) {
            this.sheetLayout.dismissSheet();
        }
        // Audio calls need only audioPermissions, while video calls below need callPermissions.
        if (itemId2 == R.id.maki_call) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If a permission is missing, the activity requests it and nothing starts, so the
                // user has to pick the item again after granting.
                if (!AppUtils.hasPermissions(this.activity.audioPermissions, this.activity)) {
                    this.activity.requestMissingPermissions(this.activity.audioPermissions);
                    return true;
                }
                intent = new Intent(this.activity, MessagesCallActivity.class);
                WebView webView8 = this.activity.getWebView();
                if (webView8 != null) {
                    str = webView8.getUrl();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                intent = new Intent(this.activity, MessagesCallActivity.class);
                WebView webView9 = this.activity.getWebView();
                if (webView9 != null) {
                    str = webView9.getUrl();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            // MessagesCallActivity receives the current page URL as LINK and the call kind as
            // TYPE.
            intent.putExtra("LINK", str);
            intent.putExtra("TYPE", "AUDIO");
            this.activity.startActivity(intent);
        } else if (itemId2 == R.id.maki_video) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!AppUtils.hasPermissions(this.activity.callPermissions, this.activity)) {
                    this.activity.requestMissingPermissions(this.activity.callPermissions);
                    return true;
                }
                intent = new Intent(this.activity, MessagesCallActivity.class);
                WebView webView10 = this.activity.getWebView();
                if (webView10 != null) {
                    str = webView10.getUrl();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                intent = new Intent(this.activity, MessagesCallActivity.class);
                WebView webView11 = this.activity.getWebView();
                if (webView11 != null) {
                    str = webView11.getUrl();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            intent.putExtra("LINK", str);
            // Same extras as the audio branch, with TYPE set to VIDEO.
            intent.putExtra("TYPE", "VIDEO");
            this.activity.startActivity(intent);
        }
        return true;
    }
}
