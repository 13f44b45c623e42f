package app.ui.more;

import android.webkit.CookieManager;

import com.app.ui.model.ProfileInfo;

import io.reactivex.rxjava3.functions.Supplier;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Requests the basic site's /me page with the WebView's stored cookies. It builds a ProfileInfo
 * from the cover container and the image whose alt ends in "profile picture".
 */
public final class ProfileLoader<T> implements Supplier {
    public static final ProfileLoader INSTANCE = new ProfileLoader();

    @Override public Object get() throws IOException {
        String website = "https://mbasic.facebook.com";
        String name; String coverImg; String img;

        q.c.a_2 connection = j.a.a.a_2.c(website + "/me");
        String cookieStr = CookieManager.getInstance().getCookie(website);
        q.c.f.c httpConnection = (q.c.f.c) connection;
        ((q.c.f.c.b) httpConnection.a_5).b(website, cookieStr);
        httpConnection.c(600000);

        q.c.h.f doc = httpConnection.b();
        name = com.peldevia.maki.R();

        j.a.a.a_2.s("profile_cover_photo_container");
        ArrayList list = j.a.a.a_2.a(new q.c.j.d.p_2("profile_cover_photo_container"), doc);
        // With no cover container, ele is null and the next line throws a NullPointerException.
        q.c.h.h_2 ele = list.size() > 0 ? (q.c.h.h_2) list.get(0) : null;

        coverImg = ele.M("div > a > img").d("src");
        img = doc.M("img[alt$=profile picture]").d("src");

        ProfileInfo info = new ProfileInfo(name, coverImg, img);
        return new k.b.a.f.e.a.d(info);
    }
}
