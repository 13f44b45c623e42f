/*
 * Feeds a RecyclerView from a list of bookmark items, with each row showing the item's title, its
 * url and an icon picked from that url. The adapter keeps the caller's list by reference, so
 * addPin and row removals change that same list, and each change is followed by
 * notifyDataSetChanged so the rows redraw. Tapping a row passes its title and url to the
 * onBookmarkSelected listener, and tapping its remove icon drops the item from the list. Removals
 * refresh through the static instance, which each constructor call overwrites with the newest
 * adapter.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import app.common.model.BookmarkItem;
import java.util.Objects;

public class TwitterPins extends RecyclerView.Adapter<TwitterPins.ViewHolderBookmark>{

    public ArrayList<BookmarkItem> Pins;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Every constructor call sets this, so it refers to the most recently built adapter; the row
     * holders notify through it after a removal.
     */
    @SuppressLint("StaticFieldLeak")
    public static TwitterPins instance;

    public onBookmarkSelected listener;
    public interface onBookmarkSelected{
        void onPinSelected(String title,String link);
    }


    /**
     * Stores the given list itself rather than a copy, and registers this adapter as the static
     * instance.
     */
    public TwitterPins(Context context, ArrayList<BookmarkItem> Pins, onBookmarkSelected listener){
        this.context =context;
        this.Pins = Pins;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        instance = this;
    }

    public ArrayList<BookmarkItem> getPins() {
        return Pins;
    }

    /**
     * Appends to the end and redraws every row, since notifyDataSetChanged does not say which
     * position changed.
     */
    public void addPin(BookmarkItem pin){
        Pins.add(pin);
        this.notifyDataSetChanged();
    }



    class ViewHolderBookmark extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView title;
        public TextView link;
        public ImageView removeButton;
        public ImageView mainImage;
        public RelativeLayout holder;
        public BookmarkItem pin;

        public ViewHolderBookmark(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pin_title);
            link = itemView.findViewById(R.id.pin_link);
            removeButton = itemView.findViewById(R.id.remove_pin);
            mainImage = itemView.findViewById(R.id.main_image);
            holder = itemView.findViewById(R.id.bookmark_holder);
        }

        /**
         * Runs on every bind, so a recycled holder's pin is replaced whenever the row shows
         * another item, and clicks act on the item currently shown.
         */
        public void bind(BookmarkItem pin){
            this.pin = pin;
            title.setText(pin.title);
            link.setText(pin.url);
            holder.setOnClickListener(this);
            removeButton.setOnClickListener(this);

            if (Objects.requireNonNull(pin.url).contains("twitter")){
                mainImage.setImageResource(R.drawable.twitter_blue);
            }else  if (pin.url.contains("instagram")){
                mainImage.setImageResource(R.drawable.instagram_black);
            }else  if (pin.url.contains("reddit")){
                mainImage.setImageResource(R.drawable.reddit);
            }else  if (pin.url.contains("tumblr")){
                mainImage.setImageResource(R.drawable.tumblr_main);
            }else  if (pin.url.contains("vk.com")){
                mainImage.setImageResource(R.drawable.vk_main);
            }else  if (pin.url.contains("telegram")){
                mainImage.setImageResource(R.drawable.telegram_blue);
            }else  if (pin.url.contains("pinterest")){
                mainImage.setImageResource(R.drawable.pinterest_red);
            }else {
                mainImage.setImageResource(R.drawable.bookmark);
            }
        }

        @Override
        public void onClick(View view) {
            // Both clickable views share this holder as their listener, so the view id decides the
            // action; any other id does nothing.
            switch (view.getId()){
                case R.id.bookmark_holder:
                    listener.onPinSelected(pin.title,pin.url);
                    break;
                case R.id.remove_pin:
                    // List.remove(Object) takes out the first element equal to this row's pin,
                    // then the whole list redraws.
                    Pins.remove(pin);
                    instance.notifyDataSetChanged();
                    Toasty.success(context,context.getResources().getString(R.string.removed),Toast.LENGTH_LONG,true).show();
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Pins.remove(pin);
            instance.notifyDataSetChanged();
            Toasty.info(context,context.getResources().getString(R.string.removed),Toast.LENGTH_LONG,true).show();
            return true;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBookmark viewHolderBookmark, int i) {
        viewHolderBookmark.bind(this.Pins.get(i));
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so changes made to the list outside this adapter show only
        // after a notify call.
        return Pins.size();
    }

    @Override
    @NonNull
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View view = inflater.inflate(R.layout.pins_layout,viewGroup,false);
        ViewHolderBookmark holderBookmark = new ViewHolderBookmark(view);
        return holderBookmark;
    }
}
