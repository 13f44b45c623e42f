/*
 * Displays SettingsItem entries as rows with a title and an icon; tapping a row sends the item's
 * action string, its title and its bind-time position to OnSettingSelectedListener. The adapter
 * uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder back to
 * SettingsViewHolder, the only holder type onCreateViewHolder creates.
 */
package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import java.util.List;

import app.social.core.models.SettingsItem;

public class SettingsAdapter extends RecyclerView.Adapter {

    public List<SettingsItem> settings;

    public OnSettingSelectedListener listener;

    public SettingsAdapter(List<SettingsItem> settings, OnSettingSelectedListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder always returns a SettingsViewHolder.
        SettingsViewHolder itemHolder = (SettingsViewHolder) holder;
        final SettingsItem setting = settings.get(position);
        itemHolder.position = position;
        // Storing the whole item lets onClick read action and title without indexing settings
        // again.
        itemHolder.setting = setting;
        itemHolder.mainView.setOnClickListener(itemHolder);
        itemHolder.nameView.setText(setting.title);
        itemHolder.thumbnail.setImageDrawable(setting.icon);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    public class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        public SettingsItem setting;
        public TextView nameView;
        public ImageView thumbnail;
        public final RelativeLayout mainView;

        @Override
        public void onClick(View v) {
            // action is passed on as stored; the listener decides what it means, with the title
            // and position as extra context.
            listener.onSettingSelected(setting.action, setting.title, position);
        }

        public SettingsViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            thumbnail = v.findViewById(R.id.thumbnail);
            mainView = v.findViewById(R.id.mainView);
        }
    }

    public interface OnSettingSelectedListener {
        void onSettingSelected(String action, String title, int position);
    }
}
