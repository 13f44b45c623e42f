package app.ui.lists;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.peldevia.maki.R;

import m.n.c.h_2;

public final class HistoryRemoveClick implements View.OnClickListener {
    public final PinsAdapter.PinViewHolder adapterHolder;

    public HistoryRemoveClick(PinsAdapter.PinViewHolder pinViewHolder) {
        this.adapterHolder = pinViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Removes the first pin equal to the bound item. The list is updated and refreshed before
        // the confirmation is shown.
        this.adapterHolder.adapter.pins.remove(this.adapterHolder.item);
        this.adapterHolder.adapter.selfAdapter.notifyDataSetChanged();
        Context context = this.adapterHolder.adapter.context;
        h_2.e(context, "context");
        Typeface typeface = i.a.a.a_2.a;
        i.a.a.a_2.a(context, context.getString(R.string.removed), h.b.d.a.a_2.b(context, R.drawable.ic_check_white_24dp), h.g.c.a_2.b(context, R.color.successColor), h.g.c.a_2.b(context, R.color.defaultTextColor), 1, false, true).show();
    }
}
