package app.main.core.utils;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Fetches a conversation's page (https://www.messenger.com/t/<id>, with the WebView's cookies)
 * and reports the name and picture its preview tags (og:title, og:image) give.
 */
public class LinkPreviewTask extends AsyncTask<Void, Void, String[]> {
  public final String conversationId;
  public final OnPreviewResult listener;

  public LinkPreviewTask(String conversationId, OnPreviewResult listener) {
    this.conversationId = conversationId;
    this.listener = listener;
  }

  @Override
  protected String[] doInBackground(Void... params) {
    String link = "https://www.messenger.com/t/" + conversationId;
    try {
      String cookies = CookieManager.getInstance().getCookie(link);
      return parse(Jsoup.connect(link).header("Cookie", cookies == null ? "" : cookies).get());
    } catch (Exception e) {
      return new String[]{null, null};
    }
  }

  /** The page's og:title and og:image, each null when the page has none. */
  public static String[] parse(Document page) {
    Element title = page.selectFirst("meta[property=og:title]");
    Element image = page.selectFirst("meta[property=og:image]");
    return new String[]{title == null ? null : title.attr("content"), image == null ? null : image.attr("content")};
  }

  @Override
  protected void onPostExecute(String[] result) {
    listener.onResult(result[0], result[1]);
  }

  public interface OnPreviewResult {
    void onResult(String name, String imageUrl);
  }
}
