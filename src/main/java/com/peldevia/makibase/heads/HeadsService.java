/*
 * Runs a bubble overlay whose HeadsAdapter keeps a list of heads, each keyed by the peer id
 * AppUtils.extractPeerId takes from a URL. addUrl turns its input into a URL and calls addHead at
 * a rotating index. addHead inserts, replaces or reuses a head, starts loadAvatar, and adds the
 * item to the expanded list of the static headsPanel when one is set. Static fields carry state
 * between the service and adapters: the panel, a one-shot pending URL, and slotIndex. onDestroy
 * clears the panel and unregisters the dialog receiver.
 */
package com.peldevia.makibase.heads;

import app.core.heads.Bubble;
import app.core.heads.BubbleAdapter;
import app.heads.overlay.BubbleService;
import app.common.AppUtils;
import app.heads.view.HoverView;
import app.heads.bridge.SystemDialogWatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.List;

public class HeadsService extends BubbleService {

    public Context context;

    public SystemDialogWatcher receiverHelper;

    /**
     * Static and shared by every adapter; once the list holds five or more heads, it picks the
     * slot to replace, cycling 0, 1, 2, 3, then back to 0.
     */
    public static int slotIndex = 0;

    public static Bubble headsPanel;

    /**
     * The next HeadsAdapter constructor consumes this once when hasPendingUrl is set; only the
     * flag is cleared, not this value.
     */
    public static String pendingUrl;
    public static boolean hasPendingUrl = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        HeadsService.headsPanel = null;

        // Both the helper and its receiver must be non-null, and the helper's own context is used
        // to unregister.
        if (receiverHelper != null && receiverHelper.receiver != null)
            receiverHelper.context.unregisterReceiver(receiverHelper.receiver);
    }

    public HeadsService(Context context) {
        this.context = context;
    }

    public HeadsService() {

    }


    /**
     * Keeps heads in display order; index is where addUrl inserts next, starting at 1 because the
     * constructor puts the messages head at 0.
     */
    public static class HeadsAdapter extends BubbleAdapter {
        public final List<Item> heads = new ArrayList<>();
        public final Context context;
        public int index = 0;

        public HeadsAdapter(Context context) {
            if (!heads.isEmpty()) {
                this.heads.clear();
                index = 0;
            }

            this.context = context;
            addHead(0, "https://touch.facebook.com/messages");
            index = 1;

            if (HeadsService.hasPendingUrl) {
                addUrl(HeadsService.pendingUrl);
                HeadsService.hasPendingUrl = false;
            }
        }

        @Override
        public Item findItem(Key key) {
            // Linear scan returning the first item whose key equals the argument, or null when
            // none does.
            for (Item item : heads) if (item.key.equals(key)) return item;
            return null;
        }

        @Override
        public Item getItem(final int position) {
            return heads.get(position);
        }

        @Override
        public int getCount() {
            return heads.size();
        }

        /**
         * Returns false only when a head with the same peer id already exists; that head is then
         * added to the panel again and nothing is inserted.
         */
        public boolean addHead(int position, String url) {

            String effectiveUrl = AppUtils.extractPeerId(url);

            // Check if head with the effective url has already been added
            boolean wasAdded = true;
            int ind = 0;
            for (int i = 0; i < heads.size(); i++) {
                if (heads.get(i).key.value.equals(effectiveUrl)) {
                    wasAdded = false;
                    ind = i;
                    break;
                }

            }

            if (wasAdded) {

                int resid = R.drawable.messenger_logo;

                // when more than four heads exist, slots are reused in turn
                if (heads.size() > 4) {
                    if (slotIndex == 4) slotIndex = 0;
                    int index = slotIndex;

                    // check for menu
                    String normUrl = AppUtils.extractPeerId(url);

                    // For "mutatingmenu" nothing is replaced, yet slotIndex still advances and
                    // true is returned.
                    if (!"mutatingmenu".equals(normUrl)) {
                        heads.remove(index);
                        ImageView view = new ImageView(context);
                        view.setImageResource(resid);
                        heads.add(index, new Item(new Key(normUrl), view, new HoverView(context, url, this)));
                        loadAvatar(url, index);
                        notifyDataChanged();

                        if (HeadsService.headsPanel != null)
                            HeadsService.headsPanel.getmExpanded().add(heads.get(index));
                    }

                    slotIndex++;
                } else {
                    // Inserting at position requires 0 <= position <= heads.size(), or
                    // ArrayList.add throws.
                    ImageView view = new ImageView(context);
                    view.setImageResource(resid);
                    heads.add(position, new Item(new Key(effectiveUrl), view, new HoverView(context, url, this)));
                    loadAvatar(url, position);
                    notifyDataChanged();

                    if (HeadsService.headsPanel != null)
                        HeadsService.headsPanel.getmExpanded().add(heads.get(position));
                }
            } else {
                if (HeadsService.headsPanel != null)
                    HeadsService.headsPanel.getmExpanded().add(heads.get(ind));
            }

            return wasAdded;

        }

        /**
         * URLs containing "cid.g" get the default logo at once; others fetch a circle-cropped
         * Graph API picture for the peer id asynchronously. The cast to ImageView holds because
         * addHead creates every item view as an ImageView.
         */
        public final void loadAvatar(final String url, final int position) {

            if (!url.contains("cid.g")) {

                String thumbUrl = "https://graph.facebook.com/v6.0/" + AppUtils.extractPeerId(url) + "/picture?type=normal";

                // Captured now, so a late bitmap is set on this item's view even if the slot has
                // since been replaced.
                final Item item = heads.get(position);

                RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
                builder = builder.load(thumbUrl);

                builder.apply(RequestOptions.circleCropTransform()).into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Bitmap drawable = (Bitmap) resource;
                        ((ImageView) item.view).setImageBitmap(drawable);
                        HeadsAdapter.this.notifyDataChanged();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                ((ImageView) heads.get(position).view).setImageResource(R.drawable.messenger_logo);
                notifyDataChanged();
            }
        }

        public void addUrl(String cid) {
            // Messenger or mobile Facebook URLs are used as given, and anything else is treated as
            // an id and prefixed. index advances only when addHead returns true, wrapping from 4
            // back to 0.
            if (cid.contains("messenger") || cid.contains("touch.facebook.com") || cid.contains("m.facebook.com")) {
                // where to add the head
                if (addHead(index, cid)) {
                    if (index == 4) {
                        index = 0;
                    } else
                        index++;
                }
            } else if (addHead(index, "https://touch.facebook.com/" + cid)) {
                if (index == 4) {
                    index = 0;
                } else
                    index++;
            }

        }
    }

}
