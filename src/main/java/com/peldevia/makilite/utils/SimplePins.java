/*
 * Shows pinned bookmarks, each with a title and URL, in a RecyclerView that the user can reorder
 * by dragging and trim by deleting. Touching a row's title hands its holder to
 * ItemDragListener.startDrag, and the drag helper then reports moves back through onItemMove,
 * which swaps entries in the caller's list. Tapping the row passes its title and URL to the
 * onBookmarkSelected callback; tapping the delete icon opens a themed confirmation dialog before
 * removal. The constructor stores itself in the static adapter field, which the holders use to
 * refresh the list.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import java.util.Collections;

import app.browser.support.WebThemeInjector;
import app.client.core.callbacks.ItemDragListener;
import app.client.core.callbacks.ItemMoveListener;
import app.common.model.BookmarkItem;
import app.social.core.dialogs.DialogBuilder;

public class SimplePins extends RecyclerView.Adapter<SimplePins.ViewHolderBookmark> implements ItemMoveListener {

    public LayoutInflater layoutInflater;
    /**
     * The caller's list, not copied; add, move and remove all change it in place.
     */
    public ArrayList<BookmarkItem> listBookmarks;
    public onBookmarkSelected onBookmarkSelected;
    public Context context;
    @SuppressLint("StaticFieldLeak")
    public static SimplePins adapter;

    /**
     * Receives the holder whose title was touched so the drag can begin.
     */
    public final ItemDragListener mDragStartListener;

    public SimplePins(Context context, ArrayList<BookmarkItem> listBookmarks,
                       onBookmarkSelected onBookmark, ItemDragListener dragStartListener) {
        this.context = context;
        this.listBookmarks = listBookmarks;
        this.onBookmarkSelected = onBookmark;
        layoutInflater = LayoutInflater.from(context);
        adapter = this;
        this.mDragStartListener = dragStartListener;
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
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull ViewHolderBookmark holder, int position) {
        final BookmarkItem post = listBookmarks.get(position);
        holder.bind(post);

        // The listener is set again on every bind. A drag starts on ACTION_DOWN, the moment a
        // finger lands on the title, and returning false leaves the event unconsumed so the view's
        // normal touch handling still runs.
        ViewHolderBookmark.getTitleView(holder).setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDragStartListener.startDrag(holder);
            }
            return false;
        });
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.pins_layout, parent, false);
        return new ViewHolderBookmark(view);
    }

    /**
     * The swap happens in the backing list before notifying, so the data and the displayed order
     * stay in step. The caller's list is reordered in place.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(listBookmarks, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    class ViewHolderBookmark extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener {
        public TextView title, link;
        public ImageView delete;
        public BookmarkItem bookmark;
        public RelativeLayout bookmarkHolder;

        public ViewHolderBookmark(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pin_title);
            link = itemView.findViewById(R.id.pin_link);
            delete = itemView.findViewById(R.id.remove_pin);
            bookmarkHolder = itemView.findViewById(R.id.bookmark_holder);
        }

        public static TextView getTitleView(ViewHolderBookmark viewHolderBookmark) {
            return viewHolderBookmark.title;
        }

        /**
         * Keeps the bound item so clicks act on whatever this reused holder currently shows. The
         * row and the delete icon share this listener, and onClick tells them apart by view id.
         */
        public void bind(BookmarkItem bookmarkModel) {
            bookmark = bookmarkModel;
            title.setText(bookmarkModel.title);
            link.setText(bookmarkModel.url);
            bookmarkHolder.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any view id other than the row or the delete icon is ignored.
            switch (v.getId()) {
                case R.id.bookmark_holder:
                    onBookmarkSelected.loadBookmark(bookmark.title, bookmark.url);
                    break;
                case R.id.remove_pin:
                    deleteAlert();
                    break;
            }
        }

        private void deleteAlert() {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isDarkTheme =  sharedPreferences.getString("themes_preference", "").equals("darktheme");
            boolean isBlueGreyDark =  sharedPreferences.getString("themes_preference", "").equals("bluegreydark");
            boolean isMredDark =  sharedPreferences.getString("themes_preference", "").equals("mreddark");
            DialogBuilder dialog = new DialogBuilder(context);
            // && binds tighter than ||, so night mode counts only when auto_night is on and it is
            // night time, while any one of the three dark theme names is enough on its own.
            if (isDarkTheme || isBlueGreyDark || isMredDark || sharedPreferences.getBoolean("auto_night", false)
                                                                && WebThemeInjector.isAutoNightTime(context)) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);

                dialog.setButtonsColorRes(R.color.colorPrimary);
            } else { // is white
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);

                dialog.setButtonsColorRes(R.color.black);
            }
            dialog.setTitle(R.string.remove_bookmark);
            // The bookmark's title is formatted into the are_you_sure string so the prompt names
            // the item being removed.
            dialog.setMessage(context.getResources().getString(R.string.are_you_sure, bookmark.title));
            dialog.setPositiveButton(context.getResources().getString(R.string.ok), view -> {
                // remove(Object) drops the first element equal to this item, as decided by
                // BookmarkItem's equals; the static adapter then rebinds every row.
                listBookmarks.remove(bookmark);
                adapter.notifyDataSetChanged();
                Toasty.success(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }

        @Override
        public boolean onLongClick(View view) {
            // Same removal as the confirm button but with no dialog; returning true marks the long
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
