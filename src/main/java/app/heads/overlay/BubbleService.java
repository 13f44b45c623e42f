/*
 * Foreground service that runs the floating chat-head bubble. onCreate posts the foreground
 * notification. The first accepted start command builds the overlay window, drag handler and
 * bubble, attaches and activates the bubble, fills its menu and registers a receiver for system
 * dialogs. Later starts only pass a pending link to the menu's addUrl. onDestroy releases the
 * bubble, and dropping the head on the exit target stops the service.
 */
package app.heads.overlay;

import app.heads.view.RefreshTask;
import app.heads.view.ServiceHolder;
import app.heads.bridge.SystemDialogWatcher;
import app.base.system.OverlayPermission;
import app.core.heads.Bubble;
import app.core.heads.BubbleHost;
import app.core.heads.DockHelper;
import app.core.heads.ExitListener;
import app.core.heads.TouchHandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.HeadsService;

import androidx.core.app.NotificationCompat;

import java.util.Objects;

public abstract class BubbleService extends Service {
    /**
     * Set once the first accepted start has built the bubble; later starts and onDestroy use it to
     * tell whether a bubble exists.
     */
    public boolean started = false;

    /**
     * Null until the first accepted start creates it.
     */
    public Bubble bubble;

    /**
     * The bubble receives whatever listener is stored here when onStartCommand builds it.
     * Replacing it later does not reach the existing bubble. Dropping the head on the exit target
     * stops the service, which releases the bubble.
     */
    public ExitListener exitListener = new ExitListener() {
        @Override
        public void onExit() {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        // Foreground notification; Android O and above also need a channel
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id is this string plus a suffix, and the builder below reuses the same id,
        // so the notification lands on that channel.
        String channelId = getString(R.string.heads_package);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId + ".notif.heads", getString(R.string.chat_bubbles), importance);
            notificationChannel.setShowBadge(true);
            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId + ".notif.heads");
        builder.setSmallIcon(R.drawable.messenger);
        builder.setContentTitle(getString(R.string.chat_bubbles));
        builder.setContentText(getString(R.string.chat_bubbles_foreground));
        Notification notification = builder.build();
        // startForeground runs here, ahead of the permission check in onStartCommand, so the
        // notification appears even when a start is then refused.
        if (notification != null) { startForeground(1000, notification); }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without overlay permission nothing can be drawn, so the service stops and asks not to be
        // restarted.
        if (!OverlayPermission.canDrawOverlays(getApplicationContext())) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A null intent, which the system passes when it restarts a sticky service, also stops the
        // service.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A message notification hands the conversation to open in the "link" extra.
        Uri link = intent.getParcelableExtra("link");
        // The link is parked in HeadsService's static pending fields; the flag stays set until a
        // head is added from it.
        if (link != null) {
            HeadsService.pendingUrl = link.toString();
            HeadsService.hasPendingUrl = true;
        }

        // A later start adds the pending head too: the link above, or the one a screen set.
        if (started) {
            // The instanceof check guards the cast; the flag is cleared only after the URL is
            // added, so a failed check leaves the link pending.
            if (HeadsService.hasPendingUrl && bubble.menu instanceof HeadsService.HeadsAdapter) {
                ((HeadsService.HeadsAdapter) bubble.menu).addUrl(HeadsService.pendingUrl);
                HeadsService.hasPendingUrl = false;
            }
            return START_STICKY;
        }

        started = true;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Objects.requireNonNull(windowManager);
        OverlayWindow overlayWindow = new OverlayWindow(windowManager);
        // Initial dock is side 1, the value the drag handler gives the right half, at vertical
        // ratio 0.5.
        DockHelper.DockParams dockParams = new DockHelper.DockParams(1, 0.5f);
        int exitRadius = getResources().getDimensionPixelSize(R.dimen.hover_exit_radius);
        // Touch slop in pixels; the drag handler treats a shorter movement as a tap.
        float slop = ViewConfiguration.get(this).getScaledTouchSlop();

        TouchHandler touchHandler = new DragTouchHandler(this, overlayWindow, exitRadius, slop);
        bubble = new Bubble(this, touchHandler, overlayWindow, dockParams);
        bubble.setOnExitListener(exitListener);

        // Add the bubble to the window the first time
        BubbleHost host = (BubbleHost) bubble.state;
        // The attached flag stops a second addOverlay of the same bubble view.
        Bubble hostBubble = host.bubble;
        if (!hostBubble.attached) {
            OverlayWindow hostWindow = hostBubble.overlayWindow;
            // Width and height of -1 equal MATCH_PARENT, and touchable false lets this full-screen
            // layer pass touches through; touches are caught by the drag handler's own small
            // window instead.
            hostWindow.addOverlay(-1, -1, false, hostBubble);
            hostBubble.attached = true;
            // Restores the expanded or collapsed look that the bubble already records.
            if (hostBubble.expanded) {
                hostBubble.expand();
            } else {
                hostBubble.collapse();
            }
        }

        // This cast needs the concrete service to be HeadsService; any other subclass throws
        // ClassCastException here.
        HeadsService service = (HeadsService) this;

        // Menu content for the bubbles
        bubble.setMenu(new HeadsService.HeadsAdapter(getApplicationContext()));

        bubble.state.activate();

        // The Handler binds to the calling thread's looper and runs RefreshTask 500 ms later.
        new Handler().postDelayed(new RefreshTask(bubble), 500);

        // Published in HeadsService's static field so the live bubble can be reached outside the
        // service.
        HeadsService.headsPanel = bubble;

        service.receiverHelper = new SystemDialogWatcher(getApplicationContext());
        service.receiverHelper.holder = new ServiceHolder(bubble);
        // CloseReceiver is an inner class, so it is created through the watcher instance it
        // belongs to; registration below uses the watcher's own filter.
        service.receiverHelper.receiver = service.receiverHelper.new CloseReceiver();
        SystemDialogWatcher watcher = service.receiverHelper;
        if (watcher.receiver != null) {
            watcher.context.registerReceiver(watcher.receiver, watcher.filter);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

    @Override
    public void onDestroy() {
        // The started guard keeps release from running on a bubble that was never built, e.g.
        // after a permission or null-intent stop.
        if (started) {
            started = false;
            bubble.release();
        }
    }
}
