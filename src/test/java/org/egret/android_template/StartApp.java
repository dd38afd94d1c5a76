/*
 * Prints each log line made before the test body, then streams the rest live. It serves the sample
 * folder and builds MainActivity while holding the server's lock, so the label and bar are found
 * before any file arrives. It then polls the main looper for up to 30 seconds and prints the
 * status text and bar level each time they change, until the runtime's root holds two views.
 * Finally it lists every file saved under Constant.PreloadPath and stops the server.
 */
package org.egret.android_template;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cdn.CdnServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The start, not a test: runs the app in its host, Robolectric, as Android runs it, with the CDN
 * stand-in serving stubs/cdn/sample on 127.0.0.1, and prints what the screen shows until the game
 * page opens. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Logs written before this point, such as those from the application's start, are not
        // shown by the stream set below, so they are printed here.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        CdnServer cdn = CdnServer.serve(new File("stubs/cdn/sample"));
        System.out.println("CDN stand-in at " + Constant.CDN_URL);
        MainActivity activity;
        TextView label;
        ImageView bar;
        synchronized (cdn) { // the CDN answers once the update screen's views are in hand
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String pkg = activity.getPackageName();
            // The view ids are looked up by name, so a layout that renames updlable or
            // imageViewBar makes findViewById return null here.
            label = activity.findViewById(activity.getResources().getIdentifier("updlable", "id", pkg));
            bar = activity.findViewById(activity.getResources().getIdentifier("imageViewBar", "id", pkg));
        }
        EgretNativeAndroid runtime = ReflectionHelpers.getField(activity, "nativeAndroid");
        String shown = "";
        long deadline = System.currentTimeMillis() + 30000;
        // The root is null until the runtime is initialized, so the null check has to come before
        // the child count.
        while (runtime.getRootFrameLayout() == null || runtime.getRootFrameLayout().getChildCount() < 2) {
            String screen = "status \"" + label.getText() + "\", bar level " + bar.getDrawable().getLevel();
            // A line is printed only when the screen changes, so many polls in one state give one
            // line.
            if (!screen.equals(shown)) {
                System.out.println("screen: " + screen);
                shown = screen;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the game page did not open");
            }
            // Runs the tasks posted to the main looper; the sleep lets the fetching threads
            // progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("screen: status \"" + label.getText() + "\", bar level " + bar.getDrawable().getLevel());
        // try-with-resources closes the walk's stream. Files.walk throws if the preload folder
        // does not exist.
        try (Stream<Path> files = Files.walk(new File(Constant.PreloadPath).toPath())) {
            files.filter(Files::isRegularFile).forEach(f -> System.out.println("saved " + f));
        }
        System.out.println("screen: the runtime's root layout with the loading picture; game page opened");
        cdn.stop();
    }
}
