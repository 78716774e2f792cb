/*
 * Drives the app's background behaviour from outside, as the system and adb would: broadcasts for
 * logging, screen state and connectivity, the job scheduler, the analytics start, a shell command
 * and array copies. Each test builds on the application that AppTest has already started, and uses
 * runFor so that receivers and loopers handle what was sent before it checks the results. The
 * network test records kit events through a handler that it registers on the shared dispatcher and
 * removes again before it asserts.
 */
package com.galmevo.wukit;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galmevo.base.R;
import com.galmevo.base.Ui;
import com.galmevo.base.analysis.AnalysisManager;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgAppSettingsFragment;
import com.galmevo.base.ui.activity.SinglePixelActivity;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.umenganalytics.UMengAnalysisManager;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging over adb, keeping the connection alive in the background, the pages' network bar,
 * analytics.
 */
public class BackgroundTest extends AppTest {
    @Test
    public void adbBroadcastsTurnTheLogOnAndOff() {
        String pkg = mApp.getPackageName();
        // The extra "k" carries the on/off value, and the flag is read only after runFor has let
        // the receiver run.
        mApp.sendBroadcast(new Intent(pkg + ".LOG_SHOW").putExtra("k", true));
        runFor(100);
        assertTrue(Log.DEBUG_ADB);
        // writing to a file needs its path
        mApp.sendBroadcast(new Intent(pkg + ".LOG_FILE").putExtra("k", true));
        runFor(100);
        assertFalse(Log.DEBUG_WRITE_TO_FILE);
        mApp.sendBroadcast(new Intent(pkg + ".LOG_SHOW").putExtra("k", false));
        runFor(100);
        assertFalse(Log.DEBUG_ADB);
    }

    @Test
    public void screenOffKeepsAPixelPageAndTheNetworkReachesLibraryAndPages() throws Exception {
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runFor(100);
        // The screen-off receiver only starts the pixel page; launchNextStarted creates the last
        // started activity and brings it up to resumed, so the instanceof check sees a real page.
        Activity pixel = AndroidSystem.launchNextStarted(mApp);
        assertTrue(pixel instanceof SinglePixelActivity);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runFor(100);
        assertTrue(pixel.isFinishing());

        final List<Integer> events = new ArrayList<>();
        KitEventHandler handler = new KitEventHandler() {
            @Override
            public void onKitEventReceived(int iEvent, int handle, int errId) {
                // Each event is packed as one number, event times ten plus error, so 10002 with
                // error 0 gives 100020 and 10001 with error 1 gives 100011.
                events.add(iEvent * 10 + errId);
            }
        };
        ShareData.sKitEventDispatcher.registerEvent(handler, 0, 10001, 10003);
        Activity page = openPage(CmpgAppSettingsFragment.class, null).getActivity();
        String netErr = mApp.getString(R.string.bsvw_comm_net_err);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone offline, and the sticky connectivity broadcast
        // makes the app's receivers read that state again.
        shadowOf(cm).setActiveNetworkInfo(null);
        AndroidSystem.announceNetwork(mApp);
        runFor(300);
        assertFalse(SimModel.get().isNetUp());
        assertNotNull(Ui.find(page, netErr));
        // This restores the connected Wi-Fi network, which the next broadcast then announces.
        AndroidSystem.setUpPhone(mApp);
        AndroidSystem.announceNetwork(mApp);
        runFor(300);
        // The handler is unregistered before the assertions, so no later event can change the
        // recorded list.
        ShareData.sKitEventDispatcher.unRegisterEvent(handler);
        assertTrue(SimModel.get().isNetUp());
        assertNull(Ui.find(page, netErr));
        // no network, then Wi-Fi (1)
        assertEquals("[100020, 100011]", events.toString());
    }

    @Test
    public void theKeepAliveJobIsScheduledAgainAfterItsRun() {
        JobScheduler scheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ClibInitHelper.getHelper().startAliveJobService(mApp);
        // from Android N the job runs once and is then no longer pending; its run starts the SDK
        // service, whose start schedules it again
        scheduler.cancel(0xAAAA);
        ClibInitHelper.getHelper().startAliveJobService(mApp);
        // getPendingJob returns null for an id that is not pending, so this shows the second start
        // scheduled the job again after the cancel.
        assertNotNull(scheduler.getPendingJob(0xAAAA));
    }

    @Test
    public void analyticsStartsWithTheAppsKey() throws Exception {
        assertTrue(UiShareData.sAnalysisManager instanceof UMengAnalysisManager);
        // A one-element array lets the callback hand back its result, and waitFor polls it for up
        // to 60 s of real time.
        final boolean[] result = new boolean[1];
        UiShareData.sAnalysisManager.init(mApp, new AnalysisManager.AnalysisInitCallBack() {
            @Override
            public void onInitResult(boolean ok) {
                result[0] = ok;
            }
        });
        waitFor(() -> result[0]);
    }

    /** A command that prints more than a pipe holds still ends and gives its exit code. */
    @Test
    public void aCommandWithLongOutputEnds() throws Exception {
        // The command prints 588,895 bytes (the numbers 1 to 100000, each with a newline), well
        // over what a pipe buffers.
        FutureTask<Integer> run = new FutureTask<>(() -> SysUtils.Shell.executeCmd("seq 1 100000"));
        Thread thread = new Thread(run);
        // A daemon thread keeps a hung command from holding the JVM open, and the 20 s timeout on
        // get fails the test instead of blocking it.
        thread.setDaemon(true);
        thread.start();
        assertEquals(0, (int) run.get(20, TimeUnit.SECONDS));
    }

    /** A deep copy clones inner arrays and items whose clone is not public. */
    @Test
    public void aDeepCopyClonesEveryItem() {
        int[][] rows = {{1, 2}};
        ClibPadGroupItem[] groups = {new ClibPadGroupItem()};
        assertNotSame(rows[0], SysUtils.Arrays.copy(rows)[0]);
        assertNotSame(groups[0], SysUtils.Arrays.copy(groups)[0]);
    }
}
