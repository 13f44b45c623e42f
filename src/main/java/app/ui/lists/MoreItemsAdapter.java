/*
 * Displays a fixed array of ShortcutItem entries as tiles with a title, a background image and an
 * icon. Each holder keeps its bind-time position and reports only that index to the
 * OnMoreItemSelectedListener when tapped, so the receiver has to look the item up in the same
 * array.
 */
package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import app.social.core.models.ShortcutItem;

public class MoreItemsAdapter extends RecyclerView.Adapter<MoreItemsAdapter.MoreItemViewHolder> {

    /**
     * The array length sets the item count; the adapter itself never adds or removes entries.
     */
    public ShortcutItem[] items;

    public OnMoreItemSelectedListener listener;

    public MoreItemsAdapter(ShortcutItem[] items, OnMoreItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public MoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_more_layout, parent, false);
        return new MoreItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreItemViewHolder holder, final int position) {
        MoreItemViewHolder itemHolder = holder;
        itemHolder.titleView.setText(items[position].title);
        // backgroundRes is set directly as an image resource, while the icon below is loaded
        // through the item's context with getDrawable and a null theme.
        itemHolder.thumbnailBack.setImageResource(items[position].backgroundRes);
        itemHolder.mainImage.setImageDrawable(items[position].context.getResources().getDrawable(items[position].iconRes, null));
        // Stored so onClick can report an index without touching the items array.
        itemHolder.position = position;
        itemHolder.bookmarkHolder.setOnClickListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public class MoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView mainImage;
        public ImageView thumbnailBack;
        public int position;

        public LinearLayout bookmarkHolder;

        @Override
        public void onClick(View v) {
            listener.onMoreItemSelected(position);
        }

        public MoreItemViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.name);
            mainImage = v.findViewById(R.id.thumbnail);
            thumbnailBack = v.findViewById(R.id.thumbnail_back);
            bookmarkHolder = v.findViewById(R.id.bookmarkHolder);
        }
    }

    /**
     * Receives the array index of the tapped tile, not the item itself.
     */
    public interface OnMoreItemSelectedListener {
        void onMoreItemSelected(int position);
    }
}
