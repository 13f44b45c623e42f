/*
 * Lists BlockedHours intervals, and each row shows the name and a from-to text built from
 * four-digit start and end strings. A tap opens a confirmation dialog whose OK button runs
 * IntervalRemoveClick on the holder; a long press removes the interval at once. Both paths delete
 * from the shared intervals list, refresh every row through selfAdapter and show an info toast.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import java.util.ArrayList;

import app.social.core.dialogs.DialogBuilder;
import app.model.BlockedHours;
import kotlin.jvm.internal.Intrinsics;

public class IntervalAdapter extends RecyclerView.Adapter<IntervalAdapter.IntervalViewHolder> {

    /**
     * Held by reference, so removals made from a row also change the caller's list; getItems hands
     * out a copy instead.
     */
    public ArrayList<BlockedHours> intervals;

    public LayoutInflater inflater;
    /**
     * Always this adapter; kept as a field so holders and IntervalRemoveClick can call
     * notifyDataSetChanged on it.
     */
    public IntervalAdapter selfAdapter;

    public Context context;

    public IntervalAdapter(Context context, ArrayList<BlockedHours> intervals) {
        this.context = context;
        this.intervals = intervals;
        inflater = LayoutInflater.from(context);
        selfAdapter = this;
    }

    @Override
    public IntervalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.hours_layout, parent, false);
        return new IntervalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IntervalViewHolder holder, final int position) {
        IntervalViewHolder itemHolder = holder;
        final BlockedHours interval = this.intervals.get(position);
        itemHolder.interval = interval;
        itemHolder.nameView.setText(interval.name);
        // start and end need at least four characters, or substring throws
        // StringIndexOutOfBoundsException. Example: "0930" becomes "09:30" and "1745" becomes
        // "17:45".
        String startHour = interval.start.substring(0, 2) + ":" + interval.start.substring(2, 4);
        String endHour = interval.end.substring(0, 2) + ":" + interval.end.substring(2, 4);
        // The two HH:MM values are passed as format arguments to the interval_from_to string
        // resource.
        itemHolder.intervalView.setText(itemHolder.adapter.context.getString(R.string.interval_from_to, startHour, endHour));
        itemHolder.bookmarkHolder.setOnClickListener(itemHolder);
        itemHolder.bookmarkHolder.setOnLongClickListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        return this.intervals.size();
    }

    public class IntervalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // Enclosing adapter, used by the confirm-removal callback
        final IntervalAdapter adapter = IntervalAdapter.this;
        public TextView nameView;
        public RelativeLayout bookmarkHolder;
        public TextView intervalView;
        public BlockedHours interval;

        @Override
        public void onClick(View v) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle(context.getResources().getString(R.string.remove_interval));
            builder.setMessage(context.getResources().getString(R.string.remove_interval_summary));
            // Removal happens only when OK is pressed; Cancel has no listener and just closes the
            // dialog.
            builder.setPositiveButton(R.string.ok, new IntervalRemoveClick(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        @Override
        public boolean onLongClick(View v) {
            // Removes the interval object bound to this row rather than an index, then redraws
            // every row.
            intervals.remove(interval);
            selfAdapter.notifyDataSetChanged();
            Context context = IntervalAdapter.this.context;
            Intrinsics.checkNotNullParameter(context, "context");
            es.dmoral.toasty.Toasty.info(context, context.getString(R.string.removed), Toast.LENGTH_LONG, false).show();
            // Returning true consumes the long press, so onClick and its dialog do not also run.
            return true;
        }

        public IntervalViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            bookmarkHolder = v.findViewById(R.id.bookmarkHolder);
            intervalView = v.findViewById(R.id.interval);
        }
    }

    /**
     * Returns a new list with the same elements, so adding to or removing from the result leaves
     * the adapter's rows untouched.
     */
    public ArrayList<BlockedHours> getItems() {
        return new ArrayList<>(this.intervals);
    }
}
