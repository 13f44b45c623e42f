package com.peldevia.maki;

import app.base.PhotoActivity;

import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.HashMap;

public final class PhotoViewer extends PhotoActivity {
    public HashMap viewCache;

    @Override
    public void onBackPressed() {
        BottomSheetLayout bottomsheet = (BottomSheetLayout) findCachedViewById(R.id.bottomsheet);
        // Back closes the sheet while it shows; only otherwise does it leave the screen.
        if (bottomsheet.isSheetShowing()) {
            ((BottomSheetLayout) findCachedViewById(R.id.bottomsheet)).dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A null result is stored but reads back as null, so a missing id is searched again on
        // every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
