/*
 * Walks the device's storage through a chain of dialogs and hands the chosen path to a shared
 * static listener. show() gathers the storage roots, then either lists them with their free space
 * or opens the first one directly. browse() builds one dialog per folder. Tapping a folder
 * dismisses that dialog and opens a new one for the next level, and tapping a file delivers it. In
 * folder mode a Select button delivers the folder on screen. onSelectListener is shared by every
 * instance and is read only when a path is delivered.
 */
package app.core.storage.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevia.maki.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.storage.chooser.config.ChooserConfig;
import app.filepicker.PathCallback;

/**
 * A storage chooser in a dialog: the user walks the device's storage folder by folder and picks
 * a file (type "file") or a folder (type "dir", or actionSave). The chosen path goes to
 * {@link #onSelectListener}, read at the moment of the choice.
 */
public class FileChooser {

    /** Receives the chosen path; one listener for every chooser, replaced by each caller. */
    public static PathCallback onSelectListener;

    private final Activity activity;
    private final ChooserConfig config;

    public FileChooser(Activity activity, ChooserConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /** Opens the chooser: the storage overview first unless skipped or only one storage is offered. */
    public void show() {
        List<File> roots = storageRoots();
        // roots always starts with the primary storage, so with one root, or when the overview is
        // skipped, browsing opens at that primary storage.
        if (config.skipOverview || roots.size() < 2) {
            browse(roots.get(0));
        } else {
            showOverview(roots);
        }
    }

    /** The primary storage, then (unless showInternalOnly) the roots of removable volumes. */
    private List<File> storageRoots() {
        List<File> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory());
        if (!config.showInternalOnly) {
            // getExternalFilesDirs gives this app's folder on each volume: index 0 is the primary
            // storage, which is already added, and entries are null for volumes that are not
            // available.
            File[] appDirs = activity.getExternalFilesDirs(null);
            for (int i = 1; i < appDirs.length; i++) {
                if (appDirs[i] == null) {
                    continue;
                }
                String path = appDirs[i].getAbsolutePath();
                // Cutting at "/Android/" turns an app folder such as
                // /storage/X/Android/data/app/files into the volume root /storage/X. Without that
                // marker the whole path is kept.
                int cut = path.indexOf("/Android/");
                roots.add(new File(cut > 0 ? path.substring(0, cut) : path));
            }
        }
        return roots;
    }

    private void showOverview(final List<File> roots) {
        String[] labels = new String[roots.size()];
        for (int i = 0; i < labels.length; i++) {
            // Each overview row shows the root path, with its free and total space on a second
            // line.
            labels[i] = roots.get(i).getAbsolutePath() + "\n" + freeSpaceText(roots.get(i));
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes labels, and labels were built in the same order as roots.
                        browse(roots.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean choosesFolder() {
        // actionSave forces folder mode whatever the type is.
        return config.actionSave || "dir".equals(config.type);
    }

    private boolean customColours() {
        // scheme[0] is the background, scheme[1] the row text and scheme[2] the memory bar tint.
        // With fewer than three entries, the default colours stay.
        return config.scheme != null && config.scheme.length >= 3;
    }

    /** Shows the entries of folder: the new-folder row, "..", its folders, then (choosing files) its files. */
    private void browse(final File folder) {
        // labels and targets are parallel: row i shows labels[i] and acts on targets[i]. The
        // new-folder row has a null target, so the click handler tests newFolderRow before
        // touching targets.
        final List<String> labels = new ArrayList<>();
        final List<File> targets = new ArrayList<>();
        // -1 never equals a list position, so with no new-folder row no tap is taken for it.
        final int newFolderRow = config.allowAddFolder ? addRow(labels, targets, activity.getString(R.string.chooser_new_folder)) : -1;
        File parent = folder.getParentFile();
        // At the filesystem root, or under an unreadable parent, no ".." row is offered.
        if (parent != null && parent.canRead()) {
            labels.add("..");
            targets.add(parent);
        }
        // listFiles returns null for an unreadable folder, which leaves only the new-folder and
        // ".." rows.
        File[] children = folder.listFiles();
        if (children != null) {
            // Files sort by path name. Two passes then place all folders before any files.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && listed(child)) {
                    labels.add(child.getName() + "/");
                    targets.add(child);
                }
            }
            if (!choosesFolder()) {
                for (File child : children) {
                    if (child.isFile() && listed(child)) {
                        labels.add(child.getName());
                        targets.add(child);
                    }
                }
            }
        }

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (customColours()) {
            content.setBackgroundColor(config.scheme[0]);
        }
        if (config.showMemoryBar) {
            addMemoryBar(content, folder);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parentView) {
                View row = super.getView(position, convertView, parentView);
                // Rows are recoloured on every getView call because recycled rows pass through
                // here again.
                if (customColours() && row instanceof TextView) {
                    ((TextView) row).setTextColor(config.scheme[1]);
                }
                return row;
            }
        });
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null);
        // Only in folder mode does Select deliver the folder named in the title. In file mode a
        // file row must be tapped.
        if (choosesFolder()) {
            builder.setPositiveButton(R.string.chooser_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(folder);
                }
            });
        }
        // The shown dialog is kept so each tap can dismiss it before the next dialog opens.
        final AlertDialog dialog = builder.show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                if (position == newFolderRow) {
                    dialog.dismiss();
                    askText(R.string.chooser_new_folder, new PathCallback() {
                        @Override
                        public void onPathChosen(String name) {
                            File created = new File(folder, name.trim());
                            created.mkdirs();
                            // The same folder is listed again, so the newly made folder appears
                            // among the rows.
                            browse(folder);
                        }
                    });
                } else if (targets.get(position).isDirectory()) {
                    dialog.dismiss();
                    browse(targets.get(position));
                } else {
                    dialog.dismiss();
                    deliver(targets.get(position));
                }
            }
        });
    }

    private static int addRow(List<String> labels, List<File> targets, String label) {
        labels.add(label);
        targets.add(null);
        // Returns the index of the row just added.
        return labels.size() - 1;
    }

    private boolean listed(File file) {
        return config.showHidden || !file.getName().startsWith(".");
    }

    private void addMemoryBar(LinearLayout content, File folder) {
        StatFs stat = new StatFs(folder.getAbsolutePath());
        long total = stat.getTotalBytes();
        long free = stat.getAvailableBytes();
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // Used percentage: total 64 GB with 16 GB free gives (48 × 100) / 64 = 75. Multiplying
        // before dividing keeps integer precision, and a zero total shows 0 instead of dividing by
        // zero.
        bar.setProgress(total > 0 ? (int) ((total - free) * 100 / total) : 0);
        if (customColours()) {
            bar.setProgressTintList(ColorStateList.valueOf(config.scheme[2]));
        }
        // memoryBarHeight is in dp. Zero or below falls back to 2 dp.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                config.memoryBarHeight > 0 ? config.memoryBarHeight : 2f, activity.getResources().getDisplayMetrics());
        content.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    private String freeSpaceText(File volume) {
        StatFs stat = new StatFs(volume.getAbsolutePath());
        // The format string receives free space and then total space, both in readable units.
        return activity.getString(R.string.chooser_free_space,
                Formatter.formatFileSize(activity, stat.getAvailableBytes()),
                Formatter.formatFileSize(activity, stat.getTotalBytes()));
    }

    /** Asks for one line of text; a non-empty answer goes to answer (re-using the path callback type). */
    private void askText(int titleRes, final PathCallback answer) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // Blank input is ignored. The untrimmed text is passed on, and the
                        // new-folder handler trims it itself.
                        if (text.trim().length() > 0) {
                            answer.onPathChosen(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void deliver(File chosen) {
        // With no listener set, a choice is dropped silently.
        if (onSelectListener != null) {
            onSelectListener.onPathChosen(chosen.getAbsolutePath());
        }
    }
}
