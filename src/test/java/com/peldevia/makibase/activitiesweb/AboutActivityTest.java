/*
 * Drives the About screen through Robolectric and checks the intent that each of its buttons and
 * More-sheet items starts. The activity is built and resumed once. After every click the test
 * reads the next started intent from the same shadow, which hands intents out in the order they
 * were started, so each assertion pairs with the click just before it.
 */
package com.peldevia.makibase.activitiesweb;

import static com.peldevia.makibase.activitiesweb.WebScreens.tapSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.common.AppUtils;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.AboutActivity;
import com.peldevia.makibase.activities.RestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The About screen as the settings home opens it. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * The Robolectric application context builds the intents and supplies the expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsTheVersionAndItsLinksAndSheetOpen() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent(context, AboutActivity.class))
                .setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The version line is the app name string, one space, then what AppUtils reports, so a
        // name N and version V must read exactly "N V".
        assertEquals(context.getString(R.string.maki_name) + " " + AppUtils.getAppVersion(context),
                ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(context.getString(R.string.about_description),
                ((TextView) activity.findViewById(R.id.descriptionText)).getText().toString());

        // The first link stays in the app through TemplateActivity, while the email link leaves
        // through a plain view intent.
        activity.findViewById(R.id.facebook_about).performClick();
        assertEquals(TemplateActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.email_about).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        // The More sheet is opened again before each item, so each tap acts on a freshly shown
        // sheet.
        activity.findViewById(R.id.more_about).performClick();
        tapSheetItem(activity, R.id.mail);
        // The started intent carries the real mail intent under EXTRA_INTENT, and that inner
        // intent must be a SENDTO with a mailto address.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        activity.findViewById(R.id.more_about).performClick();
        tapSheetItem(activity, R.id.purchase_problems);
        assertEquals(RestoreActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.more_about).performClick();
        tapSheetItem(activity, R.id.license);
        // The license only has to end in open_source.html, while the rating item must match the
        // store_link string exactly.
        assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("open_source.html"));
        activity.findViewById(R.id.more_about).performClick();
        tapSheetItem(activity, R.id.ratemaki);
        assertEquals(context.getString(R.string.store_link), shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.more_about).performClick();
        tapSheetItem(activity, R.id.help_translate);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }
}
