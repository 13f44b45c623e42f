/*
 * Supplier whose get call fetches the page at the given path on the basic mobile site. It sends
 * the cookies that the WebView CookieManager holds for that host and wraps the HTML in an
 * Observable of one item.
 */
package app.common.base;

import android.webkit.CookieManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.Objects;

public final class PageFetcher<T> implements Supplier {

  public final String path;

  public PageFetcher(String path) {
    this.path = path;
  }

  @Override
  public Object get() throws IOException {
    final Connection connection = Jsoup.connect("https://mbasic.facebook.com/" + this.path);
    final String cookie = CookieManager.getInstance()
        .getCookie("https://mbasic.facebook.com");
    connection.header("Cookie", cookie);
    // 600000 ms is ten minutes. The get call below blocks until a response arrives or the timeout
    // passes, so it has to run off the main thread.
    connection.timeout(600000);
    final String html = connection.get().html();
    Objects.requireNonNull(html, "item is null");
    return Observable.just(html);
  }
}
