/*
 * A Robolectric test that opens the image viewer on an image served by a local HTTP server. It
 * checks that the status bar view is painted black, then polls until the image view gets a
 * drawable. servePng is public and static, so other tests can serve the same small PNG; the test
 * stops its server in a finally block.
 */
package com.peldevia.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.peldevia.maki.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/** The image viewer shows the image its data names, under a black status bar. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Test
    public void showsTheImageOfItsData() throws Exception {
        // Serves the PNG only at this path; the intent's data URI below names the same path.
        HttpServer server = servePng("/image.png");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                    .setData(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/image.png"));
            ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
            // The status bar background must be a ColorDrawable; the cast fails on any other
            // drawable.
            assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.dragdismiss_status_bar).getBackground()).getColor());
            ImageView image = activity.findViewById(R.id.article_image_view);
            // Polls for up to 100 × 50 ms = 5 s, idling the main looper so the loaded image can be
            // set, and stops once there is a drawable.
            for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(image.getDrawable());
        } finally {
            // Runs even when an assertion fails, so the server's port is released for later tests.
            server.stop(0);
        }
    }

    /** Starts a local server that answers path with a small PNG. */
    public static HttpServer servePng(String path) throws java.io.IOException {
        // The 4×4 image is encoded once, and every request gets the same bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; callers read it from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // The Content-Length comes from png.size(), which matches the byte array written next.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        return server;
    }
}
