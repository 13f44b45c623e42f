/*
 * Subclasses the ParallaxEverywhere image view, and each of its constructors turns on reversed
 * vertical parallax, so every inflation path behaves the same.
 */
package com.peldevia.articles.view;

import android.content.Context;
import android.util.AttributeSet;


public class PEWImageView extends com.fmsirvent.ParallaxEverywhere.PEWImageView {

  public PEWImageView ( Context context ) {
    super( context );
    setReverseY( true );
  }

  public PEWImageView ( Context context , AttributeSet attrs ) {
    super( context , attrs );
    setReverseY( true );
  }

  public PEWImageView ( Context context , AttributeSet attrs , int defStyleAttr ) {
    super( context , attrs , defStyleAttr );
    setReverseY( true );
  }
}
