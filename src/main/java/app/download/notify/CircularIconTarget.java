/*
 * Turns the bitmap Glide decodes from a finished download into the completion notification of the
 * owning MediaDownloadTask. The image is center-cropped to a square and masked into a circle for
 * the large icon. The uncropped image becomes the expanded big picture, and all of it goes through
 * the task's shared notification builder. Posting under the task's notificationId replaces the
 * progress notification. A success toast is then shown and the saved file is handed to the media
 * scanner.
 */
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.maki.R;

import es.dmoral.toasty.Toasty;

public class CircularIconTarget extends CustomTarget<Bitmap> {
    public CircularIconTarget(MediaDownloadTask task) {
        // SIZE_ORIGINAL asks Glide for the full decoded size, so the crop below works on the real
        // pixels and the big picture keeps its full resolution.
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.task = task;
    }

    /**
     * Supplies the builder, manager, id, activity, file name and folder; the task must have
     * written the file before Glide can load it and call back here.
     */
    public final MediaDownloadTask task;

    /**
     * Nothing to release here, because the bitmap is only passed on to the notification builder.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) resource;
        task.builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        // Crop the centered square of the bitmap into a circle for the large icon
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap finalBitmap;
        Rect srcRect;
        Rect dstRect;
        float radius;
        // The square side is the shorter edge, and the longer edge is trimmed equally on both
        // sides. For example, 300x200 gives delta 50, source rect (50,0,250,200), a 200x200
        // destination and radius 100. Integer division makes an odd side of 201 give radius 100.
        if (width > height) {
            finalBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            int delta = (width - height) / 2;
            srcRect = new Rect(delta, 0, delta + height, height);
            dstRect = new Rect(0, 0, height, height);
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
        // Clears to transparent so that pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the circle's
        // opacity matters and its color never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        task.builder.setLargeIcon(finalBitmap);
        task.builder.setContentTitle(task.activity.getString(R.string.download_complete));
        task.builder.setContentText(task.fileName);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bitmap);
        // Null hides the large icon while the notification is expanded, so the circle is not
        // repeated beside the big picture.
        style.bigLargeIcon(null);
        task.builder.setStyle(style);
        int accentColor;
        if (app.common.AppUtils.useWhiteAccent(task.activity)) {
            accentColor = ContextCompat.getColor(task.activity, android.R.color.white);
        } else {
            accentColor = WebThemeInjector.getPrimaryColor(task.activity);
        }
        task.builder.setColor(accentColor);
        Notification completedNotification = task.builder.build();
        task.notificationManager.notify(task.notificationId, completedNotification);
        Toasty.custom(task.activity, task.activity.getString(R.string.download_complete), AppCompatResources.getDrawable(task.activity, R.drawable.ic_check_white_24dp), ContextCompat.getColor(task.activity, R.color.successColor), ContextCompat.getColor(task.activity, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
        // The scan makes the saved file visible to media apps; the listener ignores the result.
        MediaScannerConnection.scanFile(task.activity, new String[]{task.saveDir + java.io.File.separator + task.fileName}, null, NoopScanListener.INSTANCE);
    }
}
