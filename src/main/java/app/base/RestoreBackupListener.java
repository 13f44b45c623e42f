package app.base;

import app.filepicker.PathCallback;
import kotlin.concurrent.ThreadsKt;
import com.peldevia.makibase.activities.BackupActivity;

import java.util.Objects;

/**
 * File-picker callback that starts a settings restore from the chosen path.
 */
public final class RestoreBackupListener implements PathCallback {
    public final BackupActivity activity;

    @Override // app.filepicker.PathCallback
    public final void onPathChosen(String path) {
        BackupActivity backupActivity = this.activity;
        Objects.requireNonNull(backupActivity);
        // The restore runs on a new thread. The path is checked for a .txt suffix only
        // inside the task.
        ThreadsKt.thread(true, false, null, null, -1, new RestoreSettingsTask(backupActivity, path));
    }

    public RestoreBackupListener(BackupActivity backupActivity) {
        this.activity = backupActivity;
    }
}
