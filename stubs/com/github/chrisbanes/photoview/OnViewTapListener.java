// Stand-in for the PhotoView library's OnViewTapListener, written for this project (no registry serves the library).
package com.github.chrisbanes.photoview;

import android.view.View;

/** Told of a single tap on the attached view, at (x, y) in the view's coordinates. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
