// Stand-in for the Flipboard bottomsheet-commons MenuSheetView, written for this project (no registry serves the library).
package com.flipboard.bottomsheet.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that lists the visible items of its Menu under a title, as rows (LIST) or as a grid
 * (GRID). The caller fills {@link #getMenu()} (e.g. with a MenuInflater) and calls
 * {@link #updateMenu()}; a click on an item goes to the OnMenuItemClickListener.
 */
@SuppressLint("RestrictedApi")
public class MenuSheetView extends LinearLayout {

    public enum MenuType {
        LIST, GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private static final int GRID_COLUMNS = 3;

    private final MenuBuilder menu;
    private final MenuType menuType;
    private final List<MenuItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    public MenuSheetView(Context context, MenuType menuType, CharSequence title,
                         final OnMenuItemClickListener listener) {
        super(context);
        this.menu = new MenuBuilder(context);
        this.menuType = menuType;
        setOrientation(VERTICAL);
        int pad = dp(16);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(pad, pad, pad, pad / 2);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        AbsListView listView;
        if (menuType == MenuType.GRID) {
            GridView grid = new GridView(context);
            grid.setNumColumns(GRID_COLUMNS);
            listView = grid;
        } else {
            listView = new ListView(context);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onMenuItemClick(items.get(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The menu this view shows; after changing it, call {@link #updateMenu()}. */
    public Menu getMenu() {
        return menu;
    }

    /** Shows the menu's current visible items. */
    public void updateMenu() {
        items.clear();
        // Only the menu's top-level items are listed here, so an item with a submenu shows as one
        // plain row; the library also lists a submenu's items under a header.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getItemId();
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            MenuItem item = items.get(position);
            int pad = dp(16);
            row.setPadding(pad, pad, pad, pad);
            row.setText(item.getTitle());
            row.setCompoundDrawablePadding(pad);
            if (menuType == MenuType.GRID) {
                row.setGravity(Gravity.CENTER);
                row.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            } else {
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            }
            return row;
        }
    }
}
