package a.l.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.tuyenmonkey.mkloader.MKLoader;

public class k_2 extends d {

  /**
   * Offsets of the five balls around the centre; the length must stay 5 to match f and every loop.
   */
  public int[] h = { -2, -1, 0, 1, 2 };

  public a.l.a.d.b[] f;
  public float g;
  @Override public void a(Canvas canvas) {
    for (int i = 0; i < 5; ++i) {
      // Save and restore keep each ball's shift from adding onto the next one.
      canvas.save();
      // Each step is 2g with radius g, so neighbours sit one diameter apart; the outer balls are
      // 4g from the centre.
      canvas.translate(g * 2f * h[i], 0);
      final a.l.a.d.b ball = f[i];
      canvas.drawCircle(ball.b.x, ball.b.y, ball.c, ball.a);
      canvas.restore();
    }
  }

  @Override public void b() {
    f = new a.l.a.d.b[5];
    // g is 9/100 of b; b = 200 gives g = 18.
    g = b / 10f - b / 100f;
    for (int i = 0; i < 5; ++i) {
      f[i] = new a.l.a.d.b();
      f[i].a.setColor(a);
      f[i].c = g;
      f[i].b.set(d.x, d.y);
    }
  }

  @Override public void c() {
    for (int i = 0; i < 5; ++i) {
      final int index = i;
      ValueAnimator animator =
          ValueAnimator.ofFloat(d.y, c / 4f, c * 3 / 4f, d.y);
      animator.setDuration(1000);
      // Balls start 120 ms apart, so the last one begins 480 ms after the first.
      animator.setStartDelay(120 * i);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          f[index].b.set(d.x, (float) animation.getAnimatedValue());
          // Post invalidate
          if (e != null) {
            ((MKLoader) e).invalidate();
          }
        }
      });
      animator.start();
    }
  }
}
