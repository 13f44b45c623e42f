/*
 * OK-button handler for the interval removal dialog: deletes the holder's bound interval from the
 * enclosing IntervalAdapter, redraws all rows and shows an info toast.
 */
package app.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

public final class IntervalRemoveClick implements View.OnClickListener {
    public final IntervalAdapter.IntervalViewHolder adapterHolder;

    public IntervalRemoveClick(IntervalAdapter.IntervalViewHolder intervalViewHolder) {
        this.adapterHolder = intervalViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Uses the interval stored when the holder was last bound, reached through the holder's
        // reference to its adapter.
        this.adapterHolder.adapter.intervals.remove(this.adapterHolder.interval);
        this.adapterHolder.adapter.selfAdapter.notifyDataSetChanged();
        Context context = this.adapterHolder.adapter.context;
        Intrinsics.checkNotNullParameter(context, "context");
        es.dmoral.toasty.Toasty.info(context, context.getString(R.string.removed), Toast.LENGTH_LONG, false).show();
    }
}
