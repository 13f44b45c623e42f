/*
 * Presents the Plus upgrade and donation screen: onCreate builds four products, starts the billing
 * processor and fills a feature list, while the seek bar picks which product the buy card targets.
 * Until the callback onBillingInitialized arrives, the buy card goes through PlusClickListener and
 * opens the store page. That callback then shows the seek bar and price title and swaps in a
 * listener that starts a purchase for selectedProductId. A finished purchase shows a thank-you
 * dialog and writes the "maki_plus" preference, and onActivityResult offers results to the
 * processor before the superclass.
 */
package com.peldevia.makibase.preferences;

import app.base.ThemedActivity;
import app.common.AppUtils;
import app.browser.support.WebThemeInjector;
import app.main.core.adapters.FeatureAdapter;
import app.social.core.dialogs.DialogBuilder;
import app.main.core.models.ProductItem;
import app.main.core.models.FeatureItem;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.peldevia.makibase.utils.RecyclerViewHeader;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;

import es.dmoral.toasty.Toasty;
import kotlin.jvm.internal.Intrinsics;

/** Screen for buying the Plus upgrade and donations. */
public final class PlusActivity extends ThemedActivity implements BillingProcessor.IBillingHandler, SeekBar.OnSeekBarChangeListener {

    /**
     * Maps a view id to the view found for it; getCachedView creates the map on the first lookup
     * and fills it one id at a time.
     */
    public HashMap viewCache;

    /**
     * Product id that the purchase listener buys. It starts equal to products[0].productId, so
     * before the seek bar moves, onBillingInitialized labels and sells the first product; each
     * handled seek position overwrites it.
     */
    public String selectedProductId = "com.peldevia.makiplus";

    /**
     * Filled in onCreate, where index i is the product for seek position i, so the order must
     * match the cases 0 to 3 in onProgressChanged.
     */
    public ProductItem[] products;

    /**
     * Stays false until onBillingInitialized() runs. While it is false, the buy card opens the store page instead of
     * a purchase.
     */
    public boolean buyEnabled;

    /**
     * Divisor and multiplier for seek snapping. With 1, every integer progress is already a step;
     * it must not be 0, because progress / stepSize is integer division and would throw
     * ArithmeticException.
     */
    public final int stepSize = 1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_plus;
    }

    /**
     * Created and initialized in onCreate and released in onDestroy. buildUpgradeLabel and
     * onActivityResult also read it, so they depend on onCreate having run first.
     */
    public BillingProcessor billingProcessor;

    /**
     * Calls findViewById only on the first lookup of an id. A null result is stored too, but it
     * reads back as null, so a missing id is searched again on every call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerViewHeader header;
        // The order fixes the seek mapping: positions 0 to 3 get these four product ids in turn,
        // each paired with the same thanks string that onProgressChanged shows for that position.
        products = new ProductItem[]{
                new ProductItem("com.peldevia.makiplus",
                        getString(R.string.thanks_one)),
                new ProductItem("com.peldevia.makiplus.mdonation",
                        getString(R.string.thanks_two)),
                new ProductItem("com.peldevia.makiplus.hdonation",
                        getString(R.string.thanks_three)),
                new ProductItem("com.peldevia.makiplus.awesome",
                        getString(R.string.thanks_four))};
        // The activity is both the context and the IBillingHandler, so billing callbacks such as
        // onBillingInitialized and onBillingError arrive on this object. Until then, buyEnabled
        // stays false.
        billingProcessor = new BillingProcessor(this,  getString(R.string.play_billing_license_key), this);
        billingProcessor.initialize();
        ((AppCompatSeekBar) this.getCachedView(R.id.seek)).setOnSeekBarChangeListener(this);
        // The header is found directly rather than through the cache. It is attached to the items
        // list only after that list has its layout manager.
        View view = this.findViewById(R.id.header);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.header)");
        header = (RecyclerViewHeader)view;
        ((RecyclerView) this.getCachedView(R.id.items)).setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView itemsView = (RecyclerView) this.getCachedView(R.id.items);
        Intrinsics.checkNotNullExpressionValue(itemsView, "items");
        itemsView.setLayoutManager((RecyclerView.LayoutManager)manager);
        header.attachTo((RecyclerView) this.getCachedView(R.id.items));
        // Four feature rows, each with a title, a summary, an icon and an accent colour resolved
        // from resources at this point.
        FeatureItem[] array = new FeatureItem[]{
                new FeatureItem(R.string.remove_sponsored_plus, R.string.plus_ads, R.drawable.ic_remove_ads, ContextCompat.getColor(this, R.color.md_pink_400)),
                new FeatureItem(R.string.privacy_plus, R.string.privacy_plus_summary, R.drawable.lock, ContextCompat.getColor(this, R.color.md_amber_500)),
                new FeatureItem(R.string.auto_night_plus, R.string.plus_dark, R.drawable.ic_night_theme, ContextCompat.getColor(this, R.color.md_green_500)),
                new FeatureItem(R.string.support_developer, R.string.support_developer_summary, R.drawable.coffee , ContextCompat.getColor(this, R.color.md_blue_700))
        };
        FeatureItem[] array1 = array;
        ArrayList features;
        // Copies the array into a mutable ArrayList for the adapter; with the four entries above,
        // the Arrays.asList branch is the one taken.
        if (array1.length == 0) {
            features = new ArrayList<>();
        } else {
            features = new ArrayList<>(Arrays.asList(array1));
        }
        FeatureAdapter adapter = new FeatureAdapter(features, this);
        RecyclerView itemsList = (RecyclerView) this.getCachedView(R.id.items);
        Intrinsics.checkNotNullExpressionValue(itemsList, "items");
        itemsList.setAdapter((RecyclerView.Adapter)adapter);
        ((ImageView) this.findViewById(R.id.closeButton)).setOnClickListener(new PlusClickListener(0, this) );
        // In dark mode the buy card turns red and its two labels turn white; otherwise the colours
        // from the layout stay.
        if (WebThemeInjector.isDarkMode(this)) {
            ((CardView) this.getCachedView(R.id.buy)).setCardBackgroundColor(ContextCompat.getColor(this, R.color.md_red_500));
            ((TextView) this.getCachedView(R.id.titleLabel)).setTextColor(ContextCompat.getColor(this, R.color.white));
            ((TextView) this.getCachedView(R.id.descriptionLabel)).setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        ((CardView) this.getCachedView(R.id.buy)).setOnClickListener(new PlusClickListener(1, this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingProcessor processor = this.billingProcessor;
        if (processor != null) {
            // Unbinds from the billing service; unbind failures are logged by the library and not
            // rethrown, so onDestroy always finishes.
            processor.release();
        }
    }

    /**
     * Formats the price text of the product's details into upgrade_button. Without listing
     * details (the store gave none) the label leaves the price out.
     */
    public final String buildUpgradeLabel(String productId) {
        SkuDetails details = billingProcessor.getPurchaseListingDetails(productId);
        if (details == null) {
            return this.getString(R.string.plus_buy);
        }
        // The price text is the single format argument of upgrade_button; for example, a priceText
        // of "1,99 €" is placed wherever that string's placeholder sits.
        Object[] args = new Object[]{details.priceText};
        String label = this.getString(R.string.upgrade_button, args);
        Intrinsics.checkNotNullExpressionValue(label, "getString(R.string.upgra\u2026ails(plusItem).priceText)");
        return label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A null seekBar is rejected by Intrinsics.checkNotNullParameter before anything changes,
        // and the throw null after it is never reached.
        if (seekBar == null) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            throw null;
        } else {
            // Snaps the progress to the nearest step.
            double value = progress / stepSize;
            if (Double.isNaN(value)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            int step = (value > Integer.MAX_VALUE ? Integer.MAX_VALUE
                    : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value)) * stepSize;
            seekBar.setProgress(step);
            TextView view;
            int titleRes;
            // Each case from 0 to 3 selects products[step], relabels the buy button from that
            // product's listing and picks the matching thanks title. Any other step returns early
            // and leaves the selection and both labels unchanged.
            switch (step) {
                case 0:
                    selectedProductId = products[0].productId;
                    ((TextView) this.getCachedView(R.id.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[0].productId));
                    view = (AppCompatTextView) this.getCachedView(R.id.priceTitle);
                    Intrinsics.checkNotNullExpressionValue(view, "priceTitle");
                    titleRes = R.string.thanks_one;
                    break;
                case 1:
                    selectedProductId = products[1].productId;
                    ((TextView) this.getCachedView(R.id.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[1].productId));
                    view = (AppCompatTextView) this.getCachedView(R.id.priceTitle);
                    Intrinsics.checkNotNullExpressionValue(view, "priceTitle");
                    titleRes = R.string.thanks_two;
                    break;
                case 2:
                    selectedProductId = products[2].productId;
                    ((TextView) this.getCachedView(R.id.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[2].productId));
                    view = (AppCompatTextView) this.getCachedView(R.id.priceTitle);
                    Intrinsics.checkNotNullExpressionValue(view, "priceTitle");
                    titleRes = R.string.thanks_three;
                    break;
                case 3:
                    selectedProductId = products[3].productId;
                    ((TextView) this.getCachedView(R.id.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[3].productId));
                    view = (AppCompatTextView) this.getCachedView(R.id.priceTitle);
                    Intrinsics.checkNotNullExpressionValue(view, "priceTitle");
                    titleRes = R.string.thanks_four;
                    break;
                default:
                    return;
            }

            // The shared tail sets the title chosen by the case on the price title view.
            view.setText((CharSequence)this.getString(titleRes));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and stop need no work; they only reject a null seekBar.
        if (seekBar == null) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            throw null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == null) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            throw null;
        }
    }

    @Override
    public void onBillingInitialized() {
        // Set first, so the purchase listener installed below finds it true.
        buyEnabled = true;
        TextView view = (TextView) this.getCachedView(R.id.buttonText);
        Intrinsics.checkNotNullExpressionValue(view, "buttonText");
        // Labels the button for the current selection, which is products[0] if the seek bar has
        // not moved yet.
        view.setText(buildUpgradeLabel(selectedProductId));
        SeekBar seekBar = (AppCompatSeekBar) this.getCachedView(R.id.seek);
        Intrinsics.checkNotNullExpressionValue(seekBar, "seek");
        // The seek bar and price title become visible only here, once listing prices can be read.
        seekBar.setVisibility(View.VISIBLE);
        TextView textView = (AppCompatTextView) this.getCachedView(R.id.priceTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "priceTitle");
        textView.setVisibility(View.VISIBLE);
        ((CardView) this.getCachedView(R.id.buy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // This listener replaces the PlusClickListener set in onCreate, so after
                // initialization the card starts a purchase instead of opening the store page.
                PlusActivity activity = PlusActivity.this;
                if (activity.buyEnabled) {
                    BillingProcessor processor = activity.billingProcessor;
                    // The selection is read at click time, so the latest handled seek position
                    // decides what is bought.
                    String productId = activity.selectedProductId;
                    // Starts the in-app purchase flow for the selected product. The result comes
                    // back through onActivityResult, which offers it to the processor first.
                    if (processor.isInitialized() && !TextUtils.isEmpty(productId)) {
                        processor.purchase(activity, productId);
                    }
                }

            }
        });
    }

    /**
     * Shows a thank-you dialog whose OK button closes the screen. It also writes "maki_plus"
     * false, which unlocks the Plus features; only this purchase callback does so.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // A null productId is rejected before any dialog is built.
        if (productId == null) {
            Intrinsics.checkNotNullParameter(productId, "productId");
            throw null;
        } else {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setIcon(R.drawable.no_ads);
            builder.setTitle(R.string.thanks_support);
            builder.setMessage(R.string.thanks_more);
            // OK closes the whole screen through finish(), not only the dialog.
            builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    finish();
                }
            });
            builder.show();
            // The preference is written after the dialog is shown. A null preferences object stops
            // through Intrinsics.throwNpe without writing.
            SharedPreferences sp = this.getPreferences();
            if (sp == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // SharedPreferences.apply() updates the in-memory value at once and writes it to
                // disk in the background, so other screens can read the new flag right away.
                sp.edit().putBoolean("maki_plus", false).apply();
            }
        }
    }

    /**
     * Restored purchase history is not acted on here.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error, whatever its errorCode, shows the same short error toast, and the
        // screen stays open.
        Toasty.error(this, getString(R.string.unable_purchase), android.widget.Toast.LENGTH_SHORT, true).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingProcessor processor = this.billingProcessor;
        if (processor == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The processor gets the result first; only results it does not handle reach the
            // superclass.
            if (!processor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            // On every resume, the current configuration is passed with scale 1.0 to
            // AppUtils.setFontScale, so the call runs again each time the screen comes back.
            Resources resources = this.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "resources");
            Configuration configuration = resources.getConfiguration();
            Intrinsics.checkNotNullExpressionValue(configuration, "resources.configuration");
            AppUtils.setFontScale(configuration, 1.0F, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Intrinsics.checkNotNullParameter(item, "item");
            throw null;
        } else {
            // This fixed menu id goes back through onBackPressed and consumes the event; any other
            // item is left to the superclass.
            if (item.getItemId() == 16908332) {
                super.onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }
}
