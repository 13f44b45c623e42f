// Stand-in for the Flipboard bottomsheet library's BottomSheetLayout, written for this project (no registry serves the library).
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are its content; a sheet view can be shown over that content,
 * anchored at the bottom, above a dimmed backdrop. A tap on the backdrop dismisses the sheet.
 */
public class BottomSheetLayout extends FrameLayout {

    /** The library's hook that changes a sheet as it shows; every caller passes null. */
    public interface ViewTransformer {
    }

    private View sheetView;
    private View dimView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null);
    }

    /** Shows sheetView over the content, replacing a sheet that is already showing. */
    public void showWithSheetView(View sheetView, ViewTransformer viewTransformer) {
        if (isSheetShowing()) {
            dismissSheet();
        }
        if (sheetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        this.sheetView = sheetView;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** Removes the sheet and its backdrop. */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(dimView);
            sheetView = null;
            dimView = null;
        }
    }
}
