/*
 * Robolectric tests for HeadsService, the chat-head overlay. The service is started from three
 * entry points: the messages tab button, the profile menu item and a notification carrying a
 * conversation link. setUp resets the service's static state and grants overlay permission. It
 * also prepends a Glide loader that answers every String model with an 8x8 PNG and records the URL
 * asked for. Tests read the service's Bubble: its menu items, each holding a HoverView with
 * urlMain, its expanded flag and its dock. The window manager shadow lists the overlay views.
 * Touch and key events are dispatched to the bubble's drag view to drive taps, drags and back
 * presses.
 */
package com.peldevia.makibase.heads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.MakiBrowser;
import com.peldevia.makibase.activitiesweb.messenger.MessengerProfileActivity;

import app.core.heads.Bubble;
import app.heads.bridge.JsBridge;
import app.heads.overlay.DragTouchHandler;
import app.heads.view.HoverView;
import app.ui.more.HeadsClickListener;
import app.ui.more.MessagesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The chat heads: started from the messages tab, the profile menu or a message notification. */
@RunWith(RobolectricTestRunner.class)
public class HeadsServiceTest {
    /**
     * A conversation URL. Its number 100 is what the expected avatar URL carries. Replacing 100
     * with 400 or 500 gives a different conversation, and the replaced number then shows up as the
     * selected section.
     */
    private static final String CONVERSATION = "https://touch.facebook.com/messages/read/?tid=cid.c.100:200";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The avatar URLs asked for; each is answered with a picture the test made (no network). */
    private final List<String> avatarUrls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // These static fields outlive a single service instance and a single test, so each test
        // starts with no pending URL and no panel.
        HeadsService.hasPendingUrl = false;
        HeadsService.headsPanel = null;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 8x8 PNG is encoded once. Each fetch gets a fresh stream over its bytes, and the
        // width 8 is what the avatar test waits for.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // prepend puts this loader ahead of Glide's defaults, and handles accepts every string, so
        // no avatar load goes to the network.
        Glide.get(app).getRegistry().prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @NonNull @Override
            public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull String url, int w, int h, @NonNull Options o) {
                        // The URL is the cache key, so different avatars are cached apart and each
                        // distinct URL reaches loadData.
                        return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
                            @Override
                            public void loadData(@NonNull Priority p, @NonNull DataCallback<? super InputStream> callback) {
                                avatarUrls.add(url);
                                // Answers at once on the fetch's own thread, after recording which
                                // URL was asked for.
                                callback.onDataReady(new ByteArrayInputStream(png.toByteArray()));
                            }
                            @Override public void cleanup() { }
                            @Override public void cancel() { }
                            @NonNull @Override public Class<InputStream> getDataClass() { return InputStream.class; }
                            @NonNull @Override public DataSource getDataSource() { return DataSource.LOCAL; }
                        });
                    }
                    @Override public boolean handles(@NonNull String url) { return true; }
                };
            }
            @Override public void teardown() { }
        });
    }

    @After
    public void tearDown() {
        // Discards the Glide singleton and the loader prepended to it, so the next test's setUp
        // registers on a fresh registry.
        Glide.tearDown();
    }

    private HeadsService start(Intent intent) {
        // Runs create and then onStartCommand with flags 0 and start id 1, as the first system
        // start would.
        return Robolectric.buildService(HeadsService.class, intent).create().startCommand(0, 1).get();
    }

    private List<View> overlays() {
        // The overlay views the service added through WindowManager, read from the window manager
        // shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Gives background image loads up to 200 rounds of about 10 ms, running the main looper each
     * round so posted results are applied. The final assert fails the test if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static HoverView head(HeadsService service, int position) {
        // The content of a bubble menu item. By the assertions, item 0 is the messages list and
        // later items are conversations in the order they were opened.
        return (HoverView) service.bubble.menu.getItem(position).content;
    }

    @Test
    public void theMessagesTabButtonStartsTheBubbleInTheForeground() {
        // The fragment gets its context set directly instead of being attached, because the test
        // only needs the service start that the click makes.
        MessagesFragment fragment = new MessagesFragment();
        fragment.context = app;
        new HeadsClickListener(fragment).onClick(null);
        HeadsService service = start(shadowOf(app).getNextStartedService());

        // The service runs in the foreground under notification id 1000, titled with the chat
        // bubbles string.
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.chat_bubbles), shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertTrue(overlays().contains(service.bubble));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals("https://touch.facebook.com/messages", head(service, 0).urlMain);
    }

    @Test
    public void withoutThePermissionTheProfileMenuAsksForItInstead() {
        // Without overlay permission, the menu item opens the system overlay settings for a
        // result. The service it also starts stops itself and adds no windows.
        ShadowSettings.setCanDrawOverlays(false);
        Intent profile = new Intent(app, MessengerProfileActivity.class).putExtra("LINK", "https://www.messenger.com/t/100")
                .putExtra("ORIG", CONVERSATION).putExtra("NAME", "Ann");
        MessengerProfileActivity activity = Robolectric.buildActivity(MessengerProfileActivity.class, profile).create().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_heads));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        HeadsService refused = start(shadowOf(activity).getNextStartedService());
        assertTrue(shadowOf(refused).isStoppedBySelf());
        assertTrue(overlays().isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // Delivers the settings result with code 0. By then the permission has already been
        // granted in the shadow settings.
        activity.onActivityResult(activity.overlayRequestCode, 0, null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_heads));
        HeadsService service = start(shadowOf(activity).getNextStartedService());
        assertTrue(overlays().contains(service.bubble));
        // The ORIG extra of the profile becomes the conversation head at position 1.
        assertEquals(CONVERSATION, head(service, 1).urlMain);

        // Another profile's item adds its head to the running bubble
        String other = CONVERSATION.replace("100", "500");
        MessengerProfileActivity second = Robolectric.buildActivity(MessengerProfileActivity.class,
                new Intent(profile).putExtra("ORIG", other)).create().get();
        second.onOptionsItemSelected(new RoboMenuItem(R.id.maki_heads));
        // Called on the running instance with start id 2, the way a later start reaches a service
        // that is already running. The new conversation becomes a third head.
        service.onStartCommand(shadowOf(second).getNextStartedService(), 0, 2);
        assertEquals(other, head(service, 2).urlMain);
    }

    @Test
    public void aMessageNotificationOpensItsConversationAsAHeadWithItsAvatarAndBridge() throws Exception {
        // The link arrives as a Uri extra, the form a message notification uses.
        HeadsService service = start(new Intent(app, HeadsService.class).putExtra("link", Uri.parse(CONVERSATION)));
        assertEquals("https://touch.facebook.com/messages", head(service, 0).urlMain);
        View page = head(service, 1).findCachedView(R.id.webView);
        assertEquals(CONVERSATION, shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
        ImageView avatar = (ImageView) service.bubble.menu.getItem(1).view;
        // Waits until the head shows the 8-wide PNG from setUp, which proves the avatar went
        // through the prepended loader.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
        assertTrue(avatarUrls.contains("https://graph.facebook.com/v6.0/100/picture?type=normal"));

        // The page exposes a JavaScript interface named "Downloader". The test calls its methods
        // as page script would.
        JsBridge bridge = (JsBridge) shadowOf((android.webkit.WebView) page).getJavascriptInterface("Downloader");
        bridge.showActivityMessages("https://m.facebook.com/messages/read/?tid=300");
        // The bridge's effects are checked only after queued main-looper work has run.
        ShadowLooper.idleMainLooper();
        // A messages link with tid=300 opens as a new head at position 2, becomes the selected
        // section "300" and expands the bubble.
        assertEquals("300", service.bubble.selectedSection.value);
        assertEquals("https://m.facebook.com/messages/read/?tid=300", head(service, 2).urlMain);
        assertTrue(service.bubble.expanded);
        // A link outside the messages opens MakiBrowser with the URL as its data, instead of
        // becoming a head.
        bridge.showActivity("https://example.org/page");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(MakiBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/page", browser.getDataString());

        service.onStartCommand(new Intent(app, HeadsService.class).putExtra("link", Uri.parse(CONVERSATION.replace("100", "400"))), 0, 2);
        // The heads are now four: the messages list and conversations 100, 300 and 400. The newest
        // one, 400, is selected.
        assertEquals(4, service.bubble.menu.getCount());
        assertEquals("400", service.bubble.selectedSection.value);
    }

    private static void touch(View view, int action, Point at) {
        // The down time, event time and meta state are all 0. Only the action and position matter
        // to the drag view.
        MotionEvent event = MotionEvent.obtain(0, 0, action, at.x, at.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(Bubble bubble) {
        // Taps go to the drag view held by the DragTouchHandler, at the tab's current position. A
        // down and an up at one point with no move in between makes a tap.
        View area = ((DragTouchHandler) bubble.touchHandler).dragView;
        Point at = bubble.controller.tab.getPosition();
        touch(area, MotionEvent.ACTION_DOWN, at);
        touch(area, MotionEvent.ACTION_UP, at);
    }

    private static void drag(Bubble bubble, Point to) {
        View area = ((DragTouchHandler) bubble.touchHandler).dragView;
        Point from = bubble.controller.tab.getPosition();
        touch(area, MotionEvent.ACTION_DOWN, from);
        // The intermediate move to the midpoint makes the gesture a drag, not a tap. For example,
        // from (1000, 200) to (60, 200), the midpoint is (530, 200).
        touch(area, MotionEvent.ACTION_MOVE, new Point((from.x + to.x) / 2, (from.y + to.y) / 2));
        touch(area, MotionEvent.ACTION_MOVE, to);
        touch(area, MotionEvent.ACTION_UP, to);
        // Runs a second of main-looper time so the docking motion after the release can finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTapExpandsAndCollapsesAndASystemDialogOrBackCollapses() {
        Bubble bubble = start(new Intent(app, HeadsService.class)).bubble;
        // Lets the work the service posted at start run before the first tap.
        ShadowLooper.idleMainLooper();
        tap(bubble);
        assertTrue(bubble.expanded);
        // Clicking the first head's view while the bubble is expanded collapses it.
        bubble.menu.getItem(0).view.performClick();
        assertFalse(bubble.expanded);

        tap(bubble);
        assertTrue(bubble.expanded);
        // A close-system-dialogs broadcast with reason "homekey" collapses an expanded bubble.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertFalse(bubble.expanded);

        tap(bubble);
        assertTrue(bubble.expanded);
        back(bubble);
        assertFalse(bubble.expanded);
    }

    private static void back(View view) {
        // A down and an up together form one full back key press.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aDraggedHeadDocksToTheNearerSideAndTheExitTargetStopsTheService() {
        // Started without an intent. The controller is kept so the service can be destroyed at the
        // end.
        ServiceController<HeadsService> controller = Robolectric.buildService(HeadsService.class).create().startCommand(0, 1);
        HeadsService service = controller.get();
        Bubble bubble = service.bubble;
        ShadowLooper.idleMainLooper();
        // The head starts docked on side 1. Dropping it at x = 60, near the left edge, docks it on
        // side 0.
        assertEquals(1, bubble.dock.params.side);
        drag(bubble, new Point(60, 200));
        assertEquals(0, bubble.dock.params.side);
        Point docked = bubble.controller.tab.getPosition();
        assertEquals(bubble.dock.getPosition(), docked);
        WindowManager.LayoutParams area = (WindowManager.LayoutParams) ((DragTouchHandler) bubble.touchHandler).dragView.getLayoutParams();
        // The drag area's window is placed half a tab left of the docked position, so it is
        // centred on the tab horizontally. With a tabSize of 100 and a docked x of 300, area.x is
        // 250.
        assertEquals(docked.x - bubble.tabSize / 2, area.x);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Dropping the head on the exit target's centre makes the service stop itself.
        drag(bubble, bubble.screen.exitView.getCenter());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the stopped service removes every overlay window.
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }
}
