/*
 * Click handler that opens the web template screen on the touch Facebook site. The address goes in
 * the LINK extra, and the launch is tagged with a "fab" loading type.
 */
package app.base;

import android.content.Intent;
import android.view.View;

import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makibase.activitiesweb.TemplateActivity;

public final class FacebookFabListener implements View.OnClickListener {

    public final MainActivity activity;

    public FacebookFabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = activity;
        Intent intent = new Intent(mainActivity, TemplateActivity.class);
        intent.putExtra("LINK", "https://touch.facebook.com/");
        intent.putExtra("loadingType", "fab");
        mainActivity.startActivity(intent);
    }
}
