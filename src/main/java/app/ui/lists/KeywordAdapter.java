/*
 * Lists plain keyword strings, and each row shows the word plus its first character as an initial.
 * Tapping opens a confirmation dialog whose OK button hands the holder to KeywordRemoveClick;
 * long-pressing removes the keyword straight away. Both removal paths edit the list passed in,
 * call notifyDataSetChanged through selfAdapter and show an info toast.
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
import kotlin.jvm.internal.Intrinsics;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {

    /**
     * The caller's list, not a copy, so removals made here are visible to whoever owns it.
     */
    public ArrayList<String> keywords;

    public LayoutInflater inflater;
    /**
     * Refers to this same adapter, giving holders and KeywordRemoveClick a handle for
     * notifyDataSetChanged.
     */
    public KeywordAdapter selfAdapter;

    public Context context;

    public KeywordAdapter(Context context, ArrayList<String> keywords) {
        this.context = context;
        this.keywords = keywords;
        inflater = LayoutInflater.from(context);
        selfAdapter = this;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.keywords_layout, parent, false);
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder holder, final int position) {
        KeywordViewHolder itemHolder = holder;
        final String keyword = keywords.get(position);
        itemHolder.keyword = keyword;
        itemHolder.nameView.setText(keyword);
        // Example: "news" shows "n". An empty keyword makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        itemHolder.initialView.setText(keyword.substring(0, 1));
        // A tap goes through the confirmation dialog; a long press removes at once.
        itemHolder.bookmarkHolder.setOnClickListener(itemHolder);
        itemHolder.bookmarkHolder.setOnLongClickListener(itemHolder);
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // Enclosing adapter, used by the confirm-removal callback
        final KeywordAdapter adapter = KeywordAdapter.this;
        public TextView nameView;
        public RelativeLayout bookmarkHolder;
        public TextView initialView;
        public String keyword;

        @Override
        public void onClick(View v) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitle(context.getResources().getString(R.string.remove_keyword));
            builder.setMessage(context.getResources().getString(R.string.remove_keyword_summary));
            builder.setPositiveButton(R.string.ok, new KeywordRemoveClick(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        @Override
        public boolean onLongClick(View v) {
            // ArrayList.remove(Object) drops only the first equal string, so if the same keyword
            // appears twice the earliest copy goes, whichever row was pressed.
            keywords.remove(keyword);
            selfAdapter.notifyDataSetChanged();
            Context context = KeywordAdapter.this.context;
            Intrinsics.checkNotNullParameter(context, "context");
            es.dmoral.toasty.Toasty.info(context, context.getString(R.string.removed), Toast.LENGTH_LONG, false).show();
            // Returning true consumes the long press, so onClick and its confirmation dialog do
            // not also run.
            return true;
        }

        public KeywordViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            bookmarkHolder = v.findViewById(R.id.bookmarkHolder);
            initialView = v.findViewById(R.id.thumbnail);
        }
    }
}
