/*
 * Watches for the system broadcast that closes system dialogs and collapses the current bubble
 * when one arrives. The constructor only builds the IntentFilter, and CloseReceiver does the work.
 * The receiver reads holder each time it receives, so the holder can be set or replaced after
 * construction, and a null holder makes the broadcast a no-op.
 */
package app.heads.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.heads.view.ServiceHolder;

import java.util.Objects;

public class SystemDialogWatcher {
    public ServiceHolder holder;
    public Context context;
    public CloseReceiver receiver;
    public IntentFilter filter;

    public SystemDialogWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String ACTION_CLOSE = Intent.ACTION_CLOSE_SYSTEM_DIALOGS;
            // Broadcasts without a "reason" extra are ignored, as are intents with any other
            // action.
            if (Objects.equals(intent.getAction(), ACTION_CLOSE) && intent.getStringExtra("reason") != null) {
                // Copying holder to a local makes the null check and the collapse call see the
                // same holder.
                ServiceHolder current = SystemDialogWatcher.this.holder;
                if (current != null) {
                    current.target.controller.collapse();
                }
            }
        }
    }

}
