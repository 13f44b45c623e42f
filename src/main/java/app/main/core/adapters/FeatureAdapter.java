/*
 * Shows each FeatureItem of the list as one row. onCreateViewHolder inflates the row and the
 * holder finds its three views once. onBindViewHolder fills those views from the item at the row's
 * position. The adapter keeps the caller's list itself rather than a copy, so later changes to
 * that list appear only after the adapter is notified.
 */
package app.main.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.main.core.models.FeatureItem;

import com.peldevia.maki.R;

import java.util.ArrayList;

/**
 * Lists the Plus features, one row (item_feature) each: the icon in the feature's colour, the
 * title and the summary.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    public final ArrayList<FeatureItem> features;
    public final LayoutInflater inflater;

    public FeatureAdapter(ArrayList<FeatureItem> features, Context context) {
        this.features = features;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params from the XML apply.
        return new FeatureViewHolder(inflater.inflate(R.layout.item_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        FeatureItem feature = features.get(position);
        holder.titleView.setText(feature.title);
        holder.summaryView.setText(feature.summary);
        // title, summary and icon are resource ids, but color goes straight to setColorFilter, so
        // it must be a colour value and not a colour resource id.
        holder.iconView.setImageResource(feature.icon);
        holder.iconView.setColorFilter(feature.color);
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return features.size();
    }

    public static class FeatureViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView summaryView;
        public final ImageView iconView;

        public FeatureViewHolder(View itemView) {
            super(itemView);
            // The lookups run once per holder and are reused each time the holder is rebound.
            titleView = itemView.findViewById(R.id.feature_title);
            summaryView = itemView.findViewById(R.id.feature_summary);
            iconView = itemView.findViewById(R.id.feature_icon);
        }
    }
}
