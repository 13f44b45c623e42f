/*
 * Shows and edits the list of blocked links, stored as BookmarkItem entries under the
 * "blocked_links" key of WebDataStore. onCreate loads the list, hands it to a BlockedAdapter along
 * with the RecyclerView and the empty layout, shows whichever of the two fits the count, hides the
 * floating button and sets up the toolbar. The adapter's links list is what gets saved, in onPause
 * and again in onDestroy, so edits made through the adapter are written back whenever the screen
 * leaves the foreground. onResume reassigns blockedLinks from storage, while the adapter keeps the
 * list it was built with.
 */
package com.peldevia.makilite.preferences;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.base.ThemedActivity;
import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;
import app.common.model.BookmarkItem;
import core.main.base.adapter.BlockedAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class BlockedLinksActivity extends ThemedActivity {
	/**
	 * Starts as an empty list, so the field is not null before onCreate loads it.
	 */
	public ArrayList<BookmarkItem> blockedLinks = new ArrayList<>();
	/**
	 * Set only in onCreate. onPause and onDestroy save adapter.links, not blockedLinks.
	 */
	public BlockedAdapter adapter;

	public RecyclerView recyclerView;
	public LinearLayout emptyLayout;

	public BlockedLinksActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FloatingActionButton fab = findViewById(R.id.fab);

		// Any exception while loading or wiring the list is rethrown with its original cause, so
		// the screen does not go on with a null adapter.
		try {
			// The same key is used by all four load and save calls in this class, so renaming it
			// means changing each of them.
			ArrayList<BookmarkItem> loadedLinks = WebDataStore.loadBookmarks(this, "blocked_links");
			// The string is only the diagnostic message used if the loaded list is null. It has no
			// effect on loading.
			Intrinsics.checkNotNullExpressionValue(loadedLinks, "PreferencesUtility.getBl\u2026his@BlockedLinksActivity)");
			this.blockedLinks = loadedLinks;
			this.recyclerView = this.findViewById(R.id.recycler_view);
			this.emptyLayout = this.findViewById(R.id.list_empty);
			RecyclerView list = this.recyclerView;
			if (list != null) {
				// Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal item
				// order.
				list.setLayoutManager((new LinearLayoutManager(this, 1, false)));
				ArrayList<BookmarkItem> links = this.blockedLinks;
				RecyclerView adapterList = this.recyclerView;
				if (adapterList != null) {
					LinearLayout adapterEmptyLayout = this.emptyLayout;
					if (adapterEmptyLayout != null) {
						// links is the same object as blockedLinks here, so the field and the
						// adapter share one list until onResume replaces the field.
						this.adapter = new BlockedAdapter(this, links, adapterList, adapterEmptyLayout);
						RecyclerView attachedList = this.recyclerView;
						if (attachedList != null) {
							attachedList.setAdapter(this.adapter);
						} else {
							Intrinsics.throwNpe();
						}
					} else {
						Intrinsics.throwNpe();
					}
				} else {
					Intrinsics.throwNpe();
				}
			} else {
				Intrinsics.throwNpe();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		BlockedAdapter blockedAdapter = this.adapter;
		if (blockedAdapter != null) {
			// shows the empty layout instead of the list when nothing is blocked
			if (blockedAdapter.getLinkCount() == 0) {
				ViewGroup hiddenList = this.recyclerView;
				if (hiddenList != null) {
					hiddenList.setVisibility(View.GONE);
				} else {
					Intrinsics.throwNpe();
				}

				LinearLayout shownEmptyLayout = this.emptyLayout;
				if (shownEmptyLayout != null) {
					shownEmptyLayout.setVisibility(View.VISIBLE);
				} else {
					Intrinsics.throwNpe();
				}
			} else {
				ViewGroup shownList = this.recyclerView;
				if (shownList != null) {
					shownList.setVisibility(View.VISIBLE);
				} else {
					Intrinsics.throwNpe();
				}

				LinearLayout hiddenEmptyLayout = this.emptyLayout;
				if (hiddenEmptyLayout != null) {
					hiddenEmptyLayout.setVisibility(View.GONE);
				} else {
					Intrinsics.throwNpe();
				}
			}

			if (fab != null) {
				// The layout comes from activity_favorites, and its floating button is hidden here
				// because nothing on this screen uses it.
				fab.setVisibility(View.GONE);
			} else {
				Intrinsics.throwNpe();
			}

			Toolbar toolbar = findViewById(R.id.toolbar);

			// The toolbar is painted black only when "auto_night" is on and its night hours hold.
			if (preferences.getBoolean("auto_night", false)&& WebThemeInjector.isAutoNightTime(this)){
				toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
			}

			// Must come before the action bar calls below, which all act on the action bar this
			// toolbar now backs.
			this.setSupportActionBar(toolbar);
			if (this.getSupportActionBar() != null) {
				ActionBar actionBar = this.getSupportActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
					ActionBar homeActionBar = this.getSupportActionBar();
					if (homeActionBar != null) {
						homeActionBar.setDisplayShowHomeEnabled(true);
						ActionBar titleActionBar = this.getSupportActionBar();
						if (titleActionBar != null) {
							titleActionBar.setHomeButtonEnabled(true);
							ActionBar indicatorActionBar = this.getSupportActionBar();
							if (indicatorActionBar != null) {
								indicatorActionBar.setHomeAsUpIndicator(R.drawable.chevron_left);
							} else {
								Intrinsics.throwNpe();
							}
						} else {
							Intrinsics.throwNpe();
						}
					} else {
						Intrinsics.throwNpe();
					}
				} else {
					Intrinsics.throwNpe();
				}
			}

		} else {
			Intrinsics.throwNpe();
		}
	}

	@Override
	public int getLayoutResId() {
		// The ids looked up in onCreate (fab, recycler_view, list_empty, toolbar) must exist in
		// this layout.
		return R.layout.activity_favorites;
	}

	public void onDestroy() {
		super.onDestroy();

		// Any exception is swallowed here, including the one thrown when onCreate never set the
		// adapter, so a failed save cannot crash teardown.
		try {
			BlockedAdapter blockedAdapter = this.adapter;
			if (blockedAdapter != null) {
				WebDataStore.saveBookmarks(blockedAdapter.links, this, "blocked_links");
			} else {
				Intrinsics.throwNpe();
			}
		} catch (Exception ignored) {
		}

	}

	@Override
	public void onPause() {
		// Saving on every pause keeps edits even if the process ends before onDestroy runs.
		super.onPause();
		BlockedAdapter adapter = this.adapter;
		if (adapter != null) {
			WebDataStore.saveBookmarks(adapter.links, this, "blocked_links");
		} else {
			Intrinsics.throwNpe();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads back what onPause last saved.
		ArrayList<BookmarkItem> loadedLinks = WebDataStore.loadBookmarks(this, "blocked_links");
		Intrinsics.checkNotNullExpressionValue(loadedLinks, "PreferencesUtility.getBl\u2026his@BlockedLinksActivity)");
		blockedLinks = loadedLinks;
	}
}
