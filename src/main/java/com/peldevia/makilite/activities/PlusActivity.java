package com.peldevia.makilite.activities;

import a.d.a.a.a.h_2;
import app.main.core.ViewIds;
import app.main.core.adapters.FeatureAdapter;
import app.main.core.base.BaseActivity;
import app.main.core.dialogs.DialogBuilder;
import app.main.core.dialogs.AlertDialogBuilder;
import app.main.core.models.ProductItem;
import app.main.core.models.FeatureItem;
import app.main.core.utils.ToastUtils;
import app.main.core.utils.AppHelper;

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
import com.peldevia.makilite.utils.RecyclerViewHeader;

import h.g.f.a_2;
import h.t.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import m.l.c.i_2;

/** Screen for buying the Plus upgrade and donations. */
public final class PlusActivity extends BaseActivity implements a.d.a.a.a.c.c_2, SeekBar.OnSeekBarChangeListener {

    public HashMap viewCache;

    /**
     * Starts at the id of products[0], so the buy button has a product before the seek bar is
     * moved.
     */
    public String selectedProductId = "com.peldevia.makiplus";

    /**
     * Order matters: index i is the product picked when the seek bar snaps to step i, from 0 to 3.
     */
    public ProductItem[] products;

    /**
     * Stays false until e() runs. While it is false, the buy card opens the store page instead of
     * a purchase.
     */
    public boolean buyEnabled;

    /**
     * Used to snap seek bar progress. With a value of 1, every whole progress value is already a
     * step.
     */
    public final int stepSize = 1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_plus;
    }

    public a.d.a.a.a.c billingProcessor;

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
        products = new ProductItem[]{
                new ProductItem("com.peldevia.makiplus",
                        getString(R.string.thanks_one)),
                new ProductItem("com.peldevia.makiplus.mdonation",
                        getString(R.string.thanks_two)),
                new ProductItem("com.peldevia.makiplus.hdonation",
                        getString(R.string.thanks_three)),
                new ProductItem("com.peldevia.makiplus.awesome",
                        getString(R.string.thanks_four))};
        // Must exist before the seek bar and buy listeners fire, since building the upgrade label
        // and buying both read billingProcessor.
        billingProcessor = new a.d.a.a.a.c(this,  getString(R.string.play_billing_license_key), this);
        billingProcessor.c();
        ((AppCompatSeekBar) this.getCachedView(ViewIds.seek)).setOnSeekBarChangeListener(this);
        View view = this.findViewById(R.id.header);
        i_2.a(view, "findViewById(R.id.header)");
        header = (RecyclerViewHeader)view;
        ((RecyclerView) this.getCachedView(ViewIds.items)).setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(1,false);
        RecyclerView itemsView = (RecyclerView) this.getCachedView(ViewIds.items);
        i_2.a(itemsView, "items");
        itemsView.setLayoutManager((RecyclerView.LayoutManager)manager);
        header.attachTo((RecyclerView) this.getCachedView(ViewIds.items));
        FeatureItem[] array = new FeatureItem[]{
                new FeatureItem(R.string.remove_sponsored_plus, R.string.plus_ads, R.drawable.ic_remove_ads, a_2.a(this, R.color.md_pink_400)),
                new FeatureItem(R.string.privacy_plus, R.string.privacy_plus_summary, R.drawable.lock, a_2.a(this, R.color.md_amber_500)),
                new FeatureItem(R.string.auto_night_plus, R.string.plus_dark, R.drawable.ic_night_theme, a_2.a(this, R.color.md_green_500)),
                new FeatureItem(R.string.support_developer, R.string.support_developer_summary, R.drawable.coffee , a_2.a(this, R.color.md_blue_700))
        };
        FeatureItem[] array1 = array;
        ArrayList features;
        if (array1.length == 0) {
            features = new ArrayList<>();
        } else {
            features = new ArrayList<>(new m.k.a_2<>(array1, true));
        }
        FeatureAdapter adapter = new FeatureAdapter(features, this);
        RecyclerView itemsList = (RecyclerView) this.getCachedView(ViewIds.items);
        i_2.a(itemsList, "items");
        itemsList.setAdapter((RecyclerView.Adapter)adapter);
        ((ImageView) this.findViewById(R.id.closeButton)).setOnClickListener(new PlusClickListener(0, this) );
        if (v.i(this)) {
            ((CardView) this.getCachedView(ViewIds.buy)).setCardBackgroundColor(a_2.a(this, R.color.md_red_500));
            ((TextView) this.getCachedView(ViewIds.titleLabel)).setTextColor(a_2.a(this, R.color.white));
            ((TextView) this.getCachedView(ViewIds.descriptionLabel)).setTextColor(a_2.a(this, R.color.white));
        }

        ((CardView) this.getCachedView(ViewIds.buy)).setOnClickListener(new PlusClickListener(1, this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a.d.a.a.a.c processor = this.billingProcessor;
        if (processor != null) {
            if (processor == null) {
                i_2.a();
                throw null;
            }

            // Unbind failures are logged and not rethrown, so onDestroy always finishes. Field b
            // is cleared only when a connection was held.
            if (processor.d()) {
                ServiceConnection connection = processor.i;
                if (connection != null) {
                    try {
                        processor.a_5.unbindService(connection);
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in release", (Throwable)e);
                    }

                    processor.b = null;
                }

            }
        }
    }

    /**
     * Formats the price text p of the product's details into upgrade_button. If a(productId)
     * returns null, reading p throws NullPointerException.
     */
    public final String buildUpgradeLabel(String productId) {
        Object[] args = new Object[]{billingProcessor.a(productId).p};
        String label = this.getString(R.string.upgrade_button, args);
        i_2.a(label, "getString(R.string.upgra\u2026ails(plusItem).priceText)");
        return label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == null) {
            i_2.a("seekBar");
            throw null;
        } else {
            // Snaps the progress to the nearest step.
            double value = progress / stepSize;
            if (Double.isNaN(value)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            // Values outside the int range clamp to the int limits before being multiplied back by
            // stepSize. For example, progress 2 with stepSize 1 gives value 2.0 and step 2.
            int step = (value > Integer.MAX_VALUE ? Integer.MAX_VALUE
                    : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value)) * stepSize;
            // Writing the snapped value back keeps the thumb on a step.
            seekBar.setProgress(step);
            TextView view;
            int titleRes;
            // Steps 0 to 3 select products[0] to products[3] and refresh the button label and
            // price title. Any other step returns without changing them.
            switch (step) {
                case 0:
                    selectedProductId = products[0].productId;
                    ((TextView) this.getCachedView(ViewIds.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[0].productId));
                    view = (AppCompatTextView) this.getCachedView(ViewIds.priceTitle);
                    i_2.a(view, "priceTitle");
                    titleRes = R.string.thanks_one;
                    break;
                case 1:
                    selectedProductId = products[1].productId;
                    ((TextView) this.getCachedView(ViewIds.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[1].productId));
                    view = (AppCompatTextView) this.getCachedView(ViewIds.priceTitle);
                    i_2.a(view, "priceTitle");
                    titleRes = R.string.thanks_two;
                    break;
                case 2:
                    selectedProductId = products[2].productId;
                    ((TextView) this.getCachedView(ViewIds.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[2].productId));
                    view = (AppCompatTextView) this.getCachedView(ViewIds.priceTitle);
                    i_2.a(view, "priceTitle");
                    titleRes = R.string.thanks_three;
                    break;
                case 3:
                    selectedProductId = products[3].productId;
                    ((TextView) this.getCachedView(ViewIds.buttonText)).setText((CharSequence) this.buildUpgradeLabel(products[3].productId));
                    view = (AppCompatTextView) this.getCachedView(ViewIds.priceTitle);
                    i_2.a(view, "priceTitle");
                    titleRes = R.string.thanks_four;
                    break;
                default:
                    return;
            }

            view.setText((CharSequence)this.getString(titleRes));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == null) {
            i_2.a("seekBar");
            throw null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == null) {
            i_2.a("seekBar");
            throw null;
        }
    }

    /**
     * Enables buying. It sets buyEnabled, shows the label for the current selection, reveals the
     * seek bar and price title, and swaps the buy card's click listener for the purchase flow
     * below.
     */
    @Override
    public void e() {
        buyEnabled = true;
        TextView view = (TextView) this.getCachedView(ViewIds.buttonText);
        i_2.a(view, "buttonText");
        view.setText(buildUpgradeLabel(selectedProductId));
        SeekBar seekBar = (AppCompatSeekBar) this.getCachedView(ViewIds.seek);
        i_2.a(seekBar, "seek");
        seekBar.setVisibility(View.VISIBLE);
        TextView textView = (AppCompatTextView) this.getCachedView(ViewIds.priceTitle);
        i_2.a(textView, "priceTitle");
        textView.setVisibility(View.VISIBLE);
        ((CardView) this.getCachedView(ViewIds.buy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PlusActivity activity = PlusActivity.this;
                // Clicks that arrive before buyEnabled is set do nothing here.
                if (activity.buyEnabled) {
                    a.d.a.a.a.c processor = activity.billingProcessor;
                    String productId = activity.selectedProductId;
                    // Starts the in-app purchase flow for the selected product.
                    if (processor.d() && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty("inapp")) {
                        try {
                            // For product "com.peldevia.makiplus" the payload is
                            // "inapp:com.peldevia.makiplus:" followed by a random UUID, so each
                            // attempt gets a fresh payload.
                            String prefix = "inapp:" + productId;
                            String payload = prefix + ":" + UUID.randomUUID().toString();
                            processor.b(payload);
                            Bundle bundle = processor.b.a(3, processor.c_3, productId, "inapp", payload);
                            if (bundle != null) {
                                // Only response 0 with a BUY_INTENT launches the flow. Response 0
                                // without it reports 103, 7 goes through the cache lookup below,
                                // and any other code reports 101.
                                int responseCode = bundle.getInt("RESPONSE_CODE");
                                if (responseCode == 0) {
                                    PendingIntent buyIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                                    if (buyIntent != null) {
                                        // The result comes back through onActivityResult, which
                                        // offers it to the processor first.
                                        activity.startIntentSenderForResult(buyIntent.getIntentSender(), 32459,
                                                new Intent(), 0, 0, 0);
                                    } else {
                                        processor.a(103, null);
                                    }
                                } else if (responseCode == 7) {
                                    a.d.a.a.a.b productsCache = processor.e;
                                    productsCache.g();
                                    // processor.e() runs only when the id is in neither cache e
                                    // nor cache f. Details are then read from e.
                                    if (!productsCache.b.containsKey(productId)) {
                                        a.d.a.a.a.b subscriptionsCache = processor.f;
                                        subscriptionsCache.g();
                                        if (!subscriptionsCache.b.containsKey(productId)) {
                                            processor.e();
                                        }
                                    }
                                    h_2 details = processor.a(productId, processor.e);
                                    if (!processor.a(details)) {
                                        Log.i("iabv3", "Invalid or tampered merchant id!");
                                        processor.a(104, null);
                                    } else if (processor.g != null) {
                                        // When cache e has no details, the listener gets the ones
                                        // from cache f.
                                        h_2 purchaseDetails = details == null ? processor.a(productId, processor.f) : details;
                                        processor.g.a(productId, purchaseDetails);
                                    }
                                } else {
                                    processor.a(101, null);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("iabv3", "Error in purchase", e);
                            processor.a(110, e);
                        }
                    }
                }

            }
        });
    }

    /**
     * Shows a thank-you dialog whose OK button closes the screen. It also writes "maki_plus"
     * false, the same key IntroActivity sets on first start.
     */
    @Override
    public void a(String productId, h_2 details) {
        if (productId == null) {
            i_2.a("productId");
            throw null;
        } else {
            DialogBuilder builder = new AlertDialogBuilder(this);
            ((AlertDialogBuilder)builder).setIcon(R.drawable.no_ads);
            ((AlertDialogBuilder)builder).setTitle(R.string.thanks_support);
            ((AlertDialogBuilder)builder).setMessage(R.string.thanks_more);
            ((AlertDialogBuilder)builder).setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    finish();
                }
            });
            ((AlertDialogBuilder)builder).show();
            SharedPreferences sp = this.prefs;
            if (sp == null) {
                i_2.a();
                throw null;
            } else {
                sp.edit().putBoolean("maki_plus", false).apply();
            }
        }
    }

    @Override
    public void g() {
    }

    /**
     * Every error code gets the same toast. The code and the throwable are not shown to the user.
     */
    @Override
    public void a(int errorCode, Throwable error) {
        ToastUtils.INSTANCE.showToast(R.string.unable_purchase, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a.d.a.a.a.c processor = this.billingProcessor;
        if (processor == null) {
            i_2.a();
            throw null;
        } else {
            // Results the processor does not handle fall through to the default handling.
            if (!processor.a(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper helper = this.appHelper;
        if (helper == null) {
            i_2.a();
            throw null;
        } else {
            Resources resources = this.getResources();
            i_2.a(resources, "resources");
            Configuration configuration = resources.getConfiguration();
            i_2.a(configuration, "resources.configuration");
            helper.adjustFontScale(configuration, 1.0F);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            i_2.a("item");
            throw null;
        } else {
            // An item with this id acts like the back button and consumes the event. All other
            // items go to the default handling.
            if (item.getItemId() == 16908332) {
                super.onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }
}
