/*
 * Draws five same-coloured circles in a row that bounce up and down in a staggered wave.
 * initializeObjects fills f and sets the radius g from the width. setUpAnimation gives each circle
 * an endless animator, started 120 ms after its left neighbour's, that moves the circle's centre y
 * and asks for a redraw. draw shifts each circle sideways by its slot in h, and initializeObjects
 * must run first because the other two read f.
 */
package a.l.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.tuyenmonkey.mkloader.model.Circle;
import com.tuyenmonkey.mkloader.type.LoaderView;

public class k_2 extends LoaderView {

  public int[] h = { -2, -1, 0, 1, 2 };

  public Circle[] f;
  public float g;
  @Override public void draw(Canvas canvas) {
    for (int i = 0; i < 5; ++i) {
      canvas.save();
      // Each shift is 2g, one diameter, so neighbours touch: with g = 18 the five circles sit at
      // -72, -36, 0, 36 and 72 from the centre.
      canvas.translate(g * 2f * h[i], 0);
      final Circle ball = f[i];
      ball.draw(canvas);
      canvas.restore();
    }
  }

  @Override public void initializeObjects() {
    f = new Circle[5];
    // g is 9/100 of width; width = 200 gives g = 18.
    g = width / 10f - width / 100f;
    for (int i = 0; i < 5; ++i) {
      f[i] = new Circle();
      f[i].setColor(color);
      f[i].setRadius(g);
      f[i].setCenter(center.x, center.y);
    }
  }

  @Override public void setUpAnimation() {
    for (int i = 0; i < 5; ++i) {
      final int index = i;
      ValueAnimator animator =
          ValueAnimator.ofFloat(center.y, height / 4f, height * 3 / 4f, center.y);
      animator.setDuration(1000);
      animator.setStartDelay(120 * i);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          f[index].setCenter(center.x, (float) animation.getAnimatedValue());
          // Post invalidate
          if (invalidateListener != null) {
            invalidateListener.reDraw();
          }
        }
      });
      animator.start();
    }
  }
}
