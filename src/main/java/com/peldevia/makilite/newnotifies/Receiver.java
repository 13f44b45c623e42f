/*
 * Reacts to any broadcast it receives by creating a Scheduler for the given context and calling
 * schedule, ignoring the intent's contents.
 */
package com.peldevia.makilite.newnotifies;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        Scheduler scheduler = new Scheduler(context);
        scheduler.schedule();
    }
}
