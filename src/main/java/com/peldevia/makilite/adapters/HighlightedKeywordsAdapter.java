/*
 * Shows a list of keyword strings in a RecyclerView, each row showing the word and its first
 * character, and lets the user remove a word. The adapter works on the caller's list directly, so
 * addItem and removals change that same list and then call notifyDataSetChanged to redraw every
 * row. Tapping a row opens a confirmation dialog whose colours follow the stored theme preference,
 * and confirming removes the word. getPostHighlightedKeywords hands back that same live list, so
 * the caller sees every change made here.
 */
package com.peldevia.makilite.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import app.browser.support.WebThemeInjector;
import app.social.core.dialogs.DialogBuilder;

public class HighlightedKeywordsAdapter extends RecyclerView.Adapter<HighlightedKeywordsAdapter.ViewHolderBookmark> {

    public LayoutInflater layoutInflater;
    /**
     * The list passed to the constructor is used as-is rather than copied, so every add and remove
     * here changes the caller's list too.
     */
    public ArrayList<String> listBookmarks;
    public Context context;
    /**
     * Points at this instance so the holder's dialog lambda can signal a data change after a
     * removal.
     */
    public HighlightedKeywordsAdapter adapter;

    public HighlightedKeywordsAdapter(Context context, ArrayList<String> listBookmarks) {
        this.context = context;
        this.listBookmarks = listBookmarks;
        layoutInflater = LayoutInflater.from(context);
        this.adapter = this;
    }

    public void addItem(String bookmark) {
        listBookmarks.add(bookmark);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listBookmarks.size();
    }

    public ArrayList<String> getPostHighlightedKeywords() { return listBookmarks; }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBookmark holder, int position) {
        final String post = listBookmarks.get(position);
        holder.bind(post);
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.keywords_layout, parent, false);
        return new ViewHolderBookmark(view);
    }

    class ViewHolderBookmark extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener {
        public TextView title, firstLetter;
        public String word;

        public RelativeLayout bookmarkHolder;

        public ViewHolderBookmark(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.name);
            bookmarkHolder = itemView.findViewById(R.id.bookmarkHolder);
            firstLetter = itemView.findViewById(R.id.thumbnail);
        }

        /**
         * A holder is reused for other positions as the list scrolls, so each bind records the
         * current word for the click handlers. The keyword must be non-empty, since substring(0,
         * 1) throws on an empty string; for "news" the thumbnail shows "n".
         */
        public void bind(String postBookmark) {
            word = postBookmark;
            title.setText(postBookmark);
            firstLetter.setText(postBookmark.substring(0, 1));
            bookmarkHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            DialogBuilder dialog = new DialogBuilder(context);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The dark palette is chosen when the theme key equals any of three dark names, or
            // when auto night is on and WebThemeInjector reports night time. A missing key reads
            // as an empty string, which matches none of them and gives the white palette.
            boolean isDarkTheme = sharedPreferences.getString("themes_preference", "").equals("darktheme");
            boolean isBlueGreyDark = sharedPreferences.getString("themes_preference", "").equals("bluegreydark");
            boolean isMredDark = sharedPreferences.getString("themes_preference", "").equals("mreddark");
            boolean nightTheme = sharedPreferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(context);

            if (isDarkTheme || isBlueGreyDark || isMredDark || nightTheme) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);

                dialog.setButtonsColorRes(R.color.colorPrimary);
            } else { // is white
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);

                dialog.setButtonsColorRes(R.color.black);
            }
            dialog.setTitle(context.getResources().getString(R.string.remove_keyword));
            dialog.setMessage(context.getResources().getString(R.string.remove_keyword_summary));
            dialog.setPositiveButton(R.string.ok, view -> {
                // remove(Object) deletes the first equal string, so with duplicate keywords the
                // earliest copy goes, not necessarily this row. notifyDataSetChanged then rebinds
                // all rows.
                listBookmarks.remove(word);
                adapter.notifyDataSetChanged();
                Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }

        @Override
        public boolean onLongClick(View view) {
            // Removes the word at once, without the dialog, by the same first-match rule as the
            // confirm button, and returns true to mark the long press as handled.
            listBookmarks.remove(word);
            adapter.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            return true;
        }
    }
}
