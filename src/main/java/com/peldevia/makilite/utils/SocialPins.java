/*
 * Shows social-site bookmarks in a RecyclerView, each row with a title, a URL and an icon picked
 * from words found in the URL. Tapping a row sends its title and URL to the onBookmarkSelected
 * callback. Tapping the delete icon removes the item from the caller's list straight away, with no
 * confirmation, and refreshes through the static adapter field set by the constructor. addItem
 * appends to the same list and redraws all rows.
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
import java.util.Objects;

import app.common.model.BookmarkItem;

public class SocialPins extends RecyclerView.Adapter<SocialPins.ViewHolderBookmark> {

    public LayoutInflater layoutInflater;
    /**
     * The caller's list, used without copying, so removals here change it too.
     */
    public ArrayList<BookmarkItem> listBookmarks;
    public onBookmarkSelected onBookmarkSelected;
    public Context context;
    @SuppressLint("StaticFieldLeak")
    public static SocialPins adapter;

    public SocialPins(Context context, ArrayList<BookmarkItem> listBookmarks,
                                 onBookmarkSelected onBookmark) {
        this.context = context;
        this.listBookmarks = listBookmarks;
        this.onBookmarkSelected = onBookmark;
        layoutInflater = LayoutInflater.from(context);
        adapter = this;
    }

    public void addItem(BookmarkItem bookmark) {
        listBookmarks.add(bookmark);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listBookmarks.size();
    }

    public ArrayList<BookmarkItem> getListBookmarks() { return listBookmarks; }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBookmark holder, int position) {
        final BookmarkItem post = listBookmarks.get(position);
        holder.bind(post);
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.pins_layout, parent, false);
        return new ViewHolderBookmark(view);
    }

    class ViewHolderBookmark extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener {
        public TextView title, link;
        public ImageView delete, main;
        public BookmarkItem bookmark;
        public RelativeLayout bookmarkHolder;

        public ViewHolderBookmark(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pin_title);
            link = itemView.findViewById(R.id.pin_link);
            delete = itemView.findViewById(R.id.remove_pin);
            main = itemView.findViewById(R.id.main_image);
            bookmarkHolder = itemView.findViewById(R.id.bookmark_holder);
        }

        public void bind(BookmarkItem bookmarkModel) {
            bookmark = bookmarkModel;
            title.setText(bookmarkModel.title);
            link.setText(bookmarkModel.url);
            bookmarkHolder.setOnClickListener(this);
            delete.setOnClickListener(this);

            // A null URL throws NullPointerException here. The checks run in order and the first
            // substring match wins, so a URL containing both "reddit" and "twitter" shows the
            // Twitter icon, and a URL with none of the seven words gets the generic bookmark icon.
            // contains is case-sensitive, so "Twitter" with a capital T falls through to later
            // checks.
            if (Objects.requireNonNull(bookmarkModel.url).contains("twitter"))
                main.setImageResource(R.drawable.twitter_blue);
            else if(bookmarkModel.url.contains("instagram"))
                main.setImageResource(R.drawable.instagram_black);
            else if(bookmarkModel.url.contains("reddit"))
                main.setImageResource(R.drawable.reddit);
            else if(bookmarkModel.url.contains("tumblr"))
                main.setImageResource(R.drawable.tumblr_main);
            else if(bookmarkModel.url.contains("vk.com"))
                main.setImageResource(R.drawable.vk_main);
            else if(bookmarkModel.url.contains("telegram"))
                main.setImageResource(R.drawable.telegram_blue);
            else if(bookmarkModel.url.contains("pinterest"))
                main.setImageResource(R.drawable.pinterest_red);
            else
                main.setImageResource(R.drawable.bookmark);

        }

        @Override
        public void onClick(View v) {
            // The row and the delete icon share this handler; the view id decides between opening
            // the bookmark and removing it.
            switch (v.getId()) {
                case R.id.bookmark_holder:
                    onBookmarkSelected.loadBookmark(bookmark.title, bookmark.url);
                    break;
                case R.id.remove_pin:
                    // Removes the first element equal to this item, then rebinds every row and
                    // shows a toast.
                    listBookmarks.remove(bookmark);
                    adapter.notifyDataSetChanged();
                    Toasty.success(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Removes the item exactly as the delete icon does and returns true to mark the long
            // press as handled.
            listBookmarks.remove(bookmark);
            adapter.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            return true;
        }
    }

    public interface onBookmarkSelected {
        void loadBookmark(String title, String url);
    }
}
