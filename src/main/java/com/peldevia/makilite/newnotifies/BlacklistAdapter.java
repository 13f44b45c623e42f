/*
 * Binds a list of blacklisted words to rows of the blacklist layout, each row showing the word
 * beside a delete button. Rows are recycled through a view holder stored as the view's tag.
 * Pressing delete removes the word's row from the database through the shared DatabaseHelper,
 * drops it from the backing list and refreshes the list.
 */
package com.peldevia.makilite.newnotifies;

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
	public DatabaseHelper databaseHelper;
	public List<BlackListH> items;

    public BlacklistAdapter(Context context, List<BlackListH> items, DatabaseHelper databaseHelper) {
        super(context, R.layout.blacklist_listview, items);
        this.databaseHelper = databaseHelper;
        this.items = items;
    }

    @Override
    @NonNull
    public View getView(final int position, View view, @NonNull ViewGroup parent) {
        final BlackListH item = getItem(position);

        ViewHolder viewHolder;
        // A null view means no row is free to recycle, so the layout is inflated and its child
        // views are looked up once and cached in the holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            
            view = LayoutInflater.from(getContext()).inflate(R.layout.blacklist_listview, parent, false);
	        viewHolder.wordView = view.findViewById(R.id.blacklist_word);
	        viewHolder.deleteButton = view.findViewById(R.id.delete_word);
	        // Tints the delete icon with the word's text colour so both match under any theme.
	        viewHolder.deleteButton.setColorFilter(viewHolder.wordView.getCurrentTextColor());
	        
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

	    viewHolder.wordView.setText(item.getWord());

	    // The listener is set again on every bind because a recycled row would otherwise still
	    // delete the word it showed before.
	    viewHolder.deleteButton.setOnClickListener(v -> {
		    // Null title and URL make deleteEntry match rows by the BL column only.
		    databaseHelper.deleteEntry(null, null, item.getWord());
		    // This is the same list given to the ArrayAdapter constructor, so removing from it and
		    // then calling notifyDataSetChanged redraws the rows without the word.
		    items.remove(position);
		    notifyDataSetChanged();
		    Toasty.info(getContext(), getContext().getString(R.string.removed)+" "+item.getWord(), Toast.LENGTH_LONG, true).show();
	    });
	    
        return view;
    }

    private static class ViewHolder {
	    public TextView wordView;
	    public ImageButton deleteButton;
    }
}
