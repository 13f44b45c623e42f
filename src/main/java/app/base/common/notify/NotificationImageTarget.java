package app.base.common.notify;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

import com.peldevia.makibase.notifications.NotificationsJIS;

/**
 * Picture target of a Facebook notification: as {@link MessagesImageTarget}, posted under the
 * poll's own request code, so earlier notifications stay.
 */
public class NotificationImageTarget extends MessagesImageTarget {

    public NotificationImageTarget(NotificationsJIS service, NotificationCompat.Builder builder,
                                   NotificationManager notificationManager) {
        super(service, builder, notificationManager);
    }

    @Override
    public int getNotifyId() {
        return service.requestCode;
    }
}
