/*
 * Shows a list of ShortcutItem entries as rows with a title and an icon, and turns each item's
 * path into a full link under a fixed host prefix. Binding stores the link and the adapter
 * position on the holder. The holder is itself the row's click and long-press listener, and it
 * forwards title, link and position to the OnBookmarkActionListener given at construction.
 */
package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.List;

import app.social.core.models.ShortcutItem;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    /**
     * Holds the caller's list by reference, not a copy; binding and getItemCount read it directly,
     * so outside changes need a notify call before they show.
     */
    public List<ShortcutItem> bookmarks;

    public OnBookmarkActionListener listener;

    public BookmarkAdapter(ArrayList<ShortcutItem> bookmarks, OnBookmarkActionListener listener) {
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, final int position) {
        BookmarkViewHolder itemHolder = holder;
        // position is expected to be within 0..size-1; the icon is then loaded through the item's
        // own context from its iconRes.
        final ShortcutItem bookmark = bookmarks.get(position);
        itemHolder.titleView.setText(bookmark.title);
        itemHolder.mainImage.setImageDrawable(bookmark.context.getResources().getDrawable(bookmark.iconRes, null));
        // Example: a path of "groups" yields the fixed prefix followed by "groups"; by Java string
        // concatenation a null path would append the text "null".
        String urlString = "https://touch.facebook.com/" + bookmark.path;
        // Captured at bind time, so the listener gets the position the row had when it was last
        // bound.
        itemHolder.position = position;
        itemHolder.link = urlString;
        itemHolder.bookmarkHolder.setOnClickListener(itemHolder);
        itemHolder.bookmarkHolder.setOnLongClickListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public ImageView mainImage;
        public String link;
        public int position;

        public RelativeLayout bookmarkHolder;

        @Override
        public void onClick(View v) {
            // The title sent is read back from the TextView, so it is whatever text the row
            // currently displays.
            listener.onBookmarkOpened(titleView.getText().toString(), link, position);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onBookmarkLongPressed(titleView.getText().toString(), link, position);
            // Returning true consumes the long press, so the normal click does not also fire after
            // it.
            return true;
        }

        public BookmarkViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.name);
            mainImage = v.findViewById(R.id.thumbnail);
            bookmarkHolder = v.findViewById(R.id.bookmarkHolder);
        }
    }

    /**
     * Callbacks the host implements; url is the prefixed link built in onBindViewHolder.
     */
    public interface OnBookmarkActionListener {
        void onBookmarkOpened(String title, String url, int position);

        void onBookmarkLongPressed(String title, String url, int position);
    }
}
