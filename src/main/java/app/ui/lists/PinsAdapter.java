/*
 * Binds a list of bookmark items to RecyclerView rows that show a title, the URL and an icon
 * chosen from the URL. The adapter keeps the caller's list reference, not a copy, so drag swaps
 * and removals change that list directly. A tap on a row sends its URL to PinListener. The remove
 * icon opens a confirmation dialog whose OK button is handled by HistoryRemoveClick. onItemMove
 * lets a drag helper reorder rows.
 */
package app.ui.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.client.core.callbacks.ItemDragListener;
import app.client.core.callbacks.ItemMoveListener;
import app.social.core.dialogs.DialogBuilder;
import app.common.model.BookmarkItem;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * A pin items adapter
 */

public class PinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    /**
     * Builds the inflater once from the context, and sets selfAdapter to this object so the
     * holders can refresh the adapter.
     */
    public PinsAdapter(Context context, ArrayList<BookmarkItem> pins, PinListener listener, ItemDragListener swipeCallback) {
        this.context = context;
        this.pins = pins;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.selfAdapter = this;
        this.swipeCallback = swipeCallback;
    }

    /**
     * Receives the URL of the row the user tapped.
     */
    public interface PinListener {
        void onPinClick(String url);
    }

    public LayoutInflater inflater;
    public ArrayList<BookmarkItem> pins;
    public PinListener listener;
    public PinsAdapter selfAdapter;
    public ItemDragListener swipeCallback;
    public Context context;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps only the two positions. For a one-step drag this is the same as a move: [A,B,C]
        // with 0 to 1 becomes [B,A,C]. An index outside the list throws IndexOutOfBoundsException.
        Collections.swap(pins, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new PinViewHolder(inflater.inflate(R.layout.pins_layout, parent, false));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PinViewHolder pinViewHolder = (PinViewHolder)holder;
        BookmarkItem bookmarkItem = pins.get(position);
        // The holder keeps the bound item so its click handlers act on whatever this row currently
        // shows.
        pinViewHolder.item = bookmarkItem;
        pinViewHolder.titleView.setText(bookmarkItem.title);
        pinViewHolder.linkView.setText(bookmarkItem.url);
        // The holder handles both views and tells them apart by view id in onClick.
        pinViewHolder.bookmarkHolder.setOnClickListener(pinViewHolder);
        pinViewHolder.removeView.setOnClickListener(pinViewHolder);
        // A null URL throws NullPointerException here, after the link text is already set.
        String url = Objects.requireNonNull(bookmarkItem.url);
        // Checks run in order and the first substring match wins anywhere in the URL. A URL with
        // no match shows the image the layout gave the view.
        if (url.contains("twitter.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.twitter_blue);
        } else if (url.contains("instagram.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.instagram_black);
        } else if (url.contains("reddit.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.reddit);
        } else if (url.contains("tumblr.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.tumblr_main);
        } else if (url.contains("vk.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.vk_main);
        } else if (url.contains("telegram.org")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.telegram_blue);
        } else if (url.contains("pinterest.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.pinterest_red);
        } else if (url.contains("linkedin.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.linkedin_settings);
        } else if (url.contains("tiktok.com")) {
            pinViewHolder.mainImage.setImageResource(R.drawable.tiktok_settings);
        } else {
            // Restores the layout's image because a recycled holder may still show the icon of an
            // earlier URL.
            pinViewHolder.mainImage.setImageDrawable(pinViewHolder.defaultImage);
        }
        // A new touch listener is built on every bind, tied to this adapter and holder.
        pinViewHolder.titleView.setOnTouchListener(new BookmarkTouchListener(this, pinViewHolder));
    }

    @Override
    public int getItemCount() {
        return pins.size();
    }

    /**
     * Holds one row's views and its current item, and handles that row's taps and long presses.
     */
    public class PinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // Enclosing adapter, used by the confirm-removal callback
        final PinsAdapter adapter = PinsAdapter.this;

        public TextView titleView, linkView;
        public ImageView removeView, mainImage;
        public RelativeLayout bookmarkHolder;
        public BookmarkItem item;
        /**
         * Captured at construction, before any bind replaces the image.
         */
        private final Drawable defaultImage;

        public PinViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.pin_title);
            this.linkView = itemView.findViewById(R.id.pin_link);
            this.removeView = itemView.findViewById(R.id.remove_pin);
            this.bookmarkHolder = itemView.findViewById(R.id.bookmark_holder);
            this.mainImage = itemView.findViewById(R.id.main_image);
            this.defaultImage = this.mainImage.getDrawable();
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.bookmark_holder) {
                // A tap anywhere on the row body forwards the bound URL.
                listener.onPinClick(item.url);
            } else if (view.getId() == R.id.remove_pin) {
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                dialogBuilder.setTitle(R.string.remove_bookmark);
                // The bookmark's title fills the format argument of the confirmation text.
                dialogBuilder.setMessage(context.getResources().getString(R.string.are_you_sure, item.title));
                dialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new HistoryRemoveClick(this));
                dialogBuilder.setNegativeButton(R.string.cancel, null);
                dialogBuilder.show();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // ArrayList.remove drops the first item equal to this one. notifyDataSetChanged then
            // redraws every row, and the toast confirms the removal.
            pins.remove(item);
            selfAdapter.notifyDataSetChanged();
            String message = context.getString(R.string.removed);
            es.dmoral.toasty.Toasty.custom(context, message, androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp),
                    androidx.core.content.ContextCompat.getColor(context, R.color.successColor), androidx.core.content.ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true)
                    .show();
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
