package app.base.common.notify;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.peldevia.maki.R;
import com.peldevia.makibase.notifications.NotificationsJIS;

/**
 * Receives the sender's picture of a message notification, sets it as the large icon and posts
 * the notification. Messages always use notify id 1, so a newer message replaces the older one.
 * If the picture cannot be loaded, the notification is posted with the launcher icon.
 */
public class MessagesImageTarget extends CustomTarget<Bitmap> {
    public final NotificationsJIS service;
    public final NotificationCompat.Builder builder;
    public final NotificationManager notificationManager;

    public MessagesImageTarget(NotificationsJIS service, NotificationCompat.Builder builder,
                               NotificationManager notificationManager) {
        super(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        this.service = service;
        this.builder = builder;
        this.notificationManager = notificationManager;
    }

    /**
     * The id the notification is posted under.
     */
    public int getNotifyId() {
        return 1;
    }

    public void post(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        if (notificationManager != null) {
            notificationManager.notify(getNotifyId(), builder.build());
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        post(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        post(BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher));
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // The bitmap was handed to the notification, which keeps its own copy: nothing to release.
    }
}
