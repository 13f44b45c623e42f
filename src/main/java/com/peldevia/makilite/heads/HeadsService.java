/*
 * Runs the floating chat-head service and its menu of web pages. A caller holding a Context calls
 * a(String) to store a URL in static fields and start the service. A HeadsMenu built afterwards
 * seeds a fixed messages page and takes that pending URL. The service's a(Intent, x) override
 * builds the menu, keeps the view in a static field that insertPage reads, and registers a
 * broadcast receiver that onDestroy unregisters. The menu holds at most five pages and, once full,
 * replaces one in a rotating slot.
 */
package com.peldevia.makilite.heads;

import a.e.a.j_2;
import a.e.a.s.f;
import a.m.a.o0.a_2;
import a.m.a.w;
import a.m.a.x;
import app.modules.main.heads.DelayedHeadsTask;
import app.modules.main.heads.HeadsListener;
import app.modules.main.heads.HeadsPageContent;
import app.modules.main.heads.receiver.BroadcastWatcher;
import app.modules.main.util.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HeadsService extends a_2 {
    /**
     * Set together with pendingUrl by a(String) and cleared by the HeadsMenu constructor after it
     * queues the URL, so a stored URL is taken by only one menu.
     */
    public static boolean hasPendingUrl = false;
    /**
     * Next slot to overwrite once the menu is full. It is static, so it carries across menus
     * within the process.
     */
    public static int rotationIndex = 0;
    public static String pendingUrl;
    /**
     * Set only by the Context constructor and null in instances made through the no-argument
     * constructor, so a(String) and d() need the Context form.
     */
    public Context context;
    /**
     * Static so HeadsMenu.insertPage can reach the current view; insertPage checks it for null
     * before each use.
     */
    public static x headsView;
    public BroadcastWatcher receiverManager;

    public HeadsService() {
    }

    public HeadsService(Context context) {
        this.context = context;
    }

    @Override
    public void a(Intent intent, final x headsView) {
        // The menu is built before the static headsView is set below, so insertPage calls made in
        // its constructor see the previous view, or null on a first start.
        final HeadsMenu mMenu = new HeadsMenu(getApplicationContext());
        headsView.setMenu(mMenu);
        headsView.b();
        // The DelayedHeadsTask runs 500 ms later on the looper of the thread running this method.
        new Handler().postDelayed(new DelayedHeadsTask(headsView), 500L);
        HeadsService.headsView = headsView;
        receiverManager = new BroadcastWatcher(getApplicationContext());
        receiverManager.listener = new HeadsListener(headsView);
        receiverManager.receiver = receiverManager.new Receiver();
        if (receiverManager.receiver != null) {
            receiverManager.context.registerReceiver(receiverManager.receiver, receiverManager.filter);
        }
    }

    /**
     * Writes both static fields before calling startService, so they are in place before the
     * service is asked to start; needs the Context constructor.
     */
    public void a(String str) {
        pendingUrl = str;
        hasPendingUrl = true;
        this.context.startService(new Intent(this.context, HeadsService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the static view cleared, insertPage skips handing pages to a destroyed view.
        headsView = null;
        // The watcher is created only in a(Intent, x), so it is still null here if that never ran.
        if (receiverManager != null) {
            if (receiverManager.receiver != null) {
                receiverManager.context.unregisterReceiver(receiverManager.receiver);
            }
        }
    }

    /**
     * Starts the service without queuing a URL; also needs the Context constructor.
     */
    public void d() {
        this.context.startService(new Intent(this.context, HeadsService.class));
    }

    public static class HeadsMenu extends w {
        public final Context context;
        /**
         * Open pages in display order; insertPage only adds while there are four or fewer, so the
         * list never exceeds five.
         */
        public final List<c> pages = new ArrayList<>();
        /**
         * Insert position used by addPage; it moves 0 to 4 then wraps to 0, and only after a page
         * was actually added.
         */
        public int selectedIndex = 0;
        public AppHelper linkResolver;

        public HeadsMenu(Context context) {
            if (!this.pages.isEmpty()) {
                this.pages.clear();
                this.selectedIndex = 0;
            }
            // linkResolver and context must be set before insertPage, which uses both.
            this.linkResolver = new AppHelper(context);
            this.context = context;
            // The messages page always goes in first at position 0, because the list is empty and
            // selectedIndex starts at 0.
            insertPage(this.selectedIndex, "https://touch.facebook.com/messages");
            if (hasPendingUrl) {
                addPage(pendingUrl);
                hasPendingUrl = false;
            }
        }

        @Override
        public String a() {
            // insertPage compares extracted ids with this same literal and refuses to swap in a
            // URL whose id equals it.
            return "mutatingmenu";
        }

        @Override
        public int b() {
            return this.pages.size();
        }

        @Override
        public c a(int i) {
            return this.pages.get(i);
        }

        public void addPage(String str) {
            if (!str.contains("messenger") && !str.contains("m.facebook.com") && !str.contains("touch.facebook.com")) {
                str = "https://touch.facebook.com/" + str;
            }
            if (insertPage(this.selectedIndex, str)) {
                if (this.selectedIndex == 4) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex++;
                }
            }
        }

        /**
         * If the URL contains "cid.g", the page shows the default logo resource. Otherwise a
         * picture URL is built from the extracted id and loaded asynchronously. item is captured
         * before the request, so the bitmap goes to the page that sat at that index when loading
         * began. Both paths end with the inherited c().
         */
        public final void loadIcon(String str, int i) {
            int index = i;
            if (!str.contains("cid.g")) {
                String pictureUrl = "http://=" + this.linkResolver.extractId(str) + "/picture?type=normal";
                final c item = this.pages.get(index);
                j_2<Bitmap> request = a.e.a.c.d(this.context).e();
                request.a(pictureUrl);
                request.a(f.d()).a(new a.e.a.s.j.c(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void a(Object obj, a.e.a.s.k.b transition) {
                        ((ImageView) item.b).setImageBitmap((Bitmap) obj);
                        HeadsMenu.this.c();
                    }
                });
                return;
            }
            ((ImageView) this.pages.get(index).b).setImageResource(R.drawable.messenger_logo);
            c();
        }

        /**
         * Returns true when a page for the URL's id was added or swapped in. Returns false when a
         * page with that id already exists, and that page is passed to the expanded view instead.
         * The position argument is used only while the menu holds four or fewer pages.
         */
        public boolean insertPage(int i, String str) {
            String id = this.linkResolver.extractId(str);
            int index = 0;
            boolean added = true;
            // Linear scan for a page whose a.a equals the extracted id; on a match, index is left
            // pointing at it for the duplicate branch.
            while (index < this.pages.size()) {
                if (this.pages.get(index).a.a.equals(id)) {
                    added = false;
                    break;
                } else {
                    index++;
                }
            }
            if (added) {
                if (this.pages.size() > 4) {
                    // The menu is full: replace the section in the rotating slot
                    if (rotationIndex == 4) {
                        rotationIndex = 0;
                    }
                    index = rotationIndex;
                    id = this.linkResolver.extractId(str);
                    // A URL whose id equals the menu name is not swapped in, yet rotationIndex
                    // still advances below.
                    if (!"mutatingmenu".equals(id)) {
                        this.pages.remove(index);
                        List<c> list = this.pages;
                        d sectionId = new d(Objects.requireNonNull(id));
                        ImageView imageView = new ImageView(this.context);
                        imageView.setImageResource(R.drawable.messenger_logo);
                        // Each new page starts with the default logo until loadIcon updates its
                        // image.
                        list.add(index, new c(sectionId, imageView, new HeadsPageContent(this.context, str, this)));
                        loadIcon(str, index);
                        c();
                        if (headsView != null) {
                            headsView.getmExpanded().a(this.pages.get(index));
                        }
                        added = true;
                    }
                    rotationIndex++;
                } else {
                    List<c> list = this.pages;
                    d sectionId = new d(Objects.requireNonNull(id));
                    ImageView imageView = new ImageView(this.context);
                    imageView.setImageResource(R.drawable.messenger_logo);
                    // list.add shifts later pages right, so i must not exceed the current size.
                    list.add(i, new c(sectionId, imageView, new HeadsPageContent(this.context, str, this)));
                    loadIcon(str, i);
                    c();
                    if (headsView != null) {
                        headsView.getmExpanded().a(this.pages.get(i));
                    }
                    added = true;
                }
            } else {
                if (headsView != null) {
                    headsView.getmExpanded().a(this.pages.get(index));
                }
                added = false;
            }
            return added;
        }

        @Override
        public c a(d sectionId) {
            for (c section : this.pages) {
                if (section.a.equals(sectionId)) {
                    return section;
                }
            }
            return null;
        }
    }
}
