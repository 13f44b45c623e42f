/*
 * Handles the OK button of the label dialog opened by ExpressBlockDialogAction. It shows a success
 * toast and appends a BlockedHours entry to the owner activity's IntervalAdapter, then refreshes
 * the list and hides the keyboard. The entry holds the typed label, or the string resource
 * blocked_hour when the text is blank, plus the already formatted start and end times. The adapter
 * must already exist when the dialog is confirmed, or checkNotNull throws.
 */
package app.blocker;

import app.common.AppUtils;
import app.dialog.TextInputDialog;
import app.ui.lists.IntervalAdapter;
import app.model.BlockedHours;

import android.content.Context;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

public final class BlockTimeCallback implements TextInputDialog.OnTextEnteredListener {
    /**
     * Gives access to the activity whose context, adapter and keyboard are used.
     */
    public final ExpressBlockDialogAction owner;
    /**
     * Start and end are display strings already produced by ExpressBlockerActivity.formatTime, not
     * Calendar values.
     */
    public final String startTime;
    public final String endTime;

    @Override
    public final void onTextEntered(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        Context context = owner.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(R.string.done);
        es.dmoral.toasty.Toasty.custom(context, string, androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_check_white_24dp), androidx.core.content.ContextCompat.getColor(context, R.color.successColor), androidx.core.content.ContextCompat.getColor(context, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
        // trim the entered text to see whether anything other than whitespace is left
        int length = text.length() - 1;
        int start = 0;
        boolean foundStart = false;
        while (start <= length) {
            // Reads from the front until the first non-blank character is found, then reads from
            // the back.
            char charAt = text.charAt(!foundStart ? start : length);
            // The comparison reduces to charAt <= ' ', so control characters count as blank along
            // with space. For example, "  Work " ends with start=2 and length=5, which gives
            // "Work".
            boolean isSpace = (charAt < ' ' ? -1 : charAt == ' ' ? 0 : 1) <= 0;
            if (!foundStart) {
                if (!isSpace) {
                    foundStart = true;
                } else {
                    start++;
                }
            } else if (!isSpace) {
                break;
            } else {
                length--;
            }
        }
        // All-blank input such as "   " pushes start past length, so subSequence(3, 3) is empty
        // and hasText is false.
        boolean hasText = text.subSequence(start, length + 1).toString().length() > 0;
        RecyclerView.Adapter<?> adapter;
        if (hasText) {
            IntervalAdapter intervalAdapter = owner.activity.adapter;
            Intrinsics.checkNotNull(intervalAdapter);
            String startTime = this.startTime;
            String end = endTime;
            // The untrimmed text is stored, so surrounding spaces stay in the label.
            BlockedHours blockedHours = new BlockedHours(text, startTime, end);
            intervalAdapter.intervals.add(blockedHours);
            adapter = intervalAdapter;
        } else {
            IntervalAdapter intervalAdapter = owner.activity.adapter;
            Intrinsics.checkNotNull(intervalAdapter);
            // A blank entry still creates an interval, under the default blocked_hour label.
            String blockedHour = owner.activity.getString(R.string.blocked_hour);
            Intrinsics.checkNotNullExpressionValue(blockedHour, "getString(R.string.blocked_hour)");
            String startTime = this.startTime;
            String end = endTime;
            BlockedHours blockedHours = new BlockedHours(blockedHour, startTime, end);
            intervalAdapter.intervals.add(blockedHours);
            adapter = intervalAdapter;
        }
        // Redraws the whole list, because the new item was appended to the backing list directly.
        adapter.notifyDataSetChanged();
        AppUtils.hideKeyboard(owner.activity);
    }

    public BlockTimeCallback(final ExpressBlockDialogAction activity, final String startTime, final String endTime) {
        this.owner = activity;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
