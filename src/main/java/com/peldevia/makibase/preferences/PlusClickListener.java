/*
 * Handles clicks on PlusActivity's close button and buy card. Action 0 finishes the activity,
 * action 1 opens the app's store page through a VIEW intent while buyEnabled is false, and any
 * other action code throws.
 */
package com.peldevia.makibase.preferences;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PlusClickListener implements View.OnClickListener {

    public final int action;
    /**
     * Typed as Object and cast on each click, so an owner that is not a PlusActivity fails with
     * ClassCastException.
     */
    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch(this.action) {
            case 0:
                ((PlusActivity)this.owner).finish();
                break;
            case 1:
                if (!((PlusActivity)this.owner).buyEnabled) {
                    ((PlusActivity)this.owner).startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.peldevia.maki")));
                }
                break;
            default:
                throw null;
        }

    }

    public PlusClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
