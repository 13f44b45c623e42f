/*
 * Click handler that removes the holder's current item from its PinsAdapter's pins, redraws the
 * whole list and shows a long success toast with a check icon in the success colour.
 */
package app.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryRemoveClick implements View.OnClickListener {
    public final PinsAdapter.PinViewHolder adapterHolder;

    public HistoryRemoveClick(PinsAdapter.PinViewHolder pinViewHolder) {
        this.adapterHolder = pinViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Removal goes by the item object stored on the holder rather than by position, so a row
        // that has moved still removes its own entry.
        this.adapterHolder.adapter.pins.remove(this.adapterHolder.item);
        // notifyDataSetChanged rebinds every visible row, which also refreshes the item and
        // position each remaining holder keeps.
        this.adapterHolder.adapter.selfAdapter.notifyDataSetChanged();
        Context context = this.adapterHolder.adapter.context;
        Intrinsics.checkNotNullParameter(context, "context");
        es.dmoral.toasty.Toasty.custom(context, context.getString(R.string.removed), androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), androidx.core.content.ContextCompat.getColor(context, R.color.successColor), androidx.core.content.ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
    }
}
