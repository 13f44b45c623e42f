/*
 * Robolectric tests of the Plus purchase screen, the intro screen and the purchase-problem help
 * screen. The Plus screen is reached through a package-named action and is run with the store's
 * billing service made unbindable. The test checks its four products, its disabled buying, and the
 * store page its buy button opens. The intro test follows the privacy-policy link and the start
 * button. The help screen's mail button is checked for a support mail that carries the device
 * model.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;
import com.squareup.picasso.PicassoProvider;
import com.peldevia.makibase.activities.IntroActivity;
import com.peldevia.makibase.activities.RestoreActivity;
import com.peldevia.makibase.preferences.PlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Plus screen, the intro and the purchase-problem help (the About row is in SettingsScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class PlusAboutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void thePlusScreenOffersFourProductsAndBuysNothingWithoutBilling() {
        // The store's billing service is not here to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // The Plus screen has no class in this intent, only an action built from the package name;
        // the resolved activity name is set next so buildActivity gets an explicit component.
        Intent action = new Intent(context.getPackageName() + ".PlusActivity");
        action.setClassName(context, context.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        PlusActivity plus = Robolectric.buildActivity(PlusActivity.class, action).setup().get();
        // Runs work posted during setup, which includes the billing bind failing, before the
        // product list is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((RecyclerView) plus.findViewById(R.id.items)).getAdapter().getItemCount());
        // The adapter and the products array both have four entries.
        assertEquals(4, plus.products.length);
        assertFalse(plus.buyEnabled);

        // Buying is off, so the buy button opens the store's web page with ACTION_VIEW instead of
        // starting a purchase, and no "maki_plus" key is written.
        plus.findViewById(R.id.buy).performClick();
        Intent store = shadowOf(plus).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details"));
        assertFalse(prefs.contains("maki_plus"));
    }

    @Test
    public void theIntroStartsTheAppAndThePurchaseHelpWritesToSupportWithTheDevice() {
        // The main screen opens the intro on the first start only (MainActivityTest).
        Robolectric.setupContentProvider(PicassoProvider.class, "com.peldevia.maki.com.squareup.picasso");
        // The intro is built only after PicassoProvider has been set up under the app's authority.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.privacyPolicyView).performClick();
        // The privacy-policy row opens exactly the URI held in the privacy_policy_link string.
        assertEquals(Uri.parse(context.getString(R.string.privacy_policy_link)),
                shadowOf(intro).getNextStartedActivity().getData());
        intro.findViewById(R.id.startButton).performClick();
        assertTrue(intro.isFinishing());

        // The help screen shown when nothing is bought; it is built without an intent.
        RestoreActivity help = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        help.findViewById(R.id.mail).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // mail intent is unwrapped before it is checked.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The body text must contain Build.MODEL, which Robolectric fills in, so the support mail
        // names the device.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.MODEL));
    }
}
