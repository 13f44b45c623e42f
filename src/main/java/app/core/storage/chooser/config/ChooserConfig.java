package app.core.storage.chooser.config;

import android.app.FragmentManager;

import java.util.ArrayList;

/**
 * Settings of the storage chooser ({@link app.core.storage.chooser.FileChooser}). Set the
 * fields, then hand the config to the chooser. The chooser reads type/actionSave, showMemoryBar,
 * memoryBarHeight, allowAddFolder, showHidden, skipOverview, showInternalOnly and scheme; every
 * caller sets the others to what the chooser does anyway, so they are not read.
 */
public class ChooserConfig {
    /** Manager of the activity that shows the chooser. */
    public FragmentManager fragmentManager;
    /** Whether the chooser picks a place to save into (a folder) rather than something to open. */
    public boolean actionSave;
    /** Whether the storage use bar is shown. */
    public boolean showMemoryBar;
    /** Whether the user may type a path instead of browsing to it. */
    public boolean allowCustomPath;
    /** Whether the user may create a folder in the current one. */
    public boolean allowAddFolder;
    /** Whether files and folders whose names start with a dot are listed. */
    public boolean showHidden;
    /** Whether the storage overview is skipped, starting in the internal storage at once. */
    public boolean skipOverview;
    /** Whether the free space text under the storage bar is hidden. */
    public boolean hideFreeSpaceLabel;
    /** Whether the chooser opens where it was last left. */
    public boolean resumeSession;
    /** Whether several entries may be chosen (the chosen paths then come one per call). */
    public boolean multipleSelection;
    /** Folder to open first; null for the storage root. */
    public String predefinedPath;
    /** File name endings (e.g. ".zip") that files must have to be listed; null lists all. */
    public ArrayList<String> customFilter;
    /** Height of the storage bar, in dp. */
    public float memoryBarHeight;
    /** Whether only the internal (primary) storage is offered. */
    public boolean showInternalOnly;
    /** Whether a custom theme is applied (not read: {@link #scheme} colours the chooser whenever set). */
    public boolean applyCustomTheme;
    /** What is chosen: "file" or "dir". */
    public String type;
    /** Colours of the chooser: background, text, bar; null for the plain dialog colours. */
    public int[] scheme;
}
