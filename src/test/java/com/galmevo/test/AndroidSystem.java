package com.galmevo.test;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone's system does for the app under Robolectric, used by AppTest and RunApp: the
 * phone's network and storage, the user's permission grants, passing time, running enqueued jobs
 * and launching started activities.
 */
public final class AndroidSystem {
    private static final long STEP_MS = 100;
    private static final List<String> FRAMEWORK_DANGEROUS = Arrays.asList(
            "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
            "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG", "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_MEDIA_LOCATION", "android.permission.ACTIVITY_RECOGNITION",
            "android.permission.POST_NOTIFICATIONS", "android.permission.NEARBY_WIFI_DEVICES",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO");

    private AndroidSystem() {
    }

    /**
     * The phone as a user has it: connected to Wi-Fi, media files play (one second each); its shared
     * storage is mounted before the app starts ({@link MountedStorage}).
     */
    public static void setUpPhone(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The phone's shared storage, mounted as a phone has it (Robolectric hands out external folders
     * but reports the storage removed), and one for the process as a phone keeps it (Robolectric
     * makes new folders for each test, while the app's singletons keep the folders they found):
     * set before Robolectric creates the application of a test or of the start, whose file stores
     * pick their folders then. Robolectric finds it through
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin and makes it before
     * its sandbox can run instrumented code, so it stays plain.
     */
    @DoNotInstrument
    public static final class MountedStorage implements TestEnvironmentLifecyclePlugin {
        private static Path sStorage;

        @Override
        public void onSetupApplicationState() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStoragePublicDirectory(storage());
        }

        private static synchronized Path storage() {
            if (sStorage == null) {
                try {
                    sStorage = Files.createTempDirectory("phone-storage");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                Path storage = sStorage;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try (Stream<Path> files = Files.walk(storage)) {
                        files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                    } catch (IOException e) {
                        // left to the system's temporary files
                    }
                }));
            }
            return sStorage;
        }
    }

    /**
     * The system's connectivity broadcast (sticky). Robolectric hands a sticky broadcast to a new
     * receiver inside registerReceiver, before the app's code after it has run, so the harness sends
     * it once the app's start has registered its receivers.
     */
    public static void announceNetwork(Context context) {
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Grants the manifest's dangerous permissions, as a user allowing every request; returns them. */
    public static List<String> grantManifestPermissions(Application app) throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> granted = new ArrayList<>();
        if (info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                if (isDangerous(pm, permission)) {
                    granted.add(permission);
                }
            }
        }
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        return granted;
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // Robolectric knows no framework permission: the platform's dangerous ones
            return FRAMEWORK_DANGEROUS.contains(permission);
        }
    }

    /** Lets ms of simulated time pass on the main looper, with the background loopers kept idle. */
    public static void runFor(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(STEP_MS));
            idleBackground();
        }
        idleBackground();
    }

    /** Runs what the background loopers hold, and what they posted back to the main looper. */
    public static void idleBackground() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (RuntimeException e) {
                        // a looper that quit meanwhile
                    }
                }
            }
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    /** Runs the enqueued work of JobIntentServices once, as the job scheduler would; returns how many. */
    public static int runEnqueuedWork(Context context) throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int count = 0;
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            Class<?> cls = Class.forName(job.getService().getClassName());
            if (!JobIntentService.class.isAssignableFrom(cls)) {
                continue;
            }
            scheduler.cancel(job.getId());
            Intent work = new Intent().setComponent(job.getService());
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) cls, work).create().get();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(service, work);
            count++;
        }
        return count;
    }

    /** Creates the activity that was started last, if any, and brings it up to resumed. */
    public static Activity launchNextStarted(Application app) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
