// Stand-in for the ParallaxEverywhere library (com.fmsirvent.ParallaxEverywhere), written for this project (no registry serves the library).
package com.fmsirvent.ParallaxEverywhere;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView; the parallax shift while scrolling is left out, the reverse-Y setting is kept. */
public class PEWImageView extends AppCompatImageView {
    public boolean reverseY;

    public PEWImageView(Context context) {
        super(context);
    }

    public PEWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PEWImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReverseY(boolean reverseY) {
        this.reverseY = reverseY;
    }
}
