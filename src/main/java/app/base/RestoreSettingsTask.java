/*
 * Restores preferences from a text backup in which each usable line is a key, one middle token and
 * a value, separated by single spaces. It is a no-argument Kotlin function object whose work runs
 * in invoke, off the UI thread. A line is applied only if its key appears in a resource array of
 * known keys and its value passes the check for that key. When it finishes it posts an
 * ImportResultRunnable to the UI thread: 0 after the whole file has been read, 1 if the path lacks
 * the .txt suffix or reading throws IOException.
 */
package app.base;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.BackupActivity;

import kotlin.collections.ArraysKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import unnamed.ImportResultRunnable;

public final class RestoreSettingsTask extends Lambda<Unit> implements Function0<Unit> {
    public final BackupActivity activity;
    public final String path;

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        FileInputStream fIn = null;
        // The suffix test is case-sensitive, so a file ending in .TXT is rejected with result 1
        // and never opened.
        boolean comment = StringsKt.endsWith(this.path, ".txt", false);
        try {
            if (!comment) {
                activity.runOnUiThread(new ImportResultRunnable(1, this));
                return Unit.INSTANCE;
            }
            fIn = new FileInputStream(new File(this.path));
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buff = new BufferedReader(isr);
            // The arrays are loaded once before the loop; switches and lists are the allowed keys,
            // and the others are the allowed values for each list key.
            String[] switches = this.activity.getResources().getStringArray(R.array.backup_values_switch);
            String[] lists = this.activity.getResources().getStringArray(R.array.backup_values_lists);
            String[] messenger = this.activity.getResources().getStringArray(R.array.messenger_pref);
            String[] theme = this.activity.getResources().getStringArray(R.array.pref_theme_values);
            String[] launchpage = this.activity.getResources().getStringArray(R.array.launch_pref);
            String[] browser = this.activity.getResources().getStringArray(R.array.browser_pref);
            String[] intervals = this.activity.getResources().getStringArray(R.array.intervalPrefValues);
            String[] autoPower = this.activity.getResources().getStringArray(R.array.pref_auto_power_values);
            String[] savingMode = this.activity.getResources().getStringArray(R.array.power_saving_modes);
            while (true) {
                String line = buff.readLine();
                if (line != null) {
                    // Splitting on a single space without a limit means a line with a doubled
                    // space or an extra word gives more than three parts and is skipped; the
                    // middle part is never read.
                    List<String> list = StringsKt.split(line, new String[]{" "}, false, 0);
                    if (list.size() != 3) {
                        continue;
                    } else {
                        BackupActivity backupActivity = this.activity;
                        String str = list.get(2);
                        Objects.requireNonNull(backupActivity);
                        boolean z = false;
                        // Only the exact lowercase strings true and false count as boolean, so
                        // TRUE goes down the non-boolean path.
                        if (Intrinsics.areEqual("true", str) || Intrinsics.areEqual("false", str)) {
                            z = true;
                        }
                        if (!z) {
                            // A boolean value for a list key ends up in the branch below and is
                            // dropped unless that key is also in switches, so a list setting can
                            // never receive true or false.
                            if (!ArraysKt.contains(lists, list.get(0))) {
                                BackupActivity backupActivity2 = this.activity;
                                String str2 = list.get(2);
                                Objects.requireNonNull(backupActivity2);
                                boolean isNumeric = false;
                                try {
                                    int parseInt = Integer.parseInt(str2);
                                    isNumeric = true;
                                } catch (NumberFormatException unused) {
                                }
                                // font_size is the only key accepted outside the lists array; for
                                // example, font_size = 120 stores the string 120, while 0, 171 or
                                // abc are ignored.
                                if (isNumeric && Intrinsics.areEqual(list.get(0), "font_size")) {
                                    int parseInt2 = Integer.parseInt(list.get(2));
                                    // parseInt accepts a sign, so -5 parses but fails this range
                                    // check and is dropped.
                                    if (1 <= parseInt2 && parseInt2 <= 170) {
                                        this.activity.getPreferences().edit().putString("font_size", list.get(2)).apply();
                                    }
                                }
                            } else if (Intrinsics.areEqual(list.get(0), "messenger_chooser") && ArraysKt.contains(messenger, list.get(2))) {
                                // Each list key is written only when its value is one of that
                                // key's allowed values; a known key with an unknown value, or a
                                // list key not named here, is silently skipped.
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            } else if (Intrinsics.areEqual(list.get(0), "themes_preference") && ArraysKt.contains(theme, list.get(2))) {
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            } else if (Intrinsics.areEqual(list.get(0), "first_social") && ArraysKt.contains(launchpage, list.get(2))) {
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            } else if (Intrinsics.areEqual(list.get(0), "browser_preference") && ArraysKt.contains(browser, list.get(2))) {
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            } else if (Intrinsics.areEqual(list.get(0), "notif_interval") && ArraysKt.contains(intervals, list.get(2))) {
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            } else if (Intrinsics.areEqual(list.get(0), "auto_power_values") && ArraysKt.contains(autoPower, list.get(2))) {
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            } else if (Intrinsics.areEqual(list.get(0), "saving_mode_preference") && ArraysKt.contains(savingMode, list.get(2))) {
                                this.activity.getPreferences().edit().putString(list.get(0), list.get(2)).apply();
                            }
                        } else if (ArraysKt.contains(switches, list.get(0))) {
                            // Each accepted line is written with its own apply, so lines already
                            // applied stay saved if a later read fails.
                            this.activity.getPreferences().edit().putBoolean(list.get(0), Boolean.parseBoolean(list.get(2))).apply();
                        }
                    }
                } else {
                    // End of file; result 0 is posted even when no line was accepted.
                    activity.runOnUiThread(new ImportResultRunnable(0, this));
                    return Unit.INSTANCE;
                }
            }
        } catch (IOException e) {
            // A read error prints the trace and posts result 1 to the UI thread.
            e.printStackTrace();
            activity.runOnUiThread(new ImportResultRunnable(1, this));
        } finally {
            // fIn stays null when the suffix check fails, so only an opened stream is closed, and
            // a close error is only printed.
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return Unit.INSTANCE;
    }

    public RestoreSettingsTask(BackupActivity backupActivity, String str) {
        // Arity 0 matches Function0, because invoke takes no arguments.
        super(0);
        this.activity = backupActivity;
        this.path = str;
    }
}
