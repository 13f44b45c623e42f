/*
 * Draws a filled white upward triangle whose apex sits at a horizontal position kept inside the
 * padded width, as a marker under a chosen tab. setSelectorPosition stores the x and rebuilds the
 * path through updatePath, which also reruns when layout changes. onDraw only fills the last path
 * built.
 */
package com.peldevia.heads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TabSelectorView extends View{
    public int selectorPosition;
    public int selectorCenterX;
    public int selectorRight;
    public int selectorWidth;
    public int selectorHeight;
    public Paint paint;
    public Path path;
    public TabSelectorView(Context context, AttributeSet attrs){
        super(context, attrs);
        selectorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        selectorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // This runs before paint exists and while the width is still 0; updatePath touches only
        // the path, and onLayout rebuilds it once the width is known.
        setSelectorPosition(selectorWidth / 2);
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setStyle(Paint.Style.FILL);
    }
    public final void updatePath(){
        int selectorLeft = getPaddingLeft();
        selectorCenterX = selectorLeft + selectorWidth / 2;
        selectorRight = getWidth() - getPaddingRight() - selectorWidth / 2;
        // Clamps the apex so the triangle's base stays inside the padding: with selectorWidth 24
        // px, no padding and width 300, positions below 12 become 12 and positions above 288
        // become 288.
        int x = selectorPosition >= selectorCenterX ? Math.min(selectorPosition, selectorRight) : selectorCenterX;
        path = new Path();
        path.moveTo(x, 0);
        path.lineTo(x + selectorWidth / 2, selectorHeight);
        path.lineTo(x - selectorWidth / 2, selectorHeight);
        path.lineTo(x, 0);
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas){
        canvas.drawPath(path, paint);
    }
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed){
            updatePath();
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the triangle height, whatever the parent asks for.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), selectorHeight);
    }
    public void setSelectorPosition(int position){
        selectorPosition = position;
        updatePath();
    }

}
