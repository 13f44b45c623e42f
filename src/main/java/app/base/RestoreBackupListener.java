package app.base;

import app.filepicker.PathCallback;
import app.util.AppUtils;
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
        int i = BackupActivity.DEFAULT_INT;
        Objects.requireNonNull(backupActivity);
        // The restore runs inside runWithProgress. The path is checked for a .txt suffix only
        // inside the task.
        AppUtils.runWithProgress(false, false, null, null, 0, new RestoreSettingsTask(backupActivity, path), 31);
    }

    public RestoreBackupListener(BackupActivity backupActivity) {
        this.activity = backupActivity;
    }
}
