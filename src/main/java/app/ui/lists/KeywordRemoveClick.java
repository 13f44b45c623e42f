/*
 * OK-button action for the keyword removal dialog: deletes the holder's keyword from the enclosing
 * KeywordAdapter's list, rebinds all rows and shows an info toast.
 */
package app.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

public final class KeywordRemoveClick implements View.OnClickListener {
    public final KeywordAdapter.KeywordViewHolder adapterHolder;

    public KeywordRemoveClick(KeywordAdapter.KeywordViewHolder keywordViewHolder) {
        this.adapterHolder = keywordViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Removal goes by String equality, so with duplicate keywords the first matching entry is
        // the one removed.
        this.adapterHolder.adapter.keywords.remove(this.adapterHolder.keyword);
        this.adapterHolder.adapter.selfAdapter.notifyDataSetChanged();
        Context context = this.adapterHolder.adapter.context;
        Intrinsics.checkNotNullParameter(context, "context");
        es.dmoral.toasty.Toasty.info(context, context.getString(R.string.removed), Toast.LENGTH_LONG, false).show();
    }
}
