// Stand-in for CircularReveal's io.codetail.widget.RevealFrameLayout, written for this project (no registry serves the library).
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The FrameLayout in which the library drew circular reveals of its children. The project only
 * places views in it and animates them with the framework's ViewAnimationUtils, so a plain
 * FrameLayout does all it is asked.
 */
public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
