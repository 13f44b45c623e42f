package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.snackbar.Snackbar;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.LaunchActivity;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makibase.activitiesweb.MakiBrowser;
import com.peldevia.makibase.activitiesweb.TemplateActivity;
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;
import com.peldevia.makibase.activitiesweb.socials.FacebookActivity;
import com.peldevia.makibase.activitiesweb.socials.InstagramActivity;
import com.peldevia.makibase.activitiesweb.socials.LinkedInActivity;
import com.peldevia.makibase.activitiesweb.socials.PinterestActivity;
import com.peldevia.makibase.activitiesweb.socials.RedditActivity;
import com.peldevia.makibase.activitiesweb.socials.TelegramActivity;
import com.peldevia.makibase.activitiesweb.socials.TikTokActivity;
import com.peldevia.makibase.activitiesweb.socials.TumblrActivity;
import com.peldevia.makibase.activitiesweb.socials.TwitterActivity;
import com.peldevia.makibase.activitiesweb.socials.VKActivity;
import com.peldevia.makibase.heads.HeadsService;
import com.peldevia.makibase.pin.MakiPin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.base.ThemedActivity;
import app.base.system.OverlayPermission;
import app.browser.support.AddShortcutDialog;
import app.browser.support.FinishTaskClickListener;
import app.browser.support.KeyboardVisibilityListener;
import app.browser.support.MenuItemClickAdapter;
import app.browser.support.ReloadClickListener;
import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;
import app.common.base.BaseWebActivity;
import app.common.model.AppTheme;
import app.common.model.BookmarkItem;
import app.common.model.BrowserType;
import app.common.model.MessengerVariant;
import app.common.model.NotificationType;
import app.common.model.SocialNetwork;
import app.core.storage.chooser.config.ChooserConfig;
import es.dmoral.toasty.Toasty;
import kotlin.jvm.functions.Function1;

/**
 * Static helpers shared by the screens: preference lookups, opening links and screens, bottom
 * sheets, page scripts, downloads, shortcuts and notifications.
 */
public final class AppUtils {

    /** Desktop user agent, used where a page must not get its mobile layout. */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36";

    /** Next id for the app notifications; starts from the clock so ids differ between runs. */
    private static final AtomicInteger NOTIFICATION_IDS = new AtomicInteger((int) (System.currentTimeMillis() / 1000L % 100000L) * 100);

    private AppUtils() {
    }

    // ---------------------------------------------------------------- preferences

    /**
     * The chosen messenger, pref "messenger_chooser" (a {@link MessengerVariant#preferenceKey});
     * unknown or missing values give the app's own messenger.
     */
    public static MessengerVariant getMessengerVariant(SharedPreferences prefs) {
        String key = prefs.getString("messenger_chooser", MessengerVariant.MessengerMaki.preferenceKey);
        for (MessengerVariant variant : MessengerVariant.values()) {
            if (variant.preferenceKey.equals(key)) return variant;
        }
        return MessengerVariant.MessengerMaki;
    }

    /**
     * True when messages are shown inside the app (own messenger or the simplified messages page),
     * so the main screen has a messages tab with its badge. The other variants open another app.
     */
    public static boolean isMessengerEnabled(SharedPreferences prefs) {
        MessengerVariant variant = getMessengerVariant(prefs);
        return variant == MessengerVariant.MessengerMaki || variant == MessengerVariant.SimplifiedMessenger;
    }

    /**
     * The network to start with, pref "first_social" (a {@link SocialNetwork#preferenceKey}). With
     * "last_social_first" it is the network last opened ("last_used_social_media", its lowercased
     * title); an unknown value gives NOTFOUND, which starts like Facebook.
     */
    public static SocialNetwork getSelectedSocial(SharedPreferences prefs) {
        String key = prefs.getString("first_social", SocialNetwork.FACEBOOK.preferenceKey);
        if (SocialNetwork.LASTOPENED.preferenceKey.equals(key)) {
            String last = prefs.getString("last_used_social_media", "facebook");
            key = (last == null ? "facebook" : last.replace(" ", "").toLowerCase(Locale.ROOT)) + "_first";
        }
        for (SocialNetwork network : SocialNetwork.values()) {
            if (network != SocialNetwork.LASTOPENED && network.preferenceKey.equals(key)) return network;
        }
        return SocialNetwork.NOTFOUND;
    }

    /**
     * True while auto-night is in its dark hours and its dark theme ("themes_preference_auto_dark")
     * is the black (Amoled) one.
     */
    public static boolean isAmoledEnabled(Context context) {
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return WebThemeInjector.isAutoNightTime(context)
                && AppTheme.Amoled == AppTheme.fromCode(prefs.getString("themes_preference_auto_dark", "darktheme"));
    }

    /**
     * Run once when a main screen is created: starts the chat heads when "chatheads" is on and
     * the app may draw over other apps.
     */
    public static void applyStartupPreferences(SharedPreferences prefs, Activity activity) {
        if (prefs.getBoolean("chatheads", false) && OverlayPermission.canDrawOverlays(activity)) {
            activity.startService(new Intent(activity, HeadsService.class));
        }
    }

    /**
     * Run on every start of a main screen. Changed settings ("apply_changes") restart the app
     * through LaunchActivity once; otherwise, with the PIN lock on and the screen left
     * ("maki_locker_opener"), the PIN screen is asked for with the activity's pinRequestCode.
     */
    public static void handleActivityStart(SharedPreferences prefs, ThemedActivity activity) {
        if (prefs.getBoolean("apply_changes", false)) {
            prefs.edit().putBoolean("apply_changes", false).apply();
            Intent intent = new Intent(activity, LaunchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        } else if (prefs.getBoolean("maki_locker", false) && prefs.getBoolean("maki_locker_opener", true)) {
            Intent intent = new Intent(activity, MakiPin.class);
            intent.putExtra("type", 4);
            activity.startActivityForResult(intent, activity.pinRequestCode);
        }
    }

    /**
     * Gives a screen's root layout (or the main screen's drawer) the background colour of the
     * current theme, black in Amoled mode.
     */
    public static void setupDrawer(Activity activity, View layout, SharedPreferences prefs) {
        if (layout == null) return;
        layout.setBackgroundColor(WebThemeInjector.isAmoled(activity)
                ? ContextCompat.getColor(activity, R.color.black)
                : WebThemeInjector.getBackgroundColor(activity));
    }

    /** Applies a text scale (1 = normal) to the context's resources. */
    @SuppressWarnings("deprecation")
    public static void setFontScale(Configuration configuration, float scale, Context context) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /** Folder for saved pictures, pref "pictures_downloading_folder" (default Pictures). */
    public static String getPicturesFolder(SharedPreferences prefs) {
        return prefs.getString("pictures_downloading_folder", Environment.DIRECTORY_PICTURES);
    }

    /** Folder for saved videos, pref "video_downloading_folder" (default Movies). */
    public static String getVideosFolder(SharedPreferences prefs) {
        return prefs.getString("video_downloading_folder", Environment.DIRECTORY_MOVIES);
    }

    /** Folder for other downloads, pref "files_downloading_folder" (default Download). */
    public static String getFilesFolder(SharedPreferences prefs) {
        return prefs.getString("files_downloading_folder", Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Storage chooser settings for the app theme: dark themes get the "default_dark" colour scheme;
     * light themes get none, so the chooser's built-in light scheme is used.
     */
    public static ChooserConfig getChooserTheme(Activity activity) {
        ChooserConfig config = new ChooserConfig();
        config.scheme = WebThemeInjector.isDarkMode(activity)
                ? activity.getResources().getIntArray(R.array.default_dark) : null;
        return config;
    }

    /**
     * True when saved media go through the app's own MediaDownloadTask: from Android 10 on, where
     * the system download manager may not write into the folders the user picked.
     */
    public static boolean useMediaDownloadTask() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True when notification accents must be light (white) to be readable: on dark app themes.
     */
    public static boolean useWhiteAccent(Context context) {
        return WebThemeInjector.isDarkMode(context);
    }

    // ---------------------------------------------------------------- app info

    /** The application id, prefix of the app's own intent actions, channels and provider. */
    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    /** The version name of the installed app, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The current network, or null when there is none. */
    @SuppressWarnings("deprecation")
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** True when every permission is granted (always true before Android 6). */
    public static boolean hasPermissions(String[] permissions, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Hides the soft keyboard of the focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Sets a toolbar title from a page title: "Offline" pages, blank titles and about:blank get fixed texts. */
    public static void setToolbarTitle(Toolbar toolbar, String title) {
        if (toolbar == null) return;
        if (title == null || title.trim().isEmpty() || title.contains("about:blank")) {
            toolbar.setTitle(R.string.maki_name);
        } else if (title.contains("Offline")) {
            toolbar.setTitle(R.string.no_network);
        } else {
            toolbar.setTitle(title);
        }
    }

    /** Sets the top margin of a view laid out with margins. */
    public static void setTopOffset(View view, int offset) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = offset;
        view.setLayoutParams(params);
    }

    // ---------------------------------------------------------------- opening links and screens

    /**
     * Opens a link inside the app: Facebook links and site paths ("/profile.php?...") in the
     * Facebook page screen (TemplateActivity, extra LINK), other links in the app browser
     * (MakiBrowser, intent data).
     */
    public static void openUrl(String url, Context context) {
        openUrl(null, url, context);
    }

    /** As {@link #openUrl(String, Context)}, with a title for the screen (extra TITLE / title). */
    public static void openUrl(String title, String url, Context context) {
        if (url == null || url.isEmpty()) return;
        Intent intent;
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null ? url.startsWith("/") : uri.getHost().endsWith("facebook.com")) {
            intent = new Intent(context, TemplateActivity.class);
            intent.putExtra("LINK", url);
            if (title != null) intent.putExtra("TITLE", title);
        } else {
            intent = new Intent(context, MakiBrowser.class);
            intent.setData(uri.getScheme() == null ? Uri.parse("https://" + url) : uri);
            if (title != null) intent.putExtra("title", title);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a link in the small Quick View window of the Facebook page screen. */
    public static void openQuickView(String url, Context context) {
        openQuickView(url, context, null);
    }

    /** Opens a link in Quick View with a title (extras LINK, TITLE, QUICKVIEW). */
    public static void openQuickView(String url, Context context, String title) {
        Intent intent = new Intent(context, TemplateActivity.class);
        intent.putExtra("LINK", url);
        intent.putExtra("QUICKVIEW", true);
        if (title != null) intent.putExtra("TITLE", title);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Loads a link in an open web screen. */
    public static void loadUrl(String url, BaseWebActivity activity) {
        activity.getWebView().loadUrl(url);
    }

    /** A long press on a search history entry opens it in Quick View. */
    public static void handleHistoryLongPress(String url, Activity activity) {
        if (url == null) return;
        openQuickView(url, activity);
    }

    /**
     * Hands a link the web view should not load to where it belongs. Links with another scheme
     * (mailto:, tel:, intent:, market:...) go to the app that handles them; web links open as the
     * "browser_preference" says: Chrome Custom Tabs (default), the app browser, or an outside
     * browser. Returns true when the link was handed on, false when nothing could open it.
     */
    public static boolean openExternalUrl(String url, Context context, SharedPreferences prefs) {
        if (url == null || url.isEmpty()) return false;
        try {
            if (!URLUtil.isNetworkUrl(url)) {
                Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
            String browser = prefs.getString("browser_preference", BrowserType.ChromeCustomTabs.key);
            if (BrowserType.MakiBrowser.key.equals(browser)) {
                Intent intent = new Intent(context, MakiBrowser.class);
                intent.setData(Uri.parse(url));
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!BrowserType.ExternalBrowser.key.equals(browser)) {
                // The Custom Tabs protocol: a VIEW intent with the session extra (no session) and
                // the toolbar colour.
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(extras);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", WebThemeInjector.getPrimaryColor(context));
            }
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            return false;
        }
    }

    /** True when an installed app other than a browser or this app opens the link. */
    public static boolean isExternalUrl(String url, Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo handler = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ResolveInfo browser = manager.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (handler == null || handler.activityInfo == null) return false;
        String pkg = handler.activityInfo.packageName;
        return !pkg.equals(context.getPackageName()) && !"android".equals(pkg)
                && (browser == null || browser.activityInfo == null || !pkg.equals(browser.activityInfo.packageName));
    }

    /** Turns an m.me short link into a messenger.com conversation link. */
    public static String toMessengerLink(String url) {
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) return "https://www.messenger.com/";
        return "https://www.messenger.com/t/" + segments.get(0);
    }

    /**
     * Opens a conversation link in the messenger screen (extra LINK). With newTask the screen
     * starts in a task of its own.
     */
    public static void openMessengerLink(String url, Activity activity, boolean newTask) {
        Intent intent = new Intent(activity, MessengerActivity.class);
        intent.putExtra("LINK", url);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(intent);
    }

    /**
     * The id in a messages, call or profile link (query peer_id, tid or id, else the last path
     * segment); text that is no link comes back as it is.
     */
    public static String extractPeerId(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) return url;
        for (String name : new String[]{"peer_id", "tid", "id"}) {
            String value = uri.getQueryParameter(name);
            if (value != null && !value.isEmpty()) {
                value = value.replace("cid.c.", "").replace("cid.g.", "");
                int separator = value.indexOf(':');
                return separator > 0 ? value.substring(0, separator) : value;
            }
        }
        String last = uri.getLastPathSegment();
        return last == null ? url : last;
    }

    /**
     * Opens a network's screen for a result (request code), as the launcher does for the start
     * network.
     */
    public static void openSocialNetwork(SocialNetwork network, Activity activity, int requestCode) {
        Class<?> screen;
        switch (network) {
            case TWITTER: screen = TwitterActivity.class; break;
            case INSTAGRAM: screen = InstagramActivity.class; break;
            case TUMBLR: screen = TumblrActivity.class; break;
            case REDDIT: screen = RedditActivity.class; break;
            case VK: screen = VKActivity.class; break;
            case PINTEREST: screen = PinterestActivity.class; break;
            case TELEGRAM: screen = TelegramActivity.class; break;
            case LINKEDIN: screen = LinkedInActivity.class; break;
            case TIKTOK: screen = TikTokActivity.class; break;
            default: screen = FacebookActivity.class; break;
        }
        activity.startActivityForResult(new Intent(activity, screen), requestCode);
    }

    /** Shares the app: its name and store link, through the system share sheet. */
    public static void shareApp(String appName, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + " " + activity.getString(R.string.store_link));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_action)));
    }

    /** Asks whether to close the app; OK finishes the task. */
    public static void showExitDialog(String appName, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.close) + " " + appName)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.ok, new FinishTaskClickListener(activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ---------------------------------------------------------------- sheets

    /**
     * A bottom sheet menu: the menu resource (-1 for none) inflated into a MenuSheetView whose item
     * clicks go to the handler, coloured for the theme (black in Amoled mode, the dark blue or
     * material dark background, else white).
     */
    public static MenuSheetView createMenuSheet(Activity activity, int menuRes, MenuSheetView.MenuType type,
                                                String title, Function1<MenuItem, Boolean> handler) {
        MenuSheetView sheet = new MenuSheetView(activity, type, title, new MenuItemClickAdapter(handler));
        if (menuRes != -1) {
            activity.getMenuInflater().inflate(menuRes, sheet.getMenu());
        }
        sheet.updateMenu();
        AppTheme theme = WebThemeInjector.currentTheme;
        int background;
        if (WebThemeInjector.isAmoled(activity)) {
            background = android.R.color.black;
        } else if (theme == AppTheme.DarkBlue || theme == AppTheme.DarkBlueOld) {
            background = R.color.dark_theme_main;
        } else if (theme == AppTheme.MaterialDark) {
            background = R.color.main_dark_background;
        } else {
            background = android.R.color.white;
        }
        sheet.setBackgroundColor(ContextCompat.getColor(activity, background));
        return sheet;
    }

    /** Hides the networks the user hid ("<network>_hide") in a network switch sheet. */
    public static void setupSocialSheet(MenuSheetView sheet, SharedPreferences prefs, Context context) {
        hideItem(sheet, R.id.facebook, prefs, "facebook_hide");
        hideItem(sheet, R.id.reddit, prefs, "reddit_hide");
        hideItem(sheet, R.id.twitter, prefs, "twitter_hide");
        hideItem(sheet, R.id.instagram, prefs, "instagram_hide");
        hideItem(sheet, R.id.tumblr, prefs, "tumblr_hide");
        hideItem(sheet, R.id.vk, prefs, "vk_hide");
        hideItem(sheet, R.id.pinterest, prefs, "pinterest_hide");
        hideItem(sheet, R.id.telegram, prefs, "telegram_hide");
        hideItem(sheet, R.id.linkedin, prefs, "linked_hide");
        hideItem(sheet, R.id.tiktok, prefs, "tiktok_hide");
        sheet.updateMenu();
    }

    private static void hideItem(MenuSheetView sheet, int id, SharedPreferences prefs, String key) {
        MenuItem item = sheet.getMenu().findItem(id);
        if (item != null) item.setVisible(!prefs.getBoolean(key, false));
    }

    // ---------------------------------------------------------------- web pages

    /** The text of an asset file, or null when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try (InputStream input = context.getAssets().open(name)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
            return output.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** A JavaScript array literal of the strings, quoted and escaped: ['a','b']. */
    public static String toJsArray(ArrayList<String> items) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) builder.append(',');
            builder.append('\'').append(items.get(i).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n")).append('\'');
        }
        return builder.append(']').toString();
    }

    /** The system mobile user agent, or a desktop one when mobile is false. */
    public static String getUserAgent(Context context, boolean mobile) {
        return mobile ? WebSettings.getDefaultUserAgent(context) : DESKTOP_USER_AGENT;
    }

    /** Gives every video of the page its own controls and inline playback. */
    public static void enableVideos(WebView webView, Context context) {
        webView.evaluateJavascript("(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){v[i].setAttribute('controls','');"
                + "v[i].setAttribute('playsinline','');v[i].preload='metadata';}})();", null);
    }

    /**
     * Opens tapped pictures that are no links by navigating to the picture, which the web view
     * client hands to the photo viewer.
     */
    public static void enableImageViewer(WebView webView, Context context) {
        webView.evaluateJavascript("(function(){var m=document.getElementsByTagName('img');"
                + "for(var i=0;i<m.length;i++){var e=m[i];if(e.dataset.makiViewer||e.closest('a'))continue;"
                + "e.dataset.makiViewer='1';e.addEventListener('click',function(ev){"
                + "ev.preventDefault();window.location.href=this.src;});}})();", null);
    }

    /** Lets the user select text on the page. */
    public static void enableTextSelection(Context context, WebView webView) {
        webView.evaluateJavascript("(function(){var s=document.createElement('style');"
                + "s.innerHTML='*{-webkit-user-select:text!important;user-select:text!important}';"
                + "document.head.appendChild(s);})();", null);
    }

    /** Themes a messages page: background colour and the messenger style sheet of the theme. */
    public static void applyPageStyle(WebView webView, Context context) {
        WebThemeInjector.applyBackground(context, webView);
        WebThemeInjector.applyMessengerTheme(context, webView);
    }

    /**
     * Adds a stories button to Instagram pages: on a profile it opens that profile's stories,
     * elsewhere it scrolls up to the stories tray.
     */
    public static void addStoriesButton(WebView webView, Activity activity) {
        String label = activity.getString(R.string.stories).replace("'", "\\'");
        webView.evaluateJavascript("(function(){if(document.getElementById('maki_stories'))return;"
                + "var b=document.createElement('button');b.id='maki_stories';b.textContent='" + label + "';"
                + "b.style.cssText='position:fixed;bottom:16px;right:16px;z-index:9999;padding:8px 14px;"
                + "border:none;border-radius:18px;background:#e1306c;color:#fff;';"
                + "b.onclick=function(){var p=location.pathname.split('/').filter(function(x){return x;});"
                + "if(p.length==1){location.href='/stories/'+p[0]+'/';}else{window.scrollTo(0,0);}};"
                + "document.body.appendChild(b);})();", null);
    }

    /** Runs the messages page script (asset mc.js) in a chat head page. */
    public static void loadMessagesScript(WebView webView, Context context) {
        if (webView == null || context == null) return;
        String script = readAsset(context, "mc.js");
        if (script != null) webView.evaluateJavascript(script, null);
    }

    /** Scrolls a page back to its top. */
    public static void scrollToTop(WebView webView) {
        webView.scrollTo(0, 0);
        webView.evaluateJavascript("window.scrollTo(0,0);", null);
    }

    /** Logs out of every web session by removing all cookies. */
    public static void clearCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }

    /**
     * Pull to refresh for a page: reloads it, in the theme colour, on or off as asked. While the
     * keyboard is up the pull is switched off (KeyboardVisibilityListener, which also moves the
     * main screen's tabs).
     */
    public static void setupRefreshBehavior(WebView webView, SwipeRefreshLayout refreshLayout, boolean enabled,
                                            MainActivity activity, SharedPreferences prefs) {
        refreshLayout.setEnabled(enabled);
        refreshLayout.setColorSchemeColors(WebThemeInjector.getPrimaryColor(webView.getContext()));
        refreshLayout.setOnRefreshListener(webView::reload);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(webView, refreshLayout, activity, prefs, enabled));
    }

    /**
     * A page that failed to load: unless the offline notice is already up (showing), shows it
     * over the layout with a reload action. Returns whether the notice is up.
     */
    public static boolean handleLoadError(WebView webView, String url, boolean showing, View layout, Activity activity) {
        if (showing || layout == null) return showing;
        Snackbar snackbar = Snackbar.make(layout, R.string.no_network, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.refresh, new ReloadClickListener(webView, snackbar));
        snackbar.show();
        return true;
    }

    // ---------------------------------------------------------------- downloads

    /** True for links to files rather than pages (by their file extension). */
    public static boolean isDownloadUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) return false;
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ext : new String[]{".pdf", ".zip", ".rar", ".7z", ".apk", ".doc", ".docx", ".xls", ".xlsx",
                ".ppt", ".pptx", ".txt", ".mp3", ".mp4", ".gif"}) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }

    /**
     * True when a download may be stored; asks for the storage permission (code 1) when it is
     * missing before Android 10.
     */
    public static boolean canDownload(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(permissions, activity)) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) activity.requestPermissions(permissions, 1);
        return false;
    }

    /**
     * Downloads a file with the system download manager into the files folder, sending the web
     * view's cookies for its host (Facebook file links need the session).
     */
    public static void downloadFile(String url, Activity activity) {
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) request.addRequestHeader("Cookie", cookies);
        String name = URLUtil.guessFileName(url, null, null);
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(getFilesFolder(prefs), name);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) manager.enqueue(request);
    }

    /** A new empty file for a camera picture, in the app's pictures folder. */
    public static File createImageFile() throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!folder.exists() && !folder.mkdirs()) throw new IOException("No pictures folder");
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", folder);
    }

    // ---------------------------------------------------------------- pins, shortcuts, notifications

    /** Adds a page to a pins list (preference key, e.g. "simple_pins") and says so. */
    public static void addFavorite(String title, String url, Context context, String listKey) {
        ArrayList<BookmarkItem> items = WebDataStore.loadBookmarks(context, listKey);
        items.add(new BookmarkItem(title, url));
        WebDataStore.saveBookmarks(items, context, listKey);
        Toasty.info(context, context.getString(R.string.added), Toast.LENGTH_SHORT, true).show();
    }

    /** Offers a home screen shortcut to a page (AddShortcutDialog, prefilled with title and icon). */
    public static void createShortcut(String title, String url, Bitmap icon, Activity activity) {
        AddShortcutDialog dialog = new AddShortcutDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("favoriteIcon", icon);
        arguments.putString("webViewTitle", title);
        arguments.putString("webViewURL", url);
        dialog.setArguments(arguments);
        dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "shortcut");
    }

    /** A launcher icon from a page icon: the picture centred on a white disc, 192 px. */
    public static Bitmap toIcon(Bitmap bitmap) {
        int size = 192;
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        int inner = size * 3 / 5;
        int start = (size - inner) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(start, start, start + inner, start + inner), paint);
        return icon;
    }

    /** A new notification id; the callers add a fixed offset per kind. */
    public static int getNotificationId() {
        return NOTIFICATION_IDS.addAndGet(100);
    }

    /**
     * Posts an app notice (channel "<app>.notif.updates"): a sale opens the Plus screen, an update
     * the store page, a problem the app.
     */
    public static void showNotification(String title, String text, NotificationType type, int id,
                                        SharedPreferences prefs, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        String channelId = getAppPackage(context) + ".notif.updates";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.maki_update), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent;
        if (type == NotificationType.Sale) {
            intent = new Intent(getAppPackage(context) + ".PlusActivity");
        } else if (type == NotificationType.Update) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.store_link)));
        } else {
            intent = new Intent(context, LaunchActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.bell)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setColor(WebThemeInjector.getPrimaryColor(context))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    // For the other-version screens: MessagesActivity's conversation check and link sheet.
    /** A messages link that names one conversation (/t/<id>, /messages/read or a tid). */
    public static boolean isConversationLink(String url) {
        return url.contains("/t/") || url.contains("/messages/read") || url.contains("tid=");
    }

    /**
     * The sheet of a long-pressed link: open it in the browser, copy it (confirmed on the parent
     * layout) or share it; dark or light as asked.
     */
    public static MenuSheetView createLinkSheet(WebView webView, String url, boolean darkTheme, View parent) {
        Activity activity = (Activity) webView.getContext();
        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, url, item -> {
            if (item.getItemId() == R.id.open_in) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (item.getItemId() == R.id.photo_link) {
                ((android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(android.content.ClipData.newPlainText("", url));
                Snackbar.make(parent, R.string.content_copy_link_done, Snackbar.LENGTH_SHORT).show();
            } else if (item.getItemId() == R.id.share) {
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), activity.getString(R.string.share_action)));
            }
            return true;
        });
        activity.getMenuInflater().inflate(R.menu.list_link, sheet.getMenu());
        sheet.updateMenu();
        sheet.setBackgroundColor(ContextCompat.getColor(activity, darkTheme ? R.color.main_dark_background : android.R.color.white));
        return sheet;
    }

    // The article reader that SocialsTemplateActivity opens links in ("allow_article")
    /** Opens a link in the article reader, in the theme's accent colour, dark (4) or light (0). */
    public static void openArticle(String url, Activity activity) {
        Intent intent = new Intent(activity, com.peldevia.articles.ArticleActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("com.peldevia.articles.extra.EXTRA_ACCENT_COLOR", WebThemeInjector.getAccentColor(activity));
        intent.putExtra("com.peldevia.articles.extra.EXTRA_THEME", WebThemeInjector.isDarkMode(activity) ? 4 : 0);
        activity.startActivity(intent);
    }
}
