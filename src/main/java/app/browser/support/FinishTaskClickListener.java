/*
 * Dialog button handler that finishes the given activity and removes its task from the recent
 * tasks list, whichever button was pressed.
 */
package app.browser.support;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishTaskClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishTaskClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finishAndRemoveTask();
    }
}
