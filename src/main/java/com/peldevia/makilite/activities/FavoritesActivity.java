/*
 * Lists the bookmarks stored under a preference key passed in the intent, in a RecyclerView that
 * shows an empty view when there are none. The adapter gets this activity as both drag listener
 * and link listener. A drag start calls onStartDrag, which hands the holder to the ItemTouchHelper
 * built around the same adapter, and a tapped link comes back through openLink. The adapter's
 * bookmarks are written back under the same key on pause and on destroy, and reread into the
 * favorites field on resume.
 */
package com.peldevia.makilite.activities;

import com.app.core.ViewIds;
import com.app.core.adapters.FavoritesAdapter;
import com.app.core.base.BaseActivity;
import com.app.core.callbacks.ItemTouchCallback;
import com.app.core.data.Bookmark;
import com.app.core.helpers.AppHelper;
import com.app.core.helpers.PreferencesUtility;
import com.app.core.listeners.LinkListener;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makilite.utils.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FavoritesActivity extends BaseActivity implements FavoritesAdapter.OnStartDragListener, LinkListener {

    /**
     * Key under which bookmarks are read and saved. onCreate takes it from the preferenceKey
     * extra, and it goes to PreferencesUtility unchanged, null included.
     */
    public String preferenceKey;
    public FavoritesAdapter adapter;
    /**
     * Built in onCreate around the adapter's ItemTouchCallback; onStartDrag throws
     * NullPointerException if it is called before then.
     */
    public ItemTouchHelper itemTouchHelper;
    public ArrayList<Bookmark> favorites = new ArrayList<>();
    public HashMap views;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        ItemTouchHelper anotherItemTouchHelper = this.itemTouchHelper;
        if (anotherItemTouchHelper == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        if (viewHolder == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Logs and ignores the request when dragging is disabled or the holder is not in this list
        anotherItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorites;
    }

    /**
     * Lazy id-to-view cache; null lookups are stored but read as misses, so those ids are searched
     * again.
     */
    public View findCachedViewById(int i) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        View view = (View) this.views.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.views.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void openLink(String link) {
        if (link == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The match is case-sensitive. A link containing "facebook" goes to openFacebook, while
        // one containing only "Facebook" or "FACEBOOK" goes to openInBrowser.
        if (StringsKt.contains(link, "facebook", false)) {
            AppHelper appHelper = this.appHelper;
            if (appHelper != null) {
                appHelper.openFacebook(link);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            AppHelper appHelper2 = this.appHelper;
            if (appHelper2 != null) {
                appHelper2.openInBrowser(link);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferenceKey = getIntent().getStringExtra("preferenceKey");
        FloatingActionButton floatingActionButton = (FloatingActionButton) findCachedViewById(ViewIds.fab);
        Intrinsics.checkExpressionValueIsNotNull(floatingActionButton, "fab");
        // 8 is View.GONE, so the floating button takes no space on this screen.
        floatingActionButton.setVisibility(8);
        // The list is read before the adapter is built, so the adapter starts with the stored
        // bookmarks.
        this.favorites = PreferencesUtility.getBookmarks(this, this.preferenceKey);
        RecyclerView recyclerView = (RecyclerViewEmptySupport) findCachedViewById(ViewIds.recycler_view);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler_view");
        // 1 is the vertical orientation, and false keeps the normal item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        ((RecyclerViewEmptySupport) findCachedViewById(ViewIds.recycler_view)).setEmptyView(findViewById(R.id.list_empty));
        // Besides serving as the context, the activity is passed twice, as the drag listener and
        // the link listener whose interfaces it implements.
        this.adapter = new FavoritesAdapter(this, this.favorites, this, this);
        RecyclerViewEmptySupport recyclerViewEmptySupport = (RecyclerViewEmptySupport) findCachedViewById(ViewIds.recycler_view);
        Intrinsics.checkExpressionValueIsNotNull(recyclerViewEmptySupport, "recycler_view");
        recyclerViewEmptySupport.setAdapter(this.adapter);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(this.adapter);
        // The helper must be attached to the same RecyclerView whose holders onStartDrag later
        // passes to startDrag.
        this.itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        ItemTouchHelper anotherItemTouchHelper = this.itemTouchHelper;
        if (anotherItemTouchHelper != null) {
            anotherItemTouchHelper.attachToRecyclerView((RecyclerViewEmptySupport) findCachedViewById(ViewIds.recycler_view));
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavoritesAdapter favoritesAdapter = this.adapter;
        if (favoritesAdapter != null) {
            // Saves from the adapter's bookmarks list, not from the favorites field.
            PreferencesUtility.saveBookmarks(favoritesAdapter.bookmarks, this, this.preferenceKey);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FavoritesAdapter favoritesAdapter = this.adapter;
        if (favoritesAdapter != null) {
            // Saving on pause as well as on destroy keeps the stored list current when the screen
            // is left without being destroyed.
            PreferencesUtility.saveBookmarks(favoritesAdapter.bookmarks, this, this.preferenceKey);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the stored list into favorites; the saves above read from the adapter, not from
        // this field.
        this.favorites = PreferencesUtility.getBookmarks(this, this.preferenceKey);
    }
}
