/*
 * Animation listener that hides the activity's search layout once the animation ends, setting it
 * GONE so it takes no space.
 */
package app.common.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.peldevia.makibase.activitiesweb.TemplateActivity;

import java.util.Objects;

/**
 * Listener to hide the search layout when the animation ends
 */
public final class HideLayoutListener extends AnimatorListenerAdapter {
  public final TemplateActivity activity;

  public HideLayoutListener(TemplateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    final FrameLayout layout = this.activity.searchLayout;
    // Throws if the activity has no search layout at that point.
    Objects.requireNonNull(layout);
    layout.setVisibility(View.GONE);
    Objects.requireNonNull(this.activity);
  }
}
