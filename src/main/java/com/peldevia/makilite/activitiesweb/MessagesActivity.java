/*
 * Shows one conversation in a WebView, fills a header with the contact's name and picture, and
 * handles menu taps, page events and link clicks. onCreate may show a network warning, sets the
 * user agent, clears cookies if a logout was flagged, registers the activity as the
 * CallbackWebViewClient listener and loads the LINK extra. The options menu opens a call sheet or
 * an overflow bottom sheet backed by MenuItemListener, which reads this activity's WebView and
 * permission arrays. The page-load callbacks inject scripts and theming, with loadAttempts
 * limiting how often theming is reapplied per page. onUrlOverride decides which links stay inside
 * the WebView.
 */
package com.peldevia.makilite.activitiesweb;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.common.base.BaseWebActivity;
import app.social.core.dialogs.DialogBuilder;
import app.main.core.utils.LinkPreviewTask;
import app.webview.CallbackWebViewClient;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.messenger.MessengerProfileActivity;
import com.peldevia.makibase.webview.WebViewScroll;

import helpers.extensions.DialogExtKt;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hosts one web conversation. It is its CallbackWebViewClient's listener, so page events from the
 * WebView arrive here.
 */
public final class MessagesActivity extends BaseWebActivity {
    /**
     * Maps view ids to views for findCachedView; it is created on first use.
     */
    public HashMap viewCache;
    /**
     * Counts onPageLoadFinished calls since the last onPageLoadStarted, and theming stops once it
     * passes 10.
     */
    public int loadAttempts;
    /**
     * Video calls need camera and microphone. Audio calls need only the microphone.
     * MenuItemListener reads both arrays directly.
     */
    public final String[] callPermissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    public final String[] audioPermissions = {"android.permission.RECORD_AUDIO"};

    /**
     * Returns the cached view, or looks it up and caches it. A missing id is stored as null, so
     * get returns null again and findViewById runs again on each later call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public int provideLayoutId() {
        return R.layout.activity_messages;
    }

    /**
     * While a bottom sheet is showing, back closes the sheet and the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if (((BottomSheetLayout) findCachedView(R.id.bottomsheet)).isSheetShowing()) {
            ((BottomSheetLayout) findCachedView(R.id.bottomsheet)).dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        int i;
        DialogBuilder builder;
        String title;
        String message;
        String str;
        SharedPreferences sharedPreferences;
        // preferences, the WebView and its client are each checked non-null below, and a null one
        // throws.
        super.onCreate(bundle);
        sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // At most one warning can appear per launch. While first_slow is still true, only the
        // slow-connection dialog is considered. first_slow turns false only once that dialog has
        // been shown, and only after that can the mobile-data dialog branch run.
        if (sharedPreferences.getBoolean("first_slow", true)) {
            sharedPreferences = this.preferences;
            if (sharedPreferences == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // messenger_slow defaults to true, so this warning is on unless turned off, and it
            // appears only when DialogExtKt.isConnectionFast reports false.
            if (sharedPreferences.getBoolean("messenger_slow", true) && !DialogExtKt.isConnectionFast(this)) {
                builder = new DialogBuilder(this);
                title = getString(R.string.messenger_slow);
                Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.messenger_slow)");
                builder.setTitle(title);
                message = getString(R.string.messenger_slow_dialog);
                Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.messenger_slow_dialog)");
                builder.setMessage(message);
                i = R.string.got_it;
                builder.setPositiveButton(i, null);
                builder.show();
                str = "first_slow";
                sharedPreferences = this.preferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // The flag is cleared only after the dialog is shown, so the dialog appears at
                // most once; if the connection was fast, it is checked again on the next launch.
                sharedPreferences.edit().putBoolean(str, false).apply();
            }
        } else {
            sharedPreferences = this.preferences;
            if (sharedPreferences == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if (sharedPreferences.getBoolean("first_mobile", true)) {
                sharedPreferences = this.preferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // messenger_network defaults to false, so this dialog needs the setting turned on
                // and a mobile network; first_mobile is cleared only when the dialog is shown.
                if (sharedPreferences.getBoolean("messenger_network", false) && DialogExtKt.isMobileNetwork(this)) {
                    builder = new DialogBuilder(this);
                    title = getString(R.string.messenger_network);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.messenger_network)");
                    builder.setTitle(title);
                    message = getString(R.string.messenger_network_dialog);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.messenger_network_dialog)");
                    builder.setMessage(message);
                    i = R.string.got_it;
                    builder.setPositiveButton(i, null);
                    builder.show();
                    str = "first_mobile";
                    sharedPreferences = this.preferences;
                    if (sharedPreferences == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean(str, false).apply();
                }
            }
        }
        WebView webView = getWebView();
        if (webView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "webView!!.settings");
        // A fixed desktop user agent is set before any URL is loaded, so the first request already
        // uses it.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        SharedPreferences sharedPreferences2 = this.preferences;
        if (sharedPreferences2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // logout_messenger is a one-shot flag: cookies are cleared once and the flag is reset.
        if (sharedPreferences2.getBoolean("logout_messenger", false)) {
            AppUtils.clearCookies();
            sharedPreferences2 = this.preferences;
            if (sharedPreferences2 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            sharedPreferences2.edit().putBoolean("logout_messenger", false).apply();
        }
        CallbackWebViewClient webViewController = getWebViewClient();
        if (webViewController == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The listener is set before loadUrl, so the first page's start and finish callbacks reach
        // this activity.
        webViewController.listener = this;
        // A missing LINK extra throws at the null check after loadUrl has been called.
        String stringExtra = getIntent().getStringExtra("LINK");
        WebView webView2 = getWebView();
        if (webView2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        webView2.loadUrl(stringExtra);
        if (stringExtra == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Both helpers read the LINK value, and the id also builds profileLink below.
        boolean isConversation = AppUtils.isConversationLink(stringExtra);
        String conversationId = AppUtils.extractPeerId(stringExtra);
        // The header holds the name, and the click handler is attached to it.
        ViewGroup viewGroup = findViewById(R.id.messages_header);
        if (viewGroup == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        final TextView textView = (TextView) viewGroup.findViewById(R.id.profile_name_menu);
        // Only conversation links get a fetched name and picture. For other links the picture view
        // is set to GONE.
        if (isConversation) {
            // LinkPreviewTask fetches a name and picture for the id, and onResult writes them into
            // the header views.
            new LinkPreviewTask(conversationId, new LinkPreviewTask.OnPreviewResult() {
                @Override
                public final void onResult(String name, String imageUrl) {
                    // A null or empty name, or one that contains the fixed string in this check,
                    // leaves the header's existing text in place.
                    if (name != null && (name.length() > 0) && !name.contains("Facebook")) {
                        TextView textView2 = textView;
                        Intrinsics.checkNotNullExpressionValue(textView2, "nameView");
                        textView2.setText(name);
                    }
                    RequestCreator request = Picasso.get().load(imageUrl);
                    // Picasso neither reads from nor writes to its memory cache for this picture,
                    // and profile_default shows while loading and on failure.
                    request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                    request.placeholder(R.drawable.profile_default);
                    request.error(R.drawable.profile_default);
                    request.into((ImageView) MessagesActivity.this.findViewById(R.id.profile_picture_menu), null);
                }
            }).execute(new Void[0]);
        } else {
            View findViewById = findViewById(R.id.profile_picture_menu);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById<View>(R.id.profile_picture_menu)");
            findViewById.setVisibility(View.GONE);
        }
        // Built for every link but used only by the conversation click handler.
        final String profileLink = "https://www.messenger.com/t/" + conversationId;
        if (isConversation) {
            ViewGroup header = findViewById(R.id.messages_header);
            if (header == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Opens MessengerProfileActivity with the profile link, the name currently shown (so a
            // fetched name is passed if it has arrived) and the page URL as ORIG.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(MessagesActivity.this, MessengerProfileActivity.class);
                    intent.putExtra("LINK", profileLink);
                    TextView textView2 = textView;
                    Intrinsics.checkNotNullExpressionValue(textView2, "nameView");
                    intent.putExtra("NAME", textView2.getText());
                    WebView webView3 = MessagesActivity.this.getWebView();
                    if (webView3 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    intent.putExtra("ORIG", webView3.getUrl());
                    MessagesActivity.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mess, menu);
        return true;
    }

    /**
     * android.R.id.home closes the activity. The call and overflow items share
     * the sheet-building tail below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        String string;
        int i;
        BottomSheetLayout bottomSheetLayout;
        int i2;
        MenuSheetView.MenuType bottomSheetMenuType;
        MenuItemListener menuItemListener;
        if (menuItem == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.maki_call) {
            WebView webView = getWebView();
            if (webView == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String url = webView.getUrl();
            Intrinsics.checkNotNullExpressionValue(url, "webView!!.url");
            // The call sheet is only offered on conversation pages opened via an entry point or referral id
            if (!url.contains("&entrypoint")) {
                WebView webView2 = getWebView();
                if (webView2 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                String url2 = webView2.getUrl();
                Intrinsics.checkNotNullExpressionValue(url2, "webView!!.url");
                if (!url2.contains("&refid")) {
                    return true;
                }
            }
            // Even with one of those markers, a URL containing cid.g gets no sheet; these early
            // returns still report the item as handled.
            WebView webView3 = getWebView();
            if (webView3 == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            String url3 = webView3.getUrl();
            Intrinsics.checkNotNullExpressionValue(url3, "webView!!.url");
            if (url3.contains("cid.g")) {
                return true;
            }
            // Both branches set the menu resource, sheet type, title and MenuItemListener for the
            // shared showWithSheetView call; sheetType 0 selects the call handling in the
            // listener.
            bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
            i2 = R.menu.list_call;
            bottomSheetMenuType = MenuSheetView.MenuType.LIST;
            string = getString(R.string.call);
            menuItemListener = new MenuItemListener(0, this, bottomSheetLayout);
        } else if (itemId != R.id.maki_overflow) {
            // Any other id goes to the base activity.
            return super.onOptionsItemSelected(menuItem);
        } else {
            bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
            i2 = R.menu.list_sheet;
            bottomSheetMenuType = MenuSheetView.MenuType.LIST;
            i = R.string.settings_more;
            string = getString(i);
            // sheetType 1 selects the overflow handling in MenuItemListener.
            menuItemListener = new MenuItemListener(1, this, bottomSheetLayout);
        }
        bottomSheetLayout.showWithSheetView(AppUtils.createMenuSheet(this, i2, bottomSheetMenuType, string, menuItemListener));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refresh behavior is set up only when both the WebView and the swipe layout exist.
        if (getWebView() == null || ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)) == null) {
            return;
        }
        WebViewScroll webView = getWebView();
        if (webView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.maki_swipe);
        AppUtils.setupRefreshBehavior(webView, swipeRefreshLayout, true, null, this.preferences);
    }

    @Override
    public void onPageLoadFinished(String str) {
        WebView webView = getWebView();
        if (webView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The c.js asset runs after every finished load, before the optional video and image
        // scripts.
        webView.evaluateJavascript(AppUtils.readAsset(webView.getContext(), "c.js"), null);
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Video and image-viewer support are on unless disable_videos or disable_images_view is
        // set.
        if (!sharedPreferences.getBoolean("disable_videos", false)) {
            AppUtils.enableVideos(getWebView(), this);
        }
        sharedPreferences = this.preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        if (!sharedPreferences.getBoolean("disable_images_view", false)) {
            AppUtils.enableImageViewer(getWebView(), this);
        }
        // Theming is reapplied on each finish while loadAttempts is 0 to 10, so at most 11 times
        // per page. Example: after onPageLoadStarted sets 0, finishes 1 to 11 inject the CSS and
        // theme. The 11th finish sees 10, also stops the refresh spinner and sets the count to 11,
        // after which later finishes skip theming until the next page start.
        int i = this.loadAttempts;
        if (i <= 10) {
            WebThemeInjector.injectCss(this, getWebView(), "messenger/conversation.css");
            WebThemeInjector.applyMessengerTheme(this, getWebView());
            if (this.loadAttempts == 10) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.maki_swipe);
                Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
                swipeRefreshLayout.setRefreshing(false);
            }
            this.loadAttempts = i + 1;
        }
    }

    @Override
    public void onPageLoadStarted(String str, Bitmap bitmap) {
        WebThemeInjector.applyBackground(this, getWebView());
        // Resetting the counter turns theming back on for the new page.
        this.loadAttempts = 0;
    }

    @Override
    public void onLoadError(String failingUrl) {
    }

    @Override
    public void onResourceLoad(String url) {
    }

    /**
     * Animates scrollY from 0 to the content height over 600 ms. Above 2500 the target is tripled
     * and the duration becomes 800 ms: a height of 3000 scrolls to 9000 over 800 ms, while 2000
     * scrolls to 2000 over 600 ms.
     */
    public void onScrollToBottom(String str) {
        WebView webView = getWebView();
        if (webView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        int contentHeight = webView.getContentHeight();
        int duration = 600;
        if (contentHeight > 2500) {
            contentHeight *= 3;
            duration = 800;
        }
        ObjectAnimator ofInt = ObjectAnimator.ofInt(getWebView(), "scrollY", 0, contentHeight);
        Intrinsics.checkNotNullExpressionValue(ofInt, "anim");
        ofInt.setDuration(duration);
        ofInt.start();
    }

    /**
     * Returning false lets the WebView load the URL itself; returning true means this method
     * handled it. The checks run in order: download host, then image extensions, then allowed
     * hosts, then the external-link fallback. A URL without a host, such as sms:, goes to
     * another app.
     */
    @Override
    public boolean onUrlOverride(String str) {
        String str2 = str;
        if (str == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Links on this download host are saved with AppUtils.downloadFile and are not loaded.
        if (str2.contains("cdn.fbsbx.com")) {
            AppUtils.downloadFile(str, this);
            return true;
        } else if (str2.contains("jpg") || str2.contains("png") || str2.contains("gif")) {
            openPhotoViewer(str);
            return true;
        } else {
            Uri parse = Uri.parse(str);
            Intrinsics.checkNotNullExpressionValue(parse, "Uri.parse(url)");
            // A null host skips every allowed-host check and goes straight to the external
            // fallback at the end.
            String host = parse.getHost();
            if (host != null) {
                Intrinsics.checkNotNullExpressionValue(host, "Uri.parse(url).host!!");
                // The WebView keeps loading pages on the allowed hosts and their subdomains.
                if (hostMatches(host, "facebook.com")) {
                    return false;
                }
                Uri parse2 = Uri.parse(str);
                Intrinsics.checkNotNullExpressionValue(parse2, "Uri.parse(url)");
                String host2 = parse2.getHost();
                if (host2 != null) {
                    Intrinsics.checkNotNullExpressionValue(host2, "Uri.parse(url).host!!");
                    if (hostMatches(host2, "messenger.com")) {
                        return false;
                    }
                    Uri parse3 = Uri.parse(str);
                    Intrinsics.checkNotNullExpressionValue(parse3, "Uri.parse(url)");
                    String host3 = parse3.getHost();
                    if (host3 != null) {
                        Intrinsics.checkNotNullExpressionValue(host3, "Uri.parse(url).host!!");
                        if (hostMatches(host3, "fbcdn.net")) {
                            return false;
                        }
                        Uri parse4 = Uri.parse(str);
                        Intrinsics.checkNotNullExpressionValue(parse4, "Uri.parse(url)");
                        String host4 = parse4.getHost();
                        if (host4 != null) {
                            Intrinsics.checkNotNullExpressionValue(host4, "Uri.parse(url).host!!");
                            if (hostMatches(host4, "akamaihd.net")) {
                                return false;
                            }
                            Uri parse5 = Uri.parse(str);
                            Intrinsics.checkNotNullExpressionValue(parse5, "Uri.parse(url)");
                            String host5 = parse5.getHost();
                            if (host5 != null) {
                                Intrinsics.checkNotNullExpressionValue(host5, "Uri.parse(url).host!!");
                                if (str2.startsWith("intent://user")) {
                                    return false;
                                }
                                Uri parse6 = Uri.parse(str);
                                Intrinsics.checkNotNullExpressionValue(parse6, "Uri.parse(url)");
                                String host6 = parse6.getHost();
                                if (host6 != null) {
                                    Intrinsics.checkNotNullExpressionValue(host6, "Uri.parse(url).host!!");
                                    if (hostMatches(host6, "fb.me")) {
                                        return false;
                                    }
                                    // Any other host goes to AppUtils.openExternalUrl, and its
                                    // result becomes the return value.
                                    return AppUtils.openExternalUrl(str, this, this.preferences);
                                }
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            return AppUtils.openExternalUrl(str, this, this.preferences);
        }
    }

    /**
     * True for an exact host or any subdomain of it: m.example.com and example.com both match
     * example.com, but badexample.com does not, because the dot is required.
     */
    private static boolean hostMatches(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public void onLinkSelected(String str) {
        WebViewScroll webView = getWebView();
        if (webView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        if (str == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The link sheet is built from the selected link, the current theme flag and the parent
        // layout, then shown in the shared bottom sheet.
        boolean darkTheme = WebThemeInjector.isDarkMode(this);
        View findViewById = findViewById(R.id.parent_layout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.parent_layout)");
        ((BottomSheetLayout) findViewById(R.id.bottomsheet)).showWithSheetView(AppUtils.createLinkSheet(webView, str, darkTheme, findViewById));
    }
}
