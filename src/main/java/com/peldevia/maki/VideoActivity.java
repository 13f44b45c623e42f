package com.peldevia.maki;

import app.base.VideoPlayerActivity;

import com.flipboard.bottomsheet.BottomSheetLayout;

public final class VideoActivity extends VideoPlayerActivity {
    @Override
    public void onBackPressed() {
        BottomSheetLayout layout = this.bottomSheetLayout;
        // h() decides between f(null) on the sheet and g.a(), as on the other screens.
        if (layout.h()) {
            this.bottomSheetLayout.f(null);
        } else {
            g.a();
        }
    }
}
