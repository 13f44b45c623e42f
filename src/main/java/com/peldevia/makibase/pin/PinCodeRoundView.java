package com.peldevia.makibase.pin;

import app.common.ThemeAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldevia.maki.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Row of dots showing how many PIN characters have been entered.
 */
public class PinCodeRoundView extends RelativeLayout {

    public Context context;
    public List<ImageView> dots;
    public ViewGroup container;

    public Drawable emptyDrawable;
    public Drawable fullDrawable;


    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        if (attrs != null && !isInEditMode()) {
            // Index 0 is the empty dot and index 1 the full dot. Either falls back to a bundled
            // drawable when unset.
            TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.themeSizeAttrs, 0, 0);

            this.emptyDrawable = a.getDrawable(0);
            if (this.emptyDrawable == null) {
                this.emptyDrawable = getResources().getDrawable(R.drawable.pin_code_round_empty);
            }
            this.fullDrawable = a.getDrawable(1);
            if (this.fullDrawable == null) {
                this.fullDrawable = getResources().getDrawable(R.drawable.pin_code_round_full);
            }
            a.recycle();
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(layoutInflater);
            this.container = layoutInflater.inflate(R.layout.view_round_pin_code, this).findViewById(R.id.round_container);
            // No dots exist until setPinLength is called.
            this.dots = new ArrayList<>();
        }
    }

    /**
     * Fills the first i dots and empties the rest. With four dots and i = 2, indices 0 and 1 are
     * full and 2 and 3 empty. i <= 0 empties all; i above the count fills all.
     */
    public void updateDots(int i) {
        for (int i2 = 0; i2 < this.dots.size(); i2++) {
            ImageView imageView;
            Drawable drawable;
            if (i - 1 >= i2) {
                imageView = this.dots.get(i2);
                drawable = this.fullDrawable;
            } else {
                imageView = this.dots.get(i2);
                drawable = this.emptyDrawable;
            }
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Appends i dots to any already present rather than replacing them, then shows all as empty.
     */
    public void setPinLength(int i) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i2 = 0; i2 < i; i2++) {
            Objects.requireNonNull(inflater);
            ImageView inflate = (ImageView) inflater.inflate(R.layout.view_round, this.container, false);
            this.container.addView(inflate);
            this.dots.add(inflate);
        }
        updateDots(0);
    }

}
