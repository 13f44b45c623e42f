/*
 * Hosts messenger.com in a WebViewMessenger inside a swipe-refresh layout, styles it with injected
 * CSS and theme, and loads it only the first time the fragment becomes visible. onCreateView sets
 * the web view, preferences and chrome client. Most other methods throw
 * UninitializedPropertyAccessException if those are still null, so onCreateView must run first. A
 * favicon resets a counter and starts the spinner, page starts reapply styles and reveal the view,
 * and a finished page stops the spinner. Visibility and lifecycle calls pause and resume the web
 * view, and onResume clears cookies once when logout_messenger is set.
 */
package app.ui.more;

import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.webview.FullscreenChromeClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.webview.WebViewMessenger;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("UseRequireInsteadOfGet")
public final class MessengerFragment extends BaseWebFragment implements WebViewMessenger.MessengerListener, FullscreenChromeClient.ChromeEventListener {
    /**
     * Counts onPageStarted styling passes since the last favicon; onFaviconReceived resets it to
     * 0, and onPageStarted stops styling once it passes 10.
     */
    public int injectCount;
    /**
     * Set after the first visible call loads messenger.com and never cleared here, so the URL
     * loads once per fragment instance.
     */
    public boolean loaded;

    public SharedPreferences preferences;

    /**
     * Kept in a field so that onActivityResult can forward results to the same client the web view
     * uses.
     */
    public FullscreenChromeClient chromeClient;
    public WebViewMessenger webView;
    /**
     * Raw map from boxed view ids to views, filled by getCachedView and emptied in onDestroyView.
     */
    public HashMap viewCache;

    /**
     * Looks a view up under getView() once and caches it by id. Returns null without caching when it is
     * null; a null lookup is stored but reads back as null, so it is looked up again on the next
     * call.
     */
    public View getCachedView(int id) {
        // The map is created lazily, so it stays null after construction until the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View view2 = this.getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onPageStarted(String url) {
        // Styles are re-applied on the first callbacks; the page is shown after the tenth
        if (this.injectCount <= 10) {
            FragmentActivity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            WebViewMessenger messenger = this.webView;
            if (messenger != null) {
                // Here the CSS goes in before the theme; onPageFinished applies them in the
                // opposite order.
                WebThemeInjector.injectCss(activity, messenger, "messenger/eu_hotfix.css");
                activity = getActivity();
                Intrinsics.checkNotNull(activity);
                messenger = this.webView;
                if (messenger != null) {
                    WebThemeInjector.applyMessengerTheme(activity, messenger);
                    // The count rises only after both injections ran, and only while webView is
                    // set.
                    this.injectCount++;
                    if (this.injectCount == 10) {
                        WebView webView = this.webView;
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            // Each null branch throws an UninitializedPropertyAccessException naming the field
            // instead of returning.
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    /**
     * Title, icon and progress events are accepted and ignored.
     */
    @Override
    public void onPageTitle(String title) {
    }

    @Override
    public void onPageIcon(Bitmap icon) {
    }

    @Override
    public void onPageProgress(int progress) {
    }

    @Override
    public void onPageFinished(String url) {
        // Restyles the finished page, then clears the swipe spinner that onFaviconReceived
        // started.
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        WebViewMessenger messenger = this.webView;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebThemeInjector.applyMessengerTheme(activity, messenger);
        activity = getActivity();
        Intrinsics.checkNotNull(activity);
        messenger = this.webView;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebThemeInjector.injectCss(activity, messenger, "messenger/eu_hotfix.css");
        // getCachedView returns null when the fragment has no view, and this check then throws,
        // naming maki_swipe.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
        // setActivated only changes the view's activated state; the spinner itself stops with
        // setRefreshing below.
        swipeRefreshLayout.setActivated(false);
        swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_messenger, container, false);
        Context activity = getActivity();
        Intrinsics.checkNotNull(activity);
        // preferences is set here; onResume and shouldOverrideUrl throw if they run before this.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "PreferenceManager.getDef\u2026edPreferences(activity!!)");
        this.preferences = defaultSharedPreferences;
        // The view with this id must be a WebViewMessenger, or the cast throws ClassCastException.
        View findViewById = view.findViewById(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.webView)");
        this.webView = (WebViewMessenger) findViewById;
        FragmentActivity activity2 = getActivity();
        Intrinsics.checkNotNull(activity2);
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            // The background is applied before any URL loads; the page itself is loaded later by
            // setUserVisibleHint.
            WebThemeInjector.applyBackground(activity2, webViewMessenger);
            webViewMessenger = this.webView;
            if (webViewMessenger != null) {
                // The view and its timers are resumed at creation, so they are running before the
                // fragment is first shown.
                webViewMessenger.onResume();
                webViewMessenger = this.webView;
                if (webViewMessenger != null) {
                    webViewMessenger.resumeTimers();
                    webViewMessenger = this.webView;
                    if (webViewMessenger != null) {
                        // WebView.setInitialScale takes a percentage, so the page starts at 190%
                        // zoom.
                        webViewMessenger.setInitialScale(190);
                        webViewMessenger = this.webView;
                        if (webViewMessenger != null) {
                            // Registers this fragment for the MessengerListener callbacks
                            // implemented below, which drive the styling and spinner.
                            webViewMessenger.setListener(this);
                            FragmentActivity activity3 = getActivity();
                            Intrinsics.checkNotNull(activity3);
                            FullscreenChromeClient fullscreenChromeClient = new FullscreenChromeClient(activity3);
                            this.chromeClient = fullscreenChromeClient;
                            webViewMessenger = this.webView;
                            if (webViewMessenger != null) {
                                if (fullscreenChromeClient == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("chromeClient");
                                    throw null;
                                }
                                webViewMessenger.setWebChromeClient(fullscreenChromeClient);
                                // baseUrl matches the address setUserVisibleHint loads.
                                this.baseUrl = "https://messenger.com/";
                                return view;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        throw null;
    }

    @Override
    public void onFaviconReceived(String url, Bitmap icon) {
        // Resetting the counter lets the next ten onPageStarted calls restyle the page and make
        // the view visible again.
        this.injectCount = 0;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
        // Starts the spinner; onPageFinished turns it off.
        swipeRefreshLayout.setRefreshing(true);
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        WebViewMessenger messenger = this.webView;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // Background, theme and CSS are all reapplied, in that order, each time a favicon arrives.
        WebThemeInjector.applyBackground(activity, messenger);
        activity = getActivity();
        Intrinsics.checkNotNull(activity);
        messenger = this.webView;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebThemeInjector.applyMessengerTheme(activity, messenger);
        activity = getActivity();
        Intrinsics.checkNotNull(activity);
        messenger = this.webView;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebThemeInjector.injectCss(activity, messenger, "messenger/eu_hotfix.css");
    }

    @Override
    public void onDestroy() {
        // Runs after super.onDestroy; child views are removed before the web view is destroyed,
        // and a fragment whose view was never created throws here.
        super.onDestroy();
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            webViewMessenger.removeAllViews();
            WebViewMessenger webViewMessenger2 = this.webView;
            if (webViewMessenger2 != null) {
                webViewMessenger2.destroy();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the old view hierarchy; clearing the map stops getCachedView from
        // returning them after the view is recreated.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            // WebView.pauseTimers is process-wide, so it also pauses timers for any other WebView
            // in the app.
            webViewMessenger.onPause();
            WebViewMessenger webViewMessenger2 = this.webView;
            if (webViewMessenger2 != null) {
                webViewMessenger2.pauseTimers();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        throw null;
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            webViewMessenger.onResume();
            WebViewMessenger webViewMessenger2 = this.webView;
            if (webViewMessenger2 != null) {
                webViewMessenger2.resumeTimers();
                SharedPreferences sharedPreferences = this.preferences;
                if (sharedPreferences != null) {
                    // The flag is reset after the cookies are cleared, so the logout happens on
                    // one resume only, until something sets the flag to true again.
                    if (sharedPreferences.getBoolean("logout_messenger", false)) {
                        AppUtils.clearCookies();
                        sharedPreferences = this.preferences;
                        if (sharedPreferences != null) {
                            sharedPreferences.edit().putBoolean("logout_messenger", false).apply();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("preferences");
                            throw null;
                        }
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.maki_swipe);
        swipeRefreshLayout.setColorSchemeResources(17170443);
        // The spinner's background is resolved from the theme's maki_toolbarBackground attribute
        // against this fragment's context.
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(WebThemeInjector.resolveThemeColor(R.attr.maki_toolbarBackground, this.getContext()));
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Three cases: the first visible call loads the page, later visible calls resume it, and a
        // hidden call pauses it; a detached fragment is left untouched.
        if (isAdded()) {
            if (isVisible && !this.loaded) {
                WebView webView = this.webView;
                if (webView != null) {
                    webView.loadUrl("https://messenger.com/");
                    // loaded is set right after loadUrl, so later visible calls take the
                    // resume-only branch.
                    this.loaded = true;
                    WebViewMessenger webViewMessenger = this.webView;
                    if (webViewMessenger != null) {
                        webViewMessenger.onResume();
                        WebView webView2 = this.webView;
                        if (webView2 != null) {
                            webView2.resumeTimers();
                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);
                            Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
                            // Pull-to-refresh is turned off once loading starts; the spinner state
                            // is still set by onFaviconReceived and onPageFinished.
                            swipeRefreshLayout.setEnabled(false);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            } else if (isVisible) {
                WebViewMessenger webViewMessenger = this.webView;
                if (webViewMessenger != null) {
                    webViewMessenger.onResume();
                    webViewMessenger = this.webView;
                    if (webViewMessenger != null) {
                        webViewMessenger.resumeTimers();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            } else {
                WebViewMessenger webViewMessenger = this.webView;
                if (webViewMessenger != null) {
                    // Hiding pauses the view without unloading it, so showing it again resumes the
                    // same page.
                    webViewMessenger.onPause();
                    webViewMessenger = this.webView;
                    if (webViewMessenger != null) {
                        webViewMessenger.pauseTimers();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the chrome client; super.onActivityResult is not called.
        FullscreenChromeClient fullscreenChromeClient = this.chromeClient;
        if (fullscreenChromeClient != null) {
            fullscreenChromeClient.handleActivityResult(requestCode, resultCode, data);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("chromeClient");
            throw null;
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Needs an attached activity and the preferences set in onCreateView; if either is
        // missing, this throws instead of returning false.
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        SharedPreferences sharedPreferences = this.preferences;
        if (sharedPreferences != null) {
            // Link handling is decided by AppUtils.openExternalUrl with this fragment's
            // preferences.
            return AppUtils.openExternalUrl(url, activity, sharedPreferences);
        }
        Intrinsics.throwUninitializedPropertyAccessException("preferences");
        throw null;
    }

    @Override
    public void onUrlChanged(String url) {
    }
}
