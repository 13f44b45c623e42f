/*
 * Shows the blocked-time screen and routes its buttons. onCreate reads the block window from the
 * "startTime" and "endTime" extras, formats each as HH:mm into the description text, and picks a
 * background: a Base64 image stored in preferences, or a remote image when none is stored. It then
 * gives the three buttons BlockedClickListener instances with indices 0, 1 and 2 and shows the
 * icon of the selected social network. onActivityResult finishes the PIN route that listener index
 * 1 starts. Every view lookup goes through findCachedView, which remembers each view it finds.
 */
package com.peldevia.makibase.activities;

import com.squareup.picasso.Picasso;
import app.common.AppUtils;
import app.base.ThemedActivity;
import app.common.model.SocialNetwork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.peldevia.maki.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class BlockedActivity extends ThemedActivity {
    /**
     * Created on the first findCachedView call and keyed by the boxed view id; it only grows while
     * the activity lives.
     */
    public HashMap viewCache;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pinRequestCode is the request code BlockedClickListener uses for the PIN screen, so a return
        // from that screen with the right PIN opens settings.
        if (requestCode == this.pinRequestCode && resultCode == RESULT_OK) {
            this.startActivity(new Intent(this, SettingsHomeActivity.class));
        }

    }

    @Override
    @SuppressLint({"StringFormatInvalid"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither extra has a default, so a launch without them leaves null here, and the
        // checkNotNull calls further down then throw.
        String startTime = this.getIntent().getStringExtra("startTime");
        String endTime = this.getIntent().getStringExtra("endTime");
        // The empty default means "no stored image", which sends control to the remote load below.
        String imageString = this.getPreferences().getString("imagePreference", "");
        if (imageString == null || imageString.length() == 0) {
            // The marigoldback drawable shows while the image loads and stays if the load fails.
            Picasso.get().load("https://api.app.example/images/background.jpg").placeholder(R.drawable.marigoldback).error(R.drawable.marigoldback).into((KenBurnsView) this.findCachedView(R.id.ken_burns_view), null);
        } else {
            // Base64.decode throws IllegalArgumentException on malformed input.
            byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image it can read, and the
            // check on the next line then throws.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Intrinsics.checkNotNullExpressionValue(decodedByte, "BitmapFactory\n          \u2026yte, 0, decodedByte.size)");
            ((KenBurnsView) this.findCachedView(R.id.ken_burns_view)).setImageBitmap(decodedByte);
        }

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen edges, so the background
        // can extend under the system bars.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Times arrive as "HHmm" strings
        Intrinsics.checkNotNull(startTime);
        // Example: "0930" gives "09" and "30", so startHour becomes "09:30". A string shorter than
        // four characters makes substring throw, and characters after the fourth are ignored.
        String startHours = startTime.substring(0, 2);
        String startMinutes = startTime.substring(2, 4);
        String startHour = startHours + ':' + startMinutes;
        Intrinsics.checkNotNull(endTime);
        String endHours = endTime.substring(0, 2);
        String endMinutes = endTime.substring(2, 4);
        String endHour = endHours + ':' + endMinutes;
        // The two formatted times fill the format arguments of blocked_description, start time
        // first.
        String description = this.getString(R.string.blocked_description, startHour, endHour);
        Intrinsics.checkNotNullExpressionValue(description, "getString(R.string.block\u2026tion, startTime, endTime)");
        TextView descriptionText = (TextView) this.findCachedView(R.id.descriptionText);
        Intrinsics.checkNotNullExpressionValue(descriptionText, "descriptionText");
        descriptionText.setText(description);
        ((RelativeLayout) this.findCachedView(R.id.facebook_about)).setOnClickListener(new BlockedClickListener(0, this));
        ((ImageView) this.findCachedView(R.id.email_about)).setOnClickListener(new BlockedClickListener(1, this));
        ((ImageView) this.findCachedView(R.id.more_about)).setOnClickListener(new BlockedClickListener(2, this));
        // host is set as the icon's content description, so accessibility services read the
        // network's host. iconRes supplies the picture.
        SocialNetwork network = AppUtils.getSelectedSocial(this.getPreferences());
        ImageView socialIcon = (ImageView) this.findCachedView(R.id.icon_social);
        Intrinsics.checkNotNullExpressionValue(socialIcon, "icon_social");
        socialIcon.setContentDescription(network.host);
        ((ImageView) this.findCachedView(R.id.icon_social)).setImageResource(network.iconRes);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_blocked;
    }

    /**
     * Looks a view up with findViewById the first time its id is asked for, then serves it from
     * viewCache. A null result is stored too, but get returns null for it, so a missing id is
     * searched again on every call. Cached entries would go stale if the content view were
     * replaced.
     */
    public View findCachedView(int id) {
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
}
