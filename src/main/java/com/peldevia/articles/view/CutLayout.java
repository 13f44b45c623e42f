/*
 * Draws a FrameLayout's children into an offscreen layer, then erases a triangle along the bottom
 * edge. This leaves a diagonal lower edge that slopes down from 48dp above the bottom on the left
 * to the bottom right corner. The paint, transfer mode and path are fields, so each draw reuses
 * them.
 */
package com.peldevia.articles.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CutLayout extends FrameLayout {

  public Paint paint    = new Paint( Paint.ANTI_ALIAS_FLAG );
  public Xfermode clearMode = new PorterDuffXfermode( PorterDuff.Mode.CLEAR );

  public Path clipPath = new Path();

  public CutLayout ( @NonNull Context context ) {
    super( context );
  }

  public CutLayout ( @NonNull Context context , @Nullable AttributeSet attrs ) {
    super( context , attrs );
  }

  public CutLayout ( @NonNull Context context , @Nullable AttributeSet attrs , int defStyleAttr ) {
    super( context , attrs , defStyleAttr );
  }

  @TargetApi ( Build.VERSION_CODES.LOLLIPOP )
  public CutLayout ( @NonNull Context context , @Nullable AttributeSet attrs , int defStyleAttr , int defStyleRes ) {
    super( context , attrs , defStyleAttr , defStyleRes );
  }

  @Override public void dispatchDraw ( Canvas canvas ) {
    // CLEAR is applied inside this layer, so it only erases what the children drew there.
    int count = canvas.saveLayer( 0 , 0 , getWidth() , getHeight() , null , Canvas.ALL_SAVE_FLAG );
    super.dispatchDraw( canvas );

    //Clear
    paint.setXfermode( clearMode );

    //Cut a diagonal triangle off the bottom
    clipPath.reset();
    //left edge, 48dp above the bottom
    clipPath.moveTo( 0 , getHeight() - TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , 48 , getResources()
        .getDisplayMetrics() ) );
    //bottom right
    clipPath.lineTo( getWidth() , getHeight() );
    //bottom left
    clipPath.lineTo( 0 , getHeight() );
    // On a screen with density 2.0, 48dp is 96px, so a 400px tall view has its cut start at y 304
    // on the left and reach y 400 on the right.
    clipPath.close();

    canvas.drawPath( clipPath , paint );
    // Restoring composites the layer, with the triangle now transparent, back onto the canvas.
    canvas.restoreToCount( count );

    // Clears the transfer mode so the shared paint is left plain between draws.
    paint.setXfermode( null );
  }
}
