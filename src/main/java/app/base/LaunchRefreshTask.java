/*
 * Runnable that calls openSelectedSocial on its stored LaunchActivity each time it runs, so that
 * call can be queued.
 */
package app.base;

import com.peldevia.makibase.activities.LaunchActivity;

public final class LaunchRefreshTask implements Runnable {
    public final LaunchActivity activity;

    @Override // java.lang.Runnable
    public final void run() {
        LaunchActivity launchActivity = this.activity;
        launchActivity.openSelectedSocial();
    }

    public LaunchRefreshTask(LaunchActivity launchActivity) {
        this.activity = launchActivity;
    }
}
