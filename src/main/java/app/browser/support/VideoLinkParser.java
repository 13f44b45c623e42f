package app.browser.support;

import app.sortable.SortableLabel;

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

    public interface ResultListener {
        void onResults(ArrayList<SortableLabel> suggestionTemp, boolean sd);

        void onError();
    }
}
