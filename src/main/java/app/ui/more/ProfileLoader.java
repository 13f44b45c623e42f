/*
 * Fetches the user's /me page from the basic mobile site with Jsoup and sends the WebView cookies
 * for that site with the request. It parses the page into a ProfileInfo and emits it as a one-item
 * Observable. get blocks on the network call.
 */
package app.ui.more;

import android.webkit.CookieManager;

import com.app.ui.model.ProfileInfo;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Supplier;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

public final class ProfileLoader implements Supplier<ObservableSource<ProfileInfo>> {
    public static final ProfileLoader INSTANCE = new ProfileLoader();

    @Override public ObservableSource<ProfileInfo> get() throws IOException {
        String website = "https://mbasic.facebook.com";

        Connection connection = Jsoup.connect(website + "/me");
        // Cookies come from the shared CookieManager, so the result depends on the session held by
        // the app's WebViews.
        String cookieStr = CookieManager.getInstance().getCookie(website);
        Connection httpConnection = connection;
        httpConnection.header("Cookie", cookieStr);
        // The timeout handed to Jsoup is 600000 ms, which is ten minutes.
        httpConnection.timeout(600000);

        // An IOException from the fetch propagates out of get.
        Document doc = httpConnection.get();
        return Observable.just(parse(doc));
    }

    /** The profile that a /me page shows. */
    public static ProfileInfo parse(Document doc) {
        String name; String coverImg; String img;
        // The page title is used unchanged as the name; ProfileMenuTarget skips titles that
        // contain the site name.
        name = doc.title();

        ArrayList list = doc.getElementsByClass("profile_cover_photo_container");
        // With no cover container, ele is null and coverImg is left empty.
        Element ele = list.size() > 0 ? (Element) list.get(0) : null;

        coverImg = ele != null ? ele.select("div > a > img").attr("src") : "";
        // The picture is taken from images whose alt text ends in "profile picture". Jsoup's attr
        // returns an empty string when nothing matches.
        img = doc.select("img[alt$=profile picture]").attr("src");

        ProfileInfo info = new ProfileInfo(name, coverImg, img);
        return info;
    }
}
