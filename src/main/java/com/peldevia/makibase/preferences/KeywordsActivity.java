package com.peldevia.makibase.preferences;

import app.common.AppUtils;
import app.base.ThemedActivity;
import app.ui.lists.KeywordAdapter;
import app.dialog.TextInputDialog;
import app.browser.support.WebDataStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makibase.utils.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits a list of strings stored under the key from the "inputPreference" extra, titled by the
 * "title" extra.
 */
public final class KeywordsActivity extends ThemedActivity {

    public KeywordAdapter adapter;
    public String preferenceKey;
    public ArrayList<String> keywords = new ArrayList<>();

    public HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View findViewById = findViewById(R.id.toolbar);
        setToolbar((Toolbar) findViewById);
        initToolbar(getToolbar());
        Intent intent = getIntent();
        // The key is read once here and reused for every later load and save.
        this.preferenceKey = intent.getStringExtra("inputPreference");
        String stringExtra = intent.getStringExtra("title");
        // Loaded before the adapter is built, because the adapter is given this list.
        ArrayList<String> loadTitles = WebDataStore.loadTitles(getApplicationContext(), this.preferenceKey);
        this.keywords = loadTitles;
        RecyclerViewEmptySupport recyclerViewEmptySupport = (RecyclerViewEmptySupport) findCachedViewById(R.id.recycler_view);
        recyclerViewEmptySupport.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((RecyclerViewEmptySupport) findCachedViewById(R.id.recycler_view)).setEmptyView(findViewById(R.id.list_empty));
        this.adapter = new KeywordAdapter(this, this.keywords);
        RecyclerViewEmptySupport recyclerViewEmptySupport2 = (RecyclerViewEmptySupport) findCachedViewById(R.id.recycler_view);
        recyclerViewEmptySupport2.setAdapter(this.adapter);
        ((FloatingActionButton) findCachedViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TextInputDialog inputDialog = new TextInputDialog(KeywordsActivity.this);
                inputDialog.setTitle(R.string.add_keyword);
                inputDialog.setIcon(R.drawable.star);
                inputDialog.setPositiveButton(android.R.string.ok, new TextInputDialog.OnTextEnteredListener() {
                    @Override
                    public final void onTextEntered(String newKeyword) {
                        // The keyboard is hidden whether or not the keyword is accepted.
                        AppUtils.hideKeyboard(KeywordsActivity.this);
                        // Null or empty input is not added; a warning message is shown instead.
                        if (newKeyword != null && newKeyword.length() != 0) {
                            KeywordAdapter keywordAdapter = KeywordsActivity.this.adapter;
                            // No duplicate check is made, so the same keyword can be added more
                            // than once.
                            keywordAdapter.keywords.add(newKeyword);
                            keywordAdapter.notifyDataSetChanged();
                        } else {
                            Context context = KeywordsActivity.this;
                            String message = context.getString(R.string.cant_add_keyword);
                            es.dmoral.toasty.Toasty.custom(context, message, androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_error_outline_white_24dp),
                                    androidx.core.content.ContextCompat.getColor(context, R.color.warningColor),
                                    androidx.core.content.ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
                        }
                    }
                });
                inputDialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        AppUtils.hideKeyboard(KeywordsActivity.this);
                    }
                });
                inputDialog.show();
            }
        });
        getToolbar().setTitle(stringExtra);
    }

    /**
     * Caches lookups by id. A null result is stored but not reused, since a null get falls through
     * to a fresh findViewById.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeywordAdapter keywordAdapter = this.adapter;
        // A copy of the items is saved, so later adapter changes do not touch the list handed to
        // the store.
        WebDataStore.saveTitles(new ArrayList<>(keywordAdapter.keywords), getApplicationContext(), this.preferenceKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeywordAdapter keywordAdapter = this.adapter;
        // Saving on every pause keeps edits even when onDestroy is never reached.
        WebDataStore.saveTitles(new ArrayList<>(keywordAdapter.keywords), getApplicationContext(), this.preferenceKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<String> loadTitles = WebDataStore.loadTitles(getApplicationContext(), this.preferenceKey);
        this.keywords = loadTitles;
        this.adapter.keywords = loadTitles;
        this.adapter.notifyDataSetChanged();
    }
}
