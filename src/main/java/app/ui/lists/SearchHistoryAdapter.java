/*
 * Shows BookmarkItem entries as history rows with a title and a remove icon. The holder is the
 * click listener for both the row and the icon, so onClick tells them apart by view id: the row
 * opens the item's url through OnSearchHistoryListener, and the icon deletes the item from the
 * shared list and redraws every row. A long press on the row hands the url to the listener.
 */
package app.ui.lists;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import java.util.ArrayList;

import app.common.model.BookmarkItem;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    public ArrayList<BookmarkItem> items;
    public LayoutInflater inflater;
    /**
     * This adapter itself, used by holders to call notifyDataSetChanged after removing an item.
     */
    public SearchHistoryAdapter selfAdapter;

    public OnSearchHistoryListener listener;

    public SearchHistoryAdapter(Context context, ArrayList<BookmarkItem> items, OnSearchHistoryListener listener) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        selfAdapter = this;
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_history, parent, false);
        return new SearchHistoryViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, final int position) {
        SearchHistoryViewHolder itemHolder = holder;
        final BookmarkItem item = this.items.get(position);
        itemHolder.item = item;
        itemHolder.titleView.setText(item.title);
        // The same holder is attached to two views; the id of the clicked view decides what
        // onClick does.
        itemHolder.bookmarkHolder.setOnClickListener(itemHolder);
        itemHolder.bookmarkHolder.setOnLongClickListener(itemHolder);
        itemHolder.removeView.setOnClickListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public RelativeLayout bookmarkHolder;
        public ImageView removeView;
        public BookmarkItem item;

        @Override
        public void onClick(View v) {
            // The ids must match the layout: bookmark_holder is the row and remove_pin the icon; a
            // click on any other view does nothing.
            if (v.getId() == R.id.bookmark_holder) {
                listener.onHistoryOpened(item.url);
            } else if (v.getId() == R.id.remove_pin) {
                // Removes the item object bound to this row and redraws every row; the listener is
                // not told about the removal.
                items.remove(item);
                selfAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.bookmark_holder) {
                listener.onHistoryLongPressed(item.url);
            }
            // Returns true even when the id does not match, so the long press is always consumed
            // and no click follows it.
            return true;
        }

        public SearchHistoryViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.pin_title);
            removeView = v.findViewById(R.id.remove_pin);
            bookmarkHolder = v.findViewById(R.id.bookmark_holder);
        }
    }

    /**
     * The parameter named query receives the item's url, not a search text.
     */
    public interface OnSearchHistoryListener {
        void onHistoryOpened(String query);

        void onHistoryLongPressed(String query);
    }
}
