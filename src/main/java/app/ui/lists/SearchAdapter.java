/*
 * Shows search results as rows with a title and an image loaded through Picasso. Each holder keeps
 * its bound result, and a tap or long press sends that result's URL to SearchListener.
 */
package app.ui.lists;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.model.SearchResult;

import com.peldevia.maki.R;

import java.util.ArrayList;

/**
 * A search list adapter
 */

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<SearchResult> results;
    public LayoutInflater inflater;
    public SearchListener listener;

    /**
     * Gets the URL of a result on a tap or on a long press.
     */
    public interface SearchListener {
        void onHistoryOpened(String url);
        void onHistoryLongPressed(String url);
    }

    public SearchAdapter(Context context, ArrayList<SearchResult> results, SearchListener listener) {
        this.results = results;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(inflater.inflate(R.layout.search_item, parent, false));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        SearchResult history = results.get(position);
        // The holder keeps the result so its click handlers act on this row's current data.
        viewHolder.item = history;

        viewHolder.titleView.setText(history.title);
        viewHolder.descriptionView.setText(history.title);

        String imageUrl = history.imageUrl;
        // A null or blank image URL becomes null. Picasso then makes no request and shows the
        // placeholder, whereas a blank path would be rejected with an exception.
        RequestCreator loader = Picasso.get().load(imageUrl == null || imageUrl.trim().isEmpty() ? null : imageUrl);

        // The placeholder is shown while the image loads, and the same image is shown if loading
        // fails.
        loader.placeholder(R.drawable.profile_default);
        loader.error(R.drawable.profile_default);

        loader.into(viewHolder.imageView, null);

        // Both listeners go on the row layout, and the holder itself handles the events.
        viewHolder.itemLayout.setOnClickListener(viewHolder);
        viewHolder.itemLayout.setOnLongClickListener(viewHolder);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleView, descriptionView;
        public RelativeLayout itemLayout;
        public SearchResult item;
        public ImageView imageView;

        @Override
        public void onClick(View v) {
            // Any tap on the row layout opens the bound result's URL.
            listener.onHistoryOpened(item.getUrl());
        }

        @Override
        public boolean onLongClick(View v) {
            // Acts only on the row layout's id. It returns true either way, so the long press is
            // consumed even for other views.
            if (v.getId() == R.id.search_item) {
                listener.onHistoryLongPressed(item.getUrl());
            }
            return true;
        }

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_title);
            descriptionView = itemView.findViewById(R.id.search_description);
            imageView = itemView.findViewById(R.id.search_image);
            itemLayout = itemView.findViewById(R.id.search_item);
        }
    }
}
