package app.download.notify;

import app.browser.support.WebThemeInjector;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;

import com.peldevia.maki.R;

import h.g.b.k_2;

public class CircularIconTarget extends a.e.a.p.h.c {
    public CircularIconTarget(MediaDownloadTask task) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.task = task;
    }

    public final MediaDownloadTask task;

    @Override
    public void g(Drawable placeholder) {
    }

    @Override
    public void c(Object resource, a.e.a.p.i.b transition) {
        // The request built in onPostExecute is a Bitmap request, so the resource is always a
        // Bitmap.
        Bitmap bitmap = (Bitmap) resource;
        task.builder.s.icon = android.R.drawable.stat_sys_download_done;
        // Crop the centered square of the bitmap into a circle for the large icon
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap finalBitmap;
        Rect srcRect;
        Rect dstRect;
        float radius;
        // Take the centered square of the longer side. For 300x200, delta is 50, srcRect is
        // (50,0,250,200) and the output is 200x200 with radius 100. A square bitmap takes the else
        // branch with delta 0.
        if (width > height) {
            finalBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            int delta = (width - height) / 2;
            srcRect = new Rect(delta, 0, delta + height, height);
            dstRect = new Rect(0, 0, height, height);
            // height / 2 is integer division, done before the float cast.
            radius = (float) (height / 2);
        } else {
            finalBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            int delta = (height - width) / 2;
            srcRect = new Rect(0, delta, width, delta + width);
            dstRect = new Rect(0, 0, width, width);
            radius = (float) (width / 2);
        }
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn. The circle must be drawn
        // first, and its colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        task.builder.f(finalBitmap);
        task.builder.d(task.activity.getString(R.string.download_complete));
        task.builder.c(task.fileName);
        k_2 style = new k_2();
        // The expanded style shows the original uncropped bitmap, not the circular crop.
        style.b = bitmap;
        style.c = null;
        style.d = true;
        task.builder.j(style);
        int textColor2;
        if (app.common.AppUtils.useWhiteAccent(task.activity)) {
            textColor2 = h.g.c.a_2.b(task.activity, android.R.color.white);
        } else {
            textColor2 = WebThemeInjector.getThemeColor(task.activity);
        }
        task.builder.o = textColor2;
        Notification completedNotification = task.builder.a();
        task.notificationManager.notify(task.notificationId, completedNotification);
        i.a.a.a_2.a(task.activity, task.activity.getString(R.string.download_complete), h.b.d.a.a_2.b(task.activity, R.drawable.ic_check_white_24dp), h.g.c.a_2.b(task.activity, R.color.successColor), h.g.c.a_2.b(task.activity, R.color.defaultTextColor), 1, false, true).show();
        // This path must match the one written in doInBackground.
        MediaScannerConnection.scanFile(task.activity, new String[]{task.saveDir + java.io.File.separator + task.fileName}, null, NoopScanListener.INSTANCE);
    }
}
