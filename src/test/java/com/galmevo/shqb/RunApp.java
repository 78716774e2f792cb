package com.galmevo.shqb;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric outside mvn test (AppRunner), prints the screen, writes start.png. */
public class RunApp {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = new JUnitCore().run(AppRunner.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "RunApp: OK" : "RunApp: FAILED");
        // Robolectric leaves a non-daemon main thread running: without exit the JVM never ends.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
