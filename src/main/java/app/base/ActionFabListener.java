/*
 * Click handler that holds the main activity; each click tells the activity's bottom sheet to show
 * its social-media sheet view, with null as the second argument.
 */
package app.base;

import android.view.View;

import com.peldevia.makibase.activities.MainActivity;

public final class ActionFabListener implements View.OnClickListener {

    public final MainActivity activity;

    public ActionFabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = activity;
        mainActivity.bottomSheet.showWithSheetView(mainActivity.socialMediaSheet, null);
    }
}
