/*
 * Fills a ListView with blacklisted words, one row per BlackListH record, each with a delete
 * button tinted to match the word's text colour. Pressing delete removes the word through
 * DatabaseHelper and from the list shared with the ArrayAdapter, then redraws the list and shows a
 * toast naming the word.
 */
package com.peldevia.makilite.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class BlacklistAdapter extends ArrayAdapter<BlackListH> {
    public DatabaseHelper DBHelper;
    /**
     * The same list object is passed to super, so removing from it also removes the row from what
     * the adapter shows.
     */
    public List<BlackListH> BlackLH;

    private static class ViewHolder {
        public ImageButton deleteButton;
        public TextView wordView;
    }

    public BlacklistAdapter(Context context, List<BlackListH> blackListHS, DatabaseHelper dbHelper) {
        super(context, R.layout.blacklist_listview, blackListHS);
        DBHelper = dbHelper;
        BlackLH = blackListHS;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final BlackListH blackRecord = getItem(position);
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder stored as the view's
        // tag lets later calls skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.blacklist_listview, parent, false);
            viewHolder.wordView = convertView.findViewById(R.id.blacklist_word);
            viewHolder.deleteButton = convertView.findViewById(R.id.delete_word);
            // The tint is applied once at inflation and stays with the recycled view.
            viewHolder.deleteButton.setColorFilter(viewHolder.wordView.getCurrentTextColor());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.wordView.setText(blackRecord.getWord());
        viewHolder.deleteButton.setOnClickListener(v -> {
            // The first two arguments to remove are null and only the word identifies the entry.
            // The database entry goes first, then the list entry at this position, then the view
            // refresh.
            DBHelper.remove(null, null, blackRecord.getWord());
            BlackLH.remove(position);
            notifyDataSetChanged();
            Toasty.success(getContext(), getContext().getString(R.string.removed) + " " +
                    blackRecord.getWord(), Toast.LENGTH_LONG).show();
        });
        return convertView;
    }
}
