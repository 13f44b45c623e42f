/*
 * Styles the app's WebViews to match the chosen theme and the user's preferences. applyTheme reads
 * the theme preference, switching keys during the auto-night window, stores the result in the
 * static currentTheme and sets the style on the Context. The per-site methods then use
 * currentTheme, isAmoled and isDarkMode to choose asset stylesheets. Styles reach a page either
 * through injectCss, which adds a style element built from a Base64-encoded asset, or through
 * javascript: URLs and evaluated scripts that define addStyleString and append CSS rules.
 * loadCssWithColor fills a colour placeholder in an asset with a hex value taken from
 * resolveThemeColor.
 */
package app.browser.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.maki.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;
import java.util.TimeZone;

import app.common.AppUtils;
import app.common.model.AppTheme;

public class WebThemeInjector {

    /**
     * Read by nearly every method here. It stays null until applyTheme runs, and while it is null
     * every comparison against it is false, so the light branches are taken.
     */
    public static AppTheme currentTheme;

    public static void applyBackground(Context context, WebView webView) {
        int color = 0;


        // Amoled is checked first, so a DarkBlue theme with the amoled setting enabled still gets
        // black. Any theme not listed, including null, gets white.
        if (isAmoled(context)) {
            color = ContextCompat.getColor(context, R.color.black);
        } else if (currentTheme == AppTheme.DarkBlue) {
            color = ContextCompat.getColor(context, R.color.dark_theme_main);
        } else if (currentTheme == AppTheme.MaterialDark) {
            color = ContextCompat.getColor(context, R.color.main_dark);
        } else if (currentTheme == AppTheme.DarkBlueOld) {
            color = ContextCompat.getColor(context, R.color.dark_theme_main_old);
        } else {
            color = ContextCompat.getColor(context, R.color.white);
        }

        webView.setBackgroundColor(color);
    }

    public static void applyFacebookStyles(Context context, WebView webView) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder css = new StringBuilder();
        // The javascript: prefix makes loadUrl run the text as script in the current page.
        // addStyleString appends a style element holding the given CSS to head, and every later
        // call in this builder depends on that definition. Each rule sits inside single quotes, so
        // the CSS text added here cannot contain an unescaped single quote.
        css.append("javascript:" +
                "function addStyleString(str) {" +
                " var node = document.createElement('style');" +
                " node.innerHTML = str;" +
                " document.head.appendChild(node);" +
                " } ");
        // Each of these preferences defaults to false. Their rules only take effect when this
        // builder is loaded, near the end of the method.
        if (preferences.getBoolean("use_fab", false)) {
            css.append("addStyleString('#mbasic_inline_feed_composer{ display: none; }');");
            css.append("addStyleString('div#MComposer{ display: none; }');");
        }

        if (preferences.getBoolean("hide_news_feed", false)) {
            css.append("addStyleString('#m_newsfeed_stream{ display: none; }');");
        }

        if (preferences.getBoolean("hide_groups", false)) {
            css.append("addStyleString('article[data-story_category=\"4\"]{display: none !important;}');");
        }

        if (preferences.getBoolean("hide_birthdays", false)) {
            css.append("addStyleString('article#u_1j_4{display:none}" +
                    "article._55wm._5e4e._5fjt{display:none !important}');");
        }

        if (preferences.getBoolean("hide_stories", false)) {
            css.append("addStyleString('div#MStoriesTray {display: none !important;}');");
        }

        // Unlike the rules above, these asset stylesheets are injected immediately through
        // evaluateJavascript, before any of the builders in this method are loaded.
        if (preferences.getBoolean("hide_people", false)) {
            injectCss(context, webView, "css/facebook/hidepeople.css");
        }

        if (preferences.getBoolean("hide_related", false)) {
            injectCss(context, webView, "css/facebook/hide_related.css");
        }

        // A second script with its own copy of addStyleString. It carries either the ad rules or
        // the ads_button style, and it is loaded before the main css builder.
        StringBuilder right = new StringBuilder();
        right.append("javascript:function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; document.head.appendChild(node); } ");

        // maki_plus defaults to true, so with no stored value the button branch runs. When it is
        // false, hide_ads chooses between hiding and explicitly showing the ad selectors, so
        // switching the option off overrides an earlier hide rule in the same page.
        if (!preferences.getBoolean("maki_plus", true)) {
            if (preferences.getBoolean("hide_ads", false)) {
                right.append("addStyleString('article[data-ft*=ei]{display: none !important;}');");
                right.append("addStyleString('article[data-ft*=adid]{display: none !important;}');");
                right.append("addStyleString('._5gh8:not(.async_like){display: none !important;}');");
            } else {
                right.append("addStyleString('article[data-ft*=ei]{display: block !important;}');");
                right.append("addStyleString('article[data-ft*=adid]{display: block !important;}');");
                right.append("addStyleString('._5gh8:not(.async_like){display: block !important;}');");
            }
        } else {
            StringBuilder buttonStyle = new StringBuilder();
            buttonStyle.append("#ads_button{");
            buttonStyle.append("font-weight: bold;");
            buttonStyle.append(
                    "background-color:#fc110e!important;border:none;color:#fff!important;" +
                            "width:100%;padding:15px 25px;text-align:center;text-decoration:none;" +
                            "display:inline-block;font-size:16px");
            buttonStyle.append("}");

            right.append("addStyleString('").append(buttonStyle.toString()).append("');");

            // On window.onload, replacing any earlier onload handler, the script appends a button
            // labelled with the localized text to each element matched by the selector. It also
            // gives each matched element a click listener that calls showMakiPlus on the page's
            // Downloader object.
            String let2 = "window.onload=function(){" +
                    "var e=document.querySelectorAll(\"article[data-ft*=ei] > ._22rc\");" +
                    "console.log(e.length);" +
                    "for(var t=0;t<e.length;t++){" +
                    "console.log(e[t]);" +
                    "var n=document.createElement(\"button\"),o=" +
                    "document.createTextNode('" +
                    context.getString(R.string.remove_this_ad) + "');" +
                    "n.appendChild(o),n.id=\"ads_button\",n.classList.add(\"button_maki\")," +
                    "e[t].appendChild(n),e[t].addEventListener(\"click\",function(e){Downloader.showMakiPlus()})" +
                    "}" +
                    "};";

            webView.evaluateJavascript(let2, null);
        }

        // Loaded before the helper scripts are evaluated and before the main css builder is
        // loaded.
        webView.loadUrl(right.toString());

        if (preferences.getBoolean("maki_helper", true)) {
            // The asset's #fff placeholder is replaced with the theme accent colour as hex. The
            // text is wrapped in addStyleString(' ... }'), which closes the builder's call here.
            css.append("addStyleString('");
            css.append(loadCssWithColor(context,
                    resolveThemeColor(android.R.attr.colorAccent, context),
                    "css/facebook/welcome.css", "#fff"));
            css.append(" }');");

            // The $Helper placeholders in welcome.js are replaced with localized strings.
            // requireNonNull throws a NullPointerException if reading the asset yields null.
            String script = AppUtils.readAsset(context, "welcome.js");
            script = Objects.requireNonNull(script)
                    .replace("$HelperTitle", context.getString(R.string.maki_helper_title))
                    .replace("$HelperDescription", context.getString(R.string.maki_helper_description))
                    .replace("$HelperSettings", context.getString(R.string.maki_open_settings))
                    .replace("$HelperClose", context.getString(R.string.close));

            webView.evaluateJavascript(script, null);
        }

        // Both preferences must be true. Because maki_plus defaults to true, only show_plus_helper
        // has to be set by default. In dark mode the placeholder gets md_red_500 instead of the
        // accent colour.
        if (preferences.getBoolean("show_plus_helper", false)
                && preferences.getBoolean("maki_plus", true)) {

            boolean isDark = isDarkMode(context);

            css.append("addStyleString(' ");
            css.append(loadCssWithColor(context,
                    isDark ? ContextCompat.getColor(context, R.color.md_red_500)
                            : resolveThemeColor(android.R.attr.colorAccent, context),
                    "css/facebook/welcome.css", "#fff"));
            css.append(" }');");
            String script = AppUtils.readAsset(context, "plus.js");
            script = Objects.requireNonNull(script)
                    .replace("$PlusTitle", context.getString(R.string.plus_menu_label))
                    .replace("$PlusDescription", context.getString(R.string.maki_plus_helper_description))
                    .replace("$PlusOpen", context.getString(R.string.upgrade))
                    .replace("$PlusLater", context.getString(R.string.later));
            webView.evaluateJavascript(script, null);
        }

        // The main style script, holding the composer, feed, group, birthday, story and helper
        // rules, runs after both helper scripts were evaluated.
        webView.loadUrl(css.toString());


        // A third script that always hides the two fixed selectors. In light mode it also adds
        // facebook_colors.css, with %maki_changer_color% replaced by the theme's colorPrimary.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String cssf = "javascript:" +
                "function addStyleString(str) { var node = document.createElement('style'); " +
                "node.innerHTML = str; document.head.appendChild(node); } ";
        cssf += "addStyleString('._129-{border-top:none;display:none!important}');";
        cssf += "addStyleString('._du7{display:none !important}');";

        // bigger_images defaults to true, so the wider-image sheet is injected unless the user
        // turned it off.
        if(preferences.getBoolean("bigger_images", true)) {
            injectCss(context, webView, "css/facebook/image_width.css");
        }

        if (!WebThemeInjector.isDarkMode(context)) {

            int accentColor = getPrimaryColor(context);

            cssf += "addStyleString(' " + loadCssWithColor(context, accentColor,
                    "css/facebook/facebook_colors.css", "%maki_changer_color%") + " }');";
        }

        webView.loadUrl(cssf);
    }

    public static void applyTelegramTheme(Context context, WebView webView) {
        // The checks run in order, so MaterialDark takes precedence over amoled, and amoled over
        // both DarkBlue themes. A light theme injects nothing.
        if (currentTheme == AppTheme.MaterialDark) {
            injectCss(context, webView, "css/telegram/material_dark.css");
        } else if (isAmoled(context)) {
            injectCss(context, webView, "css/telegram/amoled.css");
        } else if (currentTheme == AppTheme.DarkBlue || currentTheme == AppTheme.DarkBlueOld) {
            injectCss(context, webView, "css/telegram/blue_dark.css");
        }
    }

    /**
     * Resolves android colorPrimary from the Context's current theme, so the result follows the
     * style that applyTheme set.
     */
    public static int getPrimaryColor(Context context) {
        int accentColor = 0;
        accentColor = resolveThemeColor(android.R.attr.colorPrimary, context);
        return accentColor;
    }

    public static int getAccentColor(Context context) {
        return resolveThemeColor(android.R.attr.colorAccent, context);
    }

    public static int getBackgroundColor(Context context) {
        int accentColor = 0;
        // Uses the app's own maki_backgroundColor attribute, so the value depends on the style set
        // on this Context.
        accentColor = resolveThemeColor(R.attr.maki_backgroundColor, context);
        return accentColor;
    }

    /**
     * Looks the attribute up in the Context theme, following references because resolveRefs is
     * true, and returns TypedValue.data. For a colour attribute that is the ARGB int. If the
     * lookup finds nothing, data keeps its initial 0.
     */
    public static int resolveThemeColor(int primary, Context context) {
        int accentColor;

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(primary, typedValue, true);
        accentColor = typedValue.data;
        return accentColor;
    }

    /**
     * Dark when the auto-night window is active, when amoled is on, or when currentTheme is
     * DarkBlue, MaterialDark or DarkBlueOld. Unlike the other checks, the window test reads
     * preferences and the clock on every call.
     */
    public static boolean isDarkMode(Context context) {
        return isAutoNightTime(context) || isAmoled(context) ||
                (currentTheme == AppTheme.DarkBlue || currentTheme == AppTheme.MaterialDark
                        || (currentTheme == AppTheme.DarkBlueOld));
    }

    public static boolean isAmoled(Context context) {
        // True when the selected theme is Amoled or when AppUtils reports the amoled setting
        // enabled for this Context, independent of currentTheme.
        return currentTheme == AppTheme.Amoled || AppUtils.isAmoledEnabled(context);
    }

    public static String extractUrl(String uri) throws UnsupportedEncodingException {
        if (uri.startsWith("https://")) {
            return uri;
        }

        try {
            String url;
            if (uri.contains(")")) {
                url = uri.substring(uri.indexOf("https://"), uri.indexOf(")"));
            } else {
                url = uri.substring(uri.indexOf("https://"));
            }

            return url.replace("\"", "");
        } catch (Exception e) {
            String url;
            if (uri.contains(")")) {
                url = uri.substring(uri.indexOf("https"), uri.indexOf(")"));
            } else {
                url = uri.substring(uri.indexOf("https"));
            }
            url = url.replace("\"", "").replace("'", "").replace("&quot;","").trim();

            // Each remaining space is treated as the end of a CSS escape. The three characters
            // before it, plus the space, are taken; for example, backslash-2f-space becomes %2f,
            // which URLDecoder turns into /, and every occurrence is replaced. A space among the
            // first three characters makes substring throw out of the method.
            while (url.contains(" ")) {
                String encodedString = url.substring(url.indexOf(" ") - 3, url.indexOf(" ") + 1);
                String decodedString = URLDecoder.decode(encodedString.replace("\\", "%")
                        .replace(" ", ""), "UTF-8");

                url = url.replace(encodedString, decodedString);
            }

            return url;
        }
    }

    public static void applyMessengerTheme(Context context, WebView webView) {
        // MaterialDark is checked first, then both DarkBlue variants share darkblue.css, then
        // amoled. A DarkBlue theme with the amoled setting on therefore gets darkblue.css.
        if (currentTheme == AppTheme.MaterialDark) {
            injectCss(context, webView, "messenger/dark.css");
            return;
        }

        if (currentTheme == AppTheme.DarkBlue || currentTheme == AppTheme.DarkBlueOld) {
            injectCss(context, webView, "messenger/darkblue.css");
            return;
        }

        if (isAmoled(context)) {
            injectCss(context, webView, "messenger/amoled.css");
        }
    }

    /**
     * Reads the whole asset as one string: the \A delimiter matches only at the start of input, so
     * next() returns everything, and an empty asset gives an empty string. Every match of target,
     * which replaceAll treats as a regular expression, is replaced with the colour. On any failure
     * the stack trace is printed and an empty string is returned.
     */
    public static String loadCssWithColor(Context context,
                                          int color, String file, String target) {
        String css = "";
        try {
            InputStream is = context.getAssets().open(file);

            Scanner s = new Scanner(is).useDelimiter("\\A");
            css = s.hasNext() ? s.next() : "";
            is.close();

            // Masking drops the alpha byte before formatting as six uppercase hex digits, so
            // 0xFF336699 becomes #336699 and 0x00000000 becomes #000000.
            String hex = String.format("#%06X", (0xFFFFFF & color));
            return css.replaceAll(target, hex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Base64-encodes the asset bytes without line breaks, so the stylesheet fits inside a
     * single-quoted JavaScript literal whatever characters it contains. It then evaluates a script
     * that appends the stylesheet as a style element to head. Failures such as a missing asset are
     * printed, and nothing is injected.
     */
    public static void injectCss(Context context, WebView webView, String file) {
        try {
            InputStream inputStream = context.getAssets().open(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.evaluateJavascript("(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // The page decodes the Base64 stylesheet itself
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyPinterestTheme(Context context, WebView webView) {
        // Order is MaterialDark, amoled, DarkBlue, then DarkBlueOld, each with its own sheet. A
        // light theme injects nothing.
        if (currentTheme == AppTheme.MaterialDark) {
            injectCss(context, webView, "css/pinterest/pinterest_dark.css");
            return;
        }

        if (isAmoled(context)) {
            injectCss(context, webView, "css/pinterest/pinterest_amoled.css");
            return;
        }

        if (currentTheme == AppTheme.DarkBlue) {
            injectCss(context, webView, "css/pinterest/pinterest_bluedark.css");
            return;
        }

        if (currentTheme == AppTheme.DarkBlueOld) {
            injectCss(context, webView, "css/pinterest/pinterest_bluedark2.css");
        }

    }

    public static void applyInstagramTheme(Context context, WebView webView) {
        // A stylesheet is always injected: the base sheet for light themes, otherwise one chosen
        // with MaterialDark first, then amoled, then the two DarkBlue variants.
        String css = "css/instagram/instagram.css";
        if (currentTheme == AppTheme.MaterialDark) {
            css = "css/instagram/instagram_dark.css";
        } else if (isAmoled(context)) {
            css = "css/instagram/instagram_amoled.css";
        } else if (currentTheme == AppTheme.DarkBlue) {
            css = "css/instagram/instagram_bluedark.css";
        } else if (currentTheme == AppTheme.DarkBlueOld) {
            css = "css/instagram/instagram_bluedark2.css";
        }

        injectCss(context, webView, css);

        // Both hide options default to false. They are injected after the theme sheet, so their
        // style elements come later in head.
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        if(p.getBoolean("hide_ig_stories", false)) {
            injectCss(context, webView, "css/instagram/hide_stories.css");
        }

        if(p.getBoolean("hide_ig_suggestions", false)) {
            injectCss(context, webView, "css/instagram/hide_suggestions.css");
        }
    }

    public static void applyLinkedInTheme(Context context, WebView webView) {
        if (currentTheme == AppTheme.MaterialDark) {
            injectCss(context, webView, "css/linkedin/materialdark.css");
        } else if (isAmoled(context)) {
            injectCss(context, webView, "css/linkedin/amoled.css");
        } else if (currentTheme == AppTheme.DarkBlue) {
            injectCss(context, webView, "css/linkedin/new_darkblue.css");
        } else if (currentTheme == AppTheme.DarkBlueOld) {
            injectCss(context, webView, "css/linkedin/darkblue.css");
        }

        // Uses the same addStyleString prelude. With maki_plus false, hide_ads_linkedin chooses
        // between hiding and showing sponsored list items. Otherwise the ads_button style is added
        // and a separate onload script is loaded first.
        StringBuilder css = new StringBuilder();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        css.append("javascript:" +
                "function addStyleString(str) {" +
                " var node = document.createElement('style');" +
                " node.innerHTML = str;" +
                " document.head.appendChild(node);" +
                " } ");


        if (!preferences.getBoolean("maki_plus", true)) {
            if (preferences.getBoolean("hide_ads_linkedin", false)) {
                css.append("addStyleString('li[data-is-sponsored=true]{display:none!important}');");
            } else {
                css.append("addStyleString('li[data-is-sponsored=true]{display:block!important}');");
            }
        } else {
            css.append("addStyleString('" +
                    "#ads_button {" +
                    "font-weight: bold; background-color: #fc110e !important; border: none; color: " +
                    "white !important; " +
                    "width: 100%; padding: 15px 25px; text-align: center; text-decoration: none; " +
                    "display: inline-block; font-size: 16px;\n" +
                    "}');");

            // Loaded as a javascript: URL before the css builder. Assigning window.onload replaces
            // any onload handler the page had set, and each sponsored item gets a click listener
            // calling showMakiPlus on the page's Downloader object.
            String js = "javascript:window.onload = function() {\n" +
                    "var script = document.createElement('button');\n" +
                    "var t = document.createTextNode('" + context.getString(R.string.remove_this_ad) + "');\n" +
                    "script.appendChild(t);\n" +
                    "script.id = 'ads_button';\n" +
                    "script.classList.add(\"button_maki\");\n" +
                    "var classname_ads = document.querySelectorAll('li[data-is-sponsored=\"true\"]');\n" +
                    "for (var i_ads = 0; i_ads < classname_ads.length; i_ads++) {\n" +
                    "classname_ads[i_ads].appendChild(script);\n" +
                    "classname_ads[i_ads].addEventListener('click', function(event) {\n" +
                    "Downloader.showMakiPlus();" +
                    "});" +
                    "}" +
                    "};\n";

            webView.loadUrl(js);
        }

        webView.loadUrl(css.toString());
    }

    @SuppressLint("WrongConstant")
    public static boolean isTimeInRange(String srartTime, String endTime) {
        try {
            boolean night = false;
            Calendar c = Calendar.getInstance();
            // Only hour and minute are formatted below, so the changed year has no effect on the
            // value of now.
            c.set(Calendar.YEAR, 0);

            srartTime = srartTime.replaceAll(":", "");
            endTime = endTime.replaceAll(":", "");

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat parser = new SimpleDateFormat("HHmm", Locale.getDefault());
            String now = parser.format(c.getTime());

            int start = Integer.parseInt(srartTime);
            int end = Integer.parseInt(endTime);
            int hourNow = Integer.parseInt(now);

            if (start > end) {
                if (hourNow > start || hourNow < end) {
                    night = true;
                }
            } else {
                if (start < end) {
                    if (hourNow >= start && hourNow <= end) {
                        night = true;
                    }
                }
            }

            return night;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("WrongConstant")
    public static boolean isAutoNightTime(Context context) {
        boolean night = false;
        SharedPreferences pf = PreferenceManager.getDefaultSharedPreferences(context);
        if (!pf.getBoolean("auto_night", false)) {
            return false;
        }

        try {
            String startTime = pf.getString("startTime", "2000");
            String springSt = pf.getString("startTime", "2000");
            String endTime = pf.getString("endTime", "0700");
            String winterEnd = pf.getString("endTime", "0700");

            Calendar c = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getDefault();
            c.set(Calendar.YEAR, 0);

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat parser = new SimpleDateFormat("HHmm", Locale.getDefault());
            String now = parser.format(c.getTime());

            int start = timeZone.useDaylightTime() ? Integer.parseInt(springSt) :
                    Integer.parseInt(startTime);
            int end = timeZone.useDaylightTime() ? Integer.parseInt(winterEnd) :
                    Integer.parseInt(endTime);
            int hourNow = Integer.parseInt(now);

            if (start > end) {
                if (hourNow > start || hourNow < end) {
                    night = true;
                }
            } else {
                if (start < end) {
                    if (hourNow >= start && hourNow <= end) {
                        night = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return night;
    }

    public static void applyRedditTheme(Context context, WebView webView) {
        // In dark mode, the body's class attribute is replaced with nightMode, dropping any
        // existing classes, and paragraphs are forced to white. reddit.css is injected in every
        // mode.
        if (isDarkMode(context)) {
            webView.evaluateJavascript("document.querySelector('body')" +
                    ".setAttribute('class', 'nightMode');", null);

            webView.evaluateJavascript("function addStyleString(str) { " +
                    "var node = document.createElement('style'); " +
                    "node.innerHTML = str; " +
                    "document.head.appendChild(node); " +
                    "}" +
                    "addStyleString('" +
                    "p{" +
                    "color:white!important;" +
                    "}" +
                    "');", null);
        }

        injectCss(context, webView, "css/reddit.css");
    }

    /**
     * The theme sheet is injected first, using the same precedence as the other sites. It is
     * followed by a script run with evaluateJavascript, so it needs no javascript: prefix.
     */
    public static void applyVkTheme(Context context, WebView webView) {
        if (currentTheme == AppTheme.MaterialDark) {
            injectCss(context, webView, "css/vk/vk_dark.css");
        } else if (isAmoled(context)) {
            injectCss(context, webView, "css/vk/vk_amoled.css");
        } else if (currentTheme == AppTheme.DarkBlue) {
            injectCss(context, webView, "css/vk/vk_bluedark.css");
        } else if (currentTheme == AppTheme.DarkBlueOld) {
            injectCss(context, webView, "css/vk/vk_bluedark2.css");
        }

        final StringBuilder css = new StringBuilder();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        css.append("function addStyleString(str) { " +
                "var node = document.createElement('style'); " +
                "node.innerHTML = str; " +
                "document.head.appendChild(node); " +
                "} ");

        // Ad rules are added only when maki_plus is false and hide_ads is true. In every other
        // case the script only defines addStyleString.
        if (!preferences.getBoolean("maki_plus", true)) {
            if (preferences.getBoolean("hide_ads", false)) {
                css.append("addStyleString('._ads_promoted_post_data_w {" +
                        "display: none !important;" +
                        "}" +
                        "');");

                css.append("addStyleString('._ads_block_data_w {" +
                        "display: none !important;" +
                        "}" +
                        "');");
            }
        }

        webView.evaluateJavascript(css.toString(), null);
    }

    /**
     * Call this before the other methods, since they read currentTheme. During the auto-night
     * window the code comes from themes_preference_auto_dark (default darktheme), otherwise from
     * themes_preference (default googlebluedark). AppTheme.fromCode maps that code to
     * currentTheme.
     */
    public static void applyTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean autoNight = isAutoNightTime(context);
        String theme = preferences.getString(autoNight ?
                "themes_preference_auto_dark" : "themes_preference", autoNight
                ? "darktheme" : "googlebluedark");

        Objects.requireNonNull(theme);
        currentTheme = AppTheme.fromCode(theme);
        // Amoled forces the NightMode style; otherwise the theme's own styleRes is set.
        // resolveThemeColor later reads its attributes from whichever style is set here.
        int style = isAmoled(context) ? R.style.NightMode : currentTheme.styleRes;

        context.setTheme(style);
    }

    /**
     * Pairs a background colour with a site stylesheet. Light mode gets white and
     * materiallight.css; in dark mode amoled is checked before the named dark themes.
     */
    public static void applyFacebookBackground(Context context, WebView webView) {

        int color;
        if (!isDarkMode(context)) {
            color = ContextCompat.getColor(context, R.color.white);
            injectCss(context, webView, "css/facebook/materiallight.css");
        } else if (isAmoled(context)) {
            color = ContextCompat.getColor(context, R.color.black);
            injectCss(context, webView, "css/facebook/amoled.css");
        } else if (currentTheme == AppTheme.DarkBlue) {
            color = ContextCompat.getColor(context, R.color.dark_theme_main);
            injectCss(context, webView, "css/facebook/darkblue.css");
        } else if (currentTheme == AppTheme.MaterialDark) {
            color = ContextCompat.getColor(context, R.color.main_dark);
            injectCss(context, webView, "css/facebook/materialdark.css");
        } else if (currentTheme == AppTheme.DarkBlueOld) {
            color = ContextCompat.getColor(context, R.color.dark_theme_main);
            injectCss(context, webView, "css/facebook/darkblue2.css");
        } else {
            // Reached only when dark mode comes from the auto-night window alone and currentTheme
            // is none of the dark themes. The background and the page are then left unchanged.
            return;
        }

        webView.setBackgroundColor(color);
    }

    public static void applyMessengerCallsTheme(Context context, WebView webView) {
        // Unlike the other site methods, DarkBlue is checked before amoled, so a DarkBlue theme
        // with the amoled setting on gets darkblue.css.
        if(currentTheme == AppTheme.DarkBlue) {
            injectCss(context, webView, "messenger/calls/darkblue.css");
            return;
        }

        if(isAmoled(context)) {
            injectCss(context, webView, "messenger/calls/amoled.css");
            return;
        }

        if(currentTheme == AppTheme.MaterialDark) {
            injectCss(context, webView, "messenger/calls/dark.css");
        }
    }
}
