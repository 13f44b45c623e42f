package com.peldevia.makilite.preferences;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.t.w;

import core.main.base.activity.BaseActivity;
import core.main.base.adapter.BlockedAdapter;
import core.main.base.model.BlockedItem;
import core.main.base.util.PreferencesUtility;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;

import h.f.b.c_2;

import java.util.ArrayList;

/**
 * Lists the blocked links from preferences and writes the adapter's list back on pause and
 * destroy.
 */
public final class BlockedLinksActivity extends BaseActivity {
	public ArrayList<BlockedItem> blockedLinks = new ArrayList<>();
	public BlockedAdapter adapter;

	public RecyclerView recyclerView;
	public LinearLayout emptyLayout;

	public BlockedLinksActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen reuses the favorites layout, and its floating button is hidden further down.
		this.setContentView(R.layout.activity_favorites);
		final FloatingActionButton fab = findViewById(R.id.fab);

		// Any exception while loading or wiring the list is swallowed. The adapter then stays
		// null, and the final else branch runs instead of the view setup.
		try {
			ArrayList<BlockedItem> loadedLinks = PreferencesUtility.getBlockedLinks(this);
			c_2.a(loadedLinks, "PreferencesUtility.getBl\u2026his@BlockedLinksActivity)");
			this.blockedLinks = loadedLinks;
			this.recyclerView = this.findViewById(R.id.recycler_view);
			this.emptyLayout = this.findViewById(R.id.empty_layout);
			RecyclerView list = this.recyclerView;
			if (list != null) {
				// Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
				list.setLayoutManager((new LinearLayoutManager(1, false)));
				ArrayList<BlockedItem> links = this.blockedLinks;
				RecyclerView adapterList = this.recyclerView;
				if (adapterList != null) {
					LinearLayout adapterEmptyLayout = this.emptyLayout;
					if (adapterEmptyLayout != null) {
						this.adapter = new BlockedAdapter(this, links, adapterList, adapterEmptyLayout);
						RecyclerView attachedList = this.recyclerView;
						if (attachedList != null) {
							attachedList.setAdapter(this.adapter);
						} else {
							c_2.a();
						}
					} else {
						c_2.a();
					}
				} else {
					c_2.a();
				}
			} else {
				c_2.a();
			}
		} catch (Exception ignored) {
		}

		// Visibility and toolbar setup happen only when the adapter was created.
		BlockedAdapter blockedAdapter = this.adapter;
		if (blockedAdapter != null) {
			// shows the empty layout instead of the list when nothing is blocked
			if (blockedAdapter.getLinkCount() == 0) {
				ViewGroup hiddenList = this.recyclerView;
				if (hiddenList != null) {
					hiddenList.setVisibility(View.GONE);
				} else {
					c_2.a();
				}

				LinearLayout shownEmptyLayout = this.emptyLayout;
				if (shownEmptyLayout != null) {
					shownEmptyLayout.setVisibility(View.VISIBLE);
				} else {
					c_2.a();
				}
			} else {
				ViewGroup shownList = this.recyclerView;
				if (shownList != null) {
					shownList.setVisibility(View.VISIBLE);
				} else {
					c_2.a();
				}

				LinearLayout hiddenEmptyLayout = this.emptyLayout;
				if (hiddenEmptyLayout != null) {
					hiddenEmptyLayout.setVisibility(View.GONE);
				} else {
					c_2.a();
				}
			}

			if (fab != null) {
				fab.setVisibility(View.GONE);
			} else {
				c_2.a();
			}

			Toolbar toolbar = findViewById(R.id.toolbar);

			// The toolbar is painted black only when "auto_night" is on and w.j(this) holds.
			if (preferences.getBoolean("auto_night", false)&& w.j(this)){
				toolbar.setBackgroundColor(b.g.f.a_2.a(this, R.color.black));
			}

			this.a(toolbar);
			if (this.p() != null) {
				b.a.k.a_2 actionBar = this.p();
				if (actionBar != null) {
					actionBar.c(true);
					b.a.k.a_2 homeActionBar = this.p();
					if (homeActionBar != null) {
						homeActionBar.d(true);
						b.a.k.a_2 titleActionBar = this.p();
						if (titleActionBar != null) {
							titleActionBar.f(true);
							b.a.k.a_2 indicatorActionBar = this.p();
							if (indicatorActionBar != null) {
								indicatorActionBar.a(R.drawable.chevron_left);
							} else {
								c_2.a();
							}
						} else {
							c_2.a();
						}
					} else {
						c_2.a();
					}
				} else {
					c_2.a();
				}
			}

		} else {
			c_2.a();
		}
	}

	public void onDestroy() {
		super.onDestroy();

		try {
			BlockedAdapter blockedAdapter = this.adapter;
			if (blockedAdapter != null) {
				// Unlike onPause, this save is wrapped, so an exception here is ignored.
				PreferencesUtility.saveBlockedLinks(blockedAdapter.links, this);
			} else {
				c_2.a();
			}
		} catch (Exception ignored) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		BlockedAdapter adapter = this.adapter;
		if (adapter != null) {
			// Saving on every pause keeps edits even if onDestroy never runs.
			PreferencesUtility.saveBlockedLinks(adapter.links, this);
		} else {
			c_2.a();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the field is replaced here. The adapter keeps the list it got in onCreate, and that
		// list is what onPause saves.
		ArrayList<BlockedItem> loadedLinks = PreferencesUtility.getBlockedLinks(this);
		c_2.a(loadedLinks, "PreferencesUtility.getBl\u2026his@BlockedLinksActivity)");
		blockedLinks = loadedLinks;
	}
}
