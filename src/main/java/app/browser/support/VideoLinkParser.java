package app.browser.support;

import android.os.Handler;
import android.os.Looper;

import app.sortable.SortableLabel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoLinkParser {

    public ResultListener listener;

    /**
     * Adds href with searchString as its description, unless an existing label equals href
     * ignoring case. A null searchString adds nothing.
     */
    public static void addSuggestion(String searchString, String href, ArrayList<SortableLabel> suggestions) {
        for (SortableLabel existingSuggestion : suggestions) {
            if (existingSuggestion.label.equalsIgnoreCase(href)) {
                return; // Item is already in the list
            }
        }
        if (searchString != null) {
            SortableLabel suggest = new SortableLabel();
            suggest.description = searchString;
            suggest.label = href;

            suggestions.add(suggest);
        }
    }

    /**
     * Returns the first quoted href after the hdlink or sdlink id and before the next "download=",
     * with "&amp;" turned into "&". For example, id="sdlink" href="a?x=1&amp;y=2" download= gives
     * a?x=1&y=2. Returns null on null html, a missing id, a missing "download=" or no href.
     */
    public static String parseDownloadLink(String html, boolean hd) {
        if (html == null) {
            return null;
        }
        String findValue;
        if (hd) {
            findValue = "id=\"hdlink\"";
        } else {
            findValue = "id=\"sdlink\"";
        }

        int index = html.indexOf(findValue);

        if (index != -1) {
            String results = html.substring(index + findValue.length());
            int downloadIndex = results.indexOf("download=");
            if (downloadIndex == -1) {
                return null;
            }
            // Cutting at "download=" stops the match from picking an href further on in the page.
            results = results.substring(0, downloadIndex);

            Matcher regexMatcher = Pattern.compile("href=\"(.*?)\"").matcher(results);
            if (regexMatcher.find()) {
                return regexMatcher.group(1).replace("&amp;", "&");
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks the links of a Facebook video up on fbdown.net, off the main thread, and hands the
     * answer page to {@link #onPage} on the main thread.
     */
    public void invoke(final String videoId) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String html = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://fbdown.net/download.php").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("User-agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36");
                byte[] form = ("URLz=" + URLEncoder.encode("https://www.facebook.com/video.php?v=" + videoId, "UTF-8")).getBytes("UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) > 0) {
                            body.write(buffer, 0, count);
                        }
                    }
                    html = body.toString("UTF-8");
                }
                connection.disconnect();
            } catch (Exception e) {
                html = null;
            }
            final String page = html;
            mainHandler.post(() -> onPage(page));
        }).start();
    }

    /**
     * Hands the links of a fbdown.net answer page (null when the request failed) to the listener:
     * labels "HD" and "SD", each with its link as description, and whether an HD link was found;
     * a page without links reports onError.
     */
    public void onPage(String page) {
        String hd = parseDownloadLink(page, true);
        String sd = parseDownloadLink(page, false);
        if (listener == null) {
            return;
        }
        if (hd == null && sd == null) {
            listener.onError();
            return;
        }
        ArrayList<SortableLabel> list = new ArrayList<>();
        addSuggestion(hd, "HD", list);
        addSuggestion(sd, "SD", list);
        listener.onResults(list, hd != null);
    }

    public interface ResultListener {
        void onResults(ArrayList<SortableLabel> suggestionTemp, boolean sd);

        void onError();
    }
}
