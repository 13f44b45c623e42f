/*
 * Runs the program as a device launch would, inside Robolectric with native graphics. It applies
 * preferences from a system property, creates each content provider the manifest lists, and then
 * follows the launcher intent from screen to screen. Each screen's class name, title and visible
 * texts go to standard output, and the last screen is drawn into a PNG file.
 */
package com.peldevia.maki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program in its host, Robolectric: sends the launcher intent of the manifest as a
 * device's launcher would, lets the program route and prints each screen it reaches. Not a test;
 * the README gives the command. Preferences for the run: -Dprefs='key=value;key=value'
 * (true/false are stored as booleans, the rest as strings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // With no property the split yields one empty string, which the length check skips. Each
        // pair is split at its first '=' only, so a value may itself contain '='; a pair without
        // '=' is ignored.
        for (String pair : System.getProperty("prefs", "").split(";")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            // Only the exact lower-case words become booleans: "True" or "1" is stored as a
            // string.
            if (kv[1].equals("true") || kv[1].equals("false")) editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
            else editor.putString(kv[0], kv[1]);
        }
        // commit writes synchronously, so the values are in place before the first screen reads
        // them.
        editor.commit();

        // As a device does at the program's start, the manifest's content providers come up first
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider is created with its manifest ProviderInfo, which carries its
            // authority; Class.forName throws if a listed provider class is absent.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        // At most 8 screens are followed, which bounds a chain of screens that keep starting one
        // another; the walk also ends when a screen starts nothing.
        for (int i = 0; i < 8 && intent != null; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // One second of main-looper time lets delayed routing posts run before the started
            // intent is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            print(screen);
            intent = shadowOf(screen).getNextStartedActivity();
            // An implicit intent is resolved through the package manager to a component, so that
            // the next pass can load its class by name.
            if (intent != null && intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(context.getPackageManager()));
            }
        }
        if (screen != null) {
            View root = screen.getWindow().getDecorView().getRootView();
            // A view never laid out has a width or height of 0, which createBitmap rejects, so
            // each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot of the last screen: target/screen.png");
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName() + "  title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView(), "   ");
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view skips its whole subtree, so only what a user could see is printed;
        // every text gets the same indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
