package com.peldevia.makibase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's tab pager. Swiping between pages can be switched off while a page handles
 * the touch itself, and with the power_saving preference on, tab changes jump without the scroll
 * animation.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private SharedPreferences preferences;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The preferences read when the current page changes (power_saving). */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Whether a horizontal swipe may change the page. */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        boolean powerSaving = preferences != null && preferences.getBoolean("power_saving", false);
        super.setCurrentItem(item, !powerSaving);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
