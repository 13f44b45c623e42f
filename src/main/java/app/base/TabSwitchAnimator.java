/*
 * Runnable that fades out the toolbar's switch layout using the activity's shared fade-out
 * animation.
 */
package app.base;

import android.view.View;
import android.view.animation.Animation;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

public final class TabSwitchAnimator implements Runnable {

    public final MainActivity activity;

    public TabSwitchAnimator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;

        Animation animation = mainActivity.fadeOutAnimation;

        // Setting the listener before starting makes the activity receive this run's callbacks; it
        // replaces any listener set earlier on the same animation object.
        animation.setAnimationListener(mainActivity);
        View switchLayout = mainActivity.toolbar.findViewById(R.id.switch_layout);
        switchLayout.startAnimation(mainActivity.fadeOutAnimation);
    }
}
