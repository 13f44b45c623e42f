/*
 * The adapter works on the very list the caller passed in, so removals made here reach the
 * caller's list as well. Each removal redraws all rows.
 */
package core.main.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.model.BookmarkItem;

import com.peldevia.maki.R;

import java.util.ArrayList;

/**
 * The blocked links of BlockedLinksActivity: one row per link (title and address) with a button
 * that unblocks it; the list gives way to the empty layout when the last one goes.
 */
public class BlockedAdapter extends RecyclerView.Adapter<BlockedAdapter.LinkHolder> {
    public ArrayList<BookmarkItem> links;
    public Context context;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    public BlockedAdapter(Context context, ArrayList<BookmarkItem> links, RecyclerView recyclerView, LinearLayout emptyLayout) {
        this.context = context;
        this.links = links;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    public int getLinkCount() {
        return links.size();
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a pins_layout. LinkHolder looks up its pin_title, pin_link and remove_pin
        // views once per inflated row.
        return new LinkHolder(LayoutInflater.from(context).inflate(R.layout.pins_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(LinkHolder holder, int position) {
        BookmarkItem link = links.get(position);
        holder.title.setText(link.title);
        holder.url.setText(link.url);
        // The click handler captures the item, not its position, so a row that has shifted still
        // removes the item it was bound to. remove(Object) drops the first equal element.
        holder.remove.setOnClickListener(v -> {
            links.remove(link);
            // notifyDataSetChanged rebinds every row, which also refreshes each row's captured
            // item after the others move up.
            notifyDataSetChanged();
            if (links.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static class LinkHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView url;
        public View remove;

        public LinkHolder(View view) {
            super(view);
            title = view.findViewById(R.id.pin_title);
            url = view.findViewById(R.id.pin_link);
            remove = view.findViewById(R.id.remove_pin);
        }
    }
}
