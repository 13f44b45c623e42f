package com.peldevia.maki;

import app.base.VideoPlayerActivity;

import com.flipboard.bottomsheet.BottomSheetLayout;

public final class VideoActivity extends VideoPlayerActivity {
    @Override
    public void onBackPressed() {
        BottomSheetLayout layout = this.bottomSheetLayout;
        // Back closes the sheet while it shows, and only otherwise leaves, as on the other screens.
        if (layout.isSheetShowing()) {
            this.bottomSheetLayout.dismissSheet();
        } else {
            super.onBackPressed();
        }
    }
}
