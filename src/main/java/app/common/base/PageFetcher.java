package app.common.base;

import android.webkit.CookieManager;

import io.reactivex.rxjava3.functions.Supplier;

import java.io.IOException;
import java.util.Objects;

/**
 * Loads an mbasic page using the WebView's cookies, so the request uses the same session.
 */
public final class PageFetcher<T> implements Supplier {

  public final String path;

  public PageFetcher(String path) {
    this.path = path;
  }

  @Override
  public Object get() throws IOException {
    final q.c.a_2 connection = j.a.a.a_2.c("https://mbasic.facebook.com/" + this.path);
    final String cookie = CookieManager.getInstance()
        .getCookie("https://mbasic.facebook.com");
    final q.c.f.c httpConnection = (q.c.f.c) connection;
    ((q.c.f.c.b) httpConnection.a_5).b("https://mbasic.facebook.com", cookie);
    httpConnection.c(600000);
    final String html = httpConnection.b().R();
    // Throws if the body is null.
    Objects.requireNonNull(html, "item is null");
    return new k.b.a.f.e.a.d(html);
  }
}
