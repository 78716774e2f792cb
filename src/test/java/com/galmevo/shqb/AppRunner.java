/*
 * Starts the launcher activity named in the manifest, after setting up the phone and granting
 * permissions, and lets simulated time run in fixed slices. In each slice it runs any enqueued
 * service work, announcing the network after it, and launches the next started activity, which
 * becomes the top one. At the end it prints the top activity's texts and the last toast and writes
 * a screenshot through ScreenUtil.
 */
package com.galmevo.shqb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The app's start as a user sees it, run by RunApp.main through JUnitCore (not a Surefire test):
 * the application from the manifest, the permissions granted, the launcher activity and whatever
 * it opens within START_MS of simulated time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    /**
     * 8000 ms in 500 ms slices gives 16 slices; t takes 0, 500, … 7500, so printed times are the
     * start of each slice.
     */
    private static final long START_MS = 8000;
    private static final long SLICE_MS = 500;

    @Test
    public void runLauncherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Phone setup and granted permissions come before the activity is built, so its first
        // checks already find them.
        AndroidSystem.setUpPhone(app);
        System.out.println("granted: " + AndroidSystem.grantManifestPermissions(app));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once when the manifest has no launcher activity, since nothing else could be
        // started.
        if (launch == null) {
            throw new IllegalStateException("no launcher activity in manifest");
        }
        // A null result means the application needed no module loading; otherwise the loaded names
        // are printed.
        String[] loaded = AppTest.loadModulesForPlaceholder(app);
        if (loaded != null) {
            System.out.println("placeholder application, the harness loads the modules " + Arrays.toString(loaded));
        }
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its first frame is laid
        // out before time runs.
        Activity top = Robolectric.buildActivity(cls, launch).setup().get();

        // the splash progresses; the system runs enqueued work and opens started activities
        for (long t = 0; t < START_MS; t += SLICE_MS) {
            AndroidSystem.runFor(SLICE_MS);
            // A positive count means work ran; 100 ms more and a network announcement follow so
            // that work can react before started activities are looked for.
            if (AndroidSystem.runEnqueuedWork(app) > 0) {
                System.out.println("ran enqueued service work at " + t + " ms");
                AndroidSystem.runFor(100);
                AndroidSystem.announceNetwork(app);
            }
            Activity next = AndroidSystem.launchNextStarted(app);
            if (next != null) {
                System.out.println("started at " + t + " ms: " + next.getClass().getName());
                // Only the latest launched activity stays the top one; earlier ones are not read
                // again.
                top = next;
            }
        }

        // The top activity may have finished itself, which is marked so the printed texts are not
        // taken for a live screen.
        System.out.println("top activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        System.out.println("screen texts:");
        for (String text : ScreenUtil.visibleTexts(top)) {
            System.out.println("  " + text);
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        // The robo.screenshot system property overrides the path; the default is relative to the
        // working directory, made absolute for printing.
        File png = new File(System.getProperty("robo.screenshot", "target/screenshots/start.png")).getAbsoluteFile();
        ScreenUtil.screenshot(top, png);
        System.out.println("screenshot: " + png);
    }
}
