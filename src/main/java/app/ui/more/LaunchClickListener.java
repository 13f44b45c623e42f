/*
 * Snackbar action that restarts the app from LaunchActivity.
 */
package app.ui.more;

import android.content.Intent;
import android.view.View;

import com.peldevia.makibase.activities.LaunchActivity;

import java.util.Objects;

public final class LaunchClickListener implements View.OnClickListener {
  public final HomeFragment fragment;

  public LaunchClickListener(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View view) {
    HomeFragment fragment = this.fragment;
    Objects.requireNonNull(fragment);
    Intent intent = new Intent(fragment.activity, LaunchActivity.class);
    // NEW_TASK with CLEAR_TASK discards the existing task, so LaunchActivity starts on a fresh
    // stack. NO_ANIMATION suppresses the transition.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    fragment.startActivity(intent);
  }
}
