/*
 * Shows the blocked screen for a time window given in the starting intent, over a background taken
 * from a saved Base64 preference or else a remote image. Three buttons share BlockedClickListener
 * and are told apart by its which code. Code 1 may start the PIN screen for a result, and
 * onActivityResult then opens settings on success. onCreate needs sharedPreferences, appHelper,
 * both time extras and a social network, and throws NullPointerException when any of them is
 * missing.
 */
package com.peldevia.makilite.activities;

import com.app.core.ViewIds;
import com.app.core.base.BaseActivity;
import com.app.core.helpers.AppHelper;
import com.app.core.models.SocialNetwork;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.peldevia.maki.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class BlockedActivity extends BaseActivity {

    public HashMap views;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the PIN screen started by BlockedClickListener case 1 leads
        // on to settings.
        if (requestCode == pinRequestCode && resultCode == RESULT_OK) {
            BlockedActivity mContext = BlockedActivity.this;
            Intent intent = new Intent(mContext, SettingsHomeActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required; a missing one throws further down, after the background has
        // already been set.
        String startTime = getIntent().getStringExtra("startTime");
        String endTime = getIntent().getStringExtra("endTime");
        SharedPreferences sharedPreferences = this.sharedPreferences;
        if (sharedPreferences != null) {
            String imagestring = sharedPreferences.getString("imagePreference", "");
            boolean isEmpty;
            // A null or empty preference string counts as no saved image.
            if (imagestring != null) {
                isEmpty = imagestring.length() == 0;
            } else {
                isEmpty = true;
            }
            // The saved string is Base64-decoded with default flags and then decoded as a bitmap.
            // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image
            // give a null bitmap.
            if (!isEmpty) {
                ((KenBurnsView) findCachedViewById(ViewIds.ken_burns_view)).setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(imagestring, 0), 0, Base64.decode(imagestring, 0).length));
            } else {
                // With no saved image, the remote picture loads with Picasso's default memory
                // caching and the bundled drawable as placeholder and error image.
                Picasso picasso = Picasso.get();
                RequestCreator imageRequest = picasso.load("https://habrastorage.org/webt/jg/uz/z4/jguzz4vkr1v-l8mjtfuhpbyaiia.jpeg");
                imageRequest.placeholder(R.drawable.hortensiaback);
                imageRequest.error(R.drawable.hortensiaback);
                imageRequest.into(((KenBurnsView) findCachedViewById(ViewIds.ken_burns_view)), null);
            }
            // Sets window flag bit 512, using the same value as the mask so no other flag changes.
            getWindow().setFlags(512, 512);
            if (startTime == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Each time must have at least four characters or substring throws; for example,
            // "0730" and "1800" fill blocked_description as "07:30" and "18:00".
            if (endTime == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Times arrive as "HHmm" and are shown as "HH:mm"
            String descriptionText = getString(R.string.blocked_description, new Object[]{startTime.substring(0, 2) + ":" + startTime.substring(2, 4), endTime.substring(0, 2) + ":" + endTime.substring(2, 4)});
            Intrinsics.checkExpressionValueIsNotNull(descriptionText, "getString(R.string.block\u2026tion, startTime, endTime)");
            TextView textView = (TextView) findCachedViewById(ViewIds.descriptionText);
            Intrinsics.checkExpressionValueIsNotNull(textView, "descriptionText");
            textView.setText(descriptionText);
            ((RelativeLayout) findCachedViewById(ViewIds.facebook_about)).setOnClickListener(new BlockedClickListener(0, this));
            ((ImageView) findCachedViewById(ViewIds.email_about)).setOnClickListener(new BlockedClickListener(1, this));
            ((ImageView) findCachedViewById(ViewIds.more_about)).setOnClickListener(new BlockedClickListener(2, this));
            // The social icon and its content description come from appHelper's current social
            // network. The return skips the trailing throws, which run only when appHelper, the
            // network or sharedPreferences is null.
            AppHelper appHelper = this.appHelper;
            if (appHelper != null) {
                SocialNetwork socialNetwork = appHelper.getSocialNetwork();
                ImageView imageView = (ImageView) findCachedViewById(ViewIds.icon_social);
                Intrinsics.checkExpressionValueIsNotNull(imageView, "icon_social");
                if (socialNetwork != null) {
                    imageView.setContentDescription(socialNetwork.contentDescription);
                    ((ImageView) findCachedViewById(ViewIds.icon_social)).setImageResource(socialNetwork.iconResId);
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blocked;
    }

    /**
     * Memoises view lookups by id; ids that are not found are searched again on each call, because
     * their null entry reads as a miss.
     */
    public View findCachedViewById(int i) {
        if (this.views == null) {
            this.views = new HashMap();
        }
        View view = (View) this.views.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.views.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
