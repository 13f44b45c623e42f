// Stand-in for the PhotoView library's PhotoView (com.github.chrisbanes.photoview), written for this project (no registry serves the library).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The ImageView that shows a photo; taps on it reach a {@link PhotoViewAttacher}'s listener. */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
