/*
 * Runs the app's camera pages against simulated cameras and checks what they show and what the
 * simulator, read through sim(), was asked to do. addCamera adds a device by serial number, waits
 * until the app holds it as a CameraDev with a nonzero camera handle, and stores it in mCamera,
 * which sim() needs; so each test adds a camera before reading the simulator. openCamera and
 * openAnglePage then open a page and wait for its first decoded frame. Gestures are built with
 * event and dispatched straight to the views, and pages are left through onStop or finish to check
 * that streams stop.
 */
package com.galmevo.camera2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.apps.AppsTest;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.lnkg.LnkgCameraAngleFragment;
import com.galmevo.camera2.ui.data.VideoLocalHolderData;
import com.galmevo.camera2.ui.fragment.CameraBaseControlFragment;
import com.galmevo.camera2.ui.fragment.CameraLandLocalVideoViewFragment;
import com.galmevo.camera2.ui.fragment.CameraLandTFVideoFragment;
import com.galmevo.camera2.ui.fragment.CameraLocalRecordListFragment;
import com.galmevo.camera2.ui.utils.AudioPlayer;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The simulated cameras (55: pan/tilt, 3: fixed): live video, pan/tilt,
 * quality, flip, sound, talk, snapshot, recording to the phone and its list, the TF card, device
 * info and a scene's camera angle.
 */
public class CameraTest extends AppsTest {
    /**
     * Serial of the pan/tilt camera, used by every turning test and most others.
     */
    private static final long PTZ_SN = 550000000503L;
    /**
     * Serial of the fixed camera; only the recording test uses it.
     */
    private static final long FIXED_SN = 333000000501L;

    /**
     * Set by addCamera and read by sim() and by the page arguments; null until a test adds a
     * camera.
     */
    private CameraDev mCamera;

    /** Snapshots go to the phone's card. */
    @Before
    public void mountCard() {
        // Runs before every test, not only the snapshot ones.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Waits until the condition holds: the app's list and the video frames go over worker threads. */
    private static boolean showsFrame(View page, int id) {
        // True only when the image view holds a BitmapDrawable, which is what a drawn frame gives;
        // any other drawable, or none, gives false, so callers poll it with waitFor.
        return ((ImageView) page.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /** Adds the camera, once the app's list holds it with its camera. */
    private void addCamera(long sn) throws Exception {
        // Both conditions are polled because the device and its camera handle appear on worker
        // threads; getDev is read afresh on every poll.
        addDevice(sn);
        waitFor(() -> UiShareData.sApiFactory.getDev(sn) instanceof CameraDev
                && ((CameraDev) UiShareData.sApiFactory.getDev(sn)).getCameraHandle() != 0);
        mCamera = (CameraDev) UiShareData.sApiFactory.getDev(sn);
    }

    /** The live page, once it shows frames. */
    private CameraBaseControlFragment openCamera(long sn) throws Exception {
        addCamera(sn);
        // gotoControlPage must return true, and the page it starts is taken with nextPage.
        assertTrue(mCamera.gotoControlPage(mApp, true));
        CameraBaseControlFragment page = nextPage(CameraBaseControlFragment.class);
        waitFor(() -> showsFrame(page.getView(), R.id.imgv_show_picture));
        return page;
    }

    private SimCamera sim() {
        // Finds the simulated device by mCamera's serial and returns its camera state; valid only
        // after addCamera.
        return ShadowCameraDev.camera(SimModel.get().bySn(mCamera.getSn()));
    }

    private static View view(CameraBaseControlFragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static MotionEvent event(int action, long down, long at, float x, float y) {
        // Builds an event with metaState 0; a gesture passes the same down time to all its events
        // and a later eventTime to each step.
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    @Test
    public void liveVideoShowsFrames() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        assertTrue(sim().mPlaying);
        ImageView picture = (ImageView) view(page, R.id.imgv_show_picture);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        // The frame from the simulator is 320 pixels wide, and the speed label ends in KB/s once
        // data flows.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        waitFor(() -> ((TextView) view(page, R.id.txt_camr2_speed)).getText().toString().endsWith("KB/s"));

        // leaving the page stops the stream
        page.onStop();
        // page.onStop() must stop the stream, which the simulator shows by clearing mPlaying.
        waitFor(() -> !sim().mPlaying);
    }

    @Test
    public void noPictureWhileTheCameraIsOffline() throws Exception {
        addCamera(PTZ_SN);
        // The network goes down after the camera is added, so the page opens for a known camera
        // that cannot answer; the snapshot button then gives only the no-picture toast.
        SimModel.get().setNetUp(false);
        runFor(500);
        assertTrue(mCamera.gotoControlPage(mApp, true));
        CameraBaseControlFragment page = nextPage(CameraBaseControlFragment.class);
        view(page, R.id.imgv_camr2_cap).performClick();
        runFor(500);
        assertEquals("No picture for this time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void holdAPetalToTurnTheCamera() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        View circle = view(page, R.id.camr2_circle_btn);
        // the right petal, between the centre button and the outer ring
        float x = circle.getWidth() * 0.86f;
        float y = circle.getHeight() / 2f;
        int start = sim().mDegreeLr;
        long t = SystemClock.uptimeMillis();
        circle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, x, y));
        // the camera turns right with each frame while the petal is held
        waitFor(() -> sim().mDegreeLr >= start + 10);
        circle.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), x, y));
        // After ACTION_UP the angle must not move for another second, so turning has stopped.
        int stopped = sim().mDegreeLr;
        runFor(1000);
        assertEquals(stopped, sim().mDegreeLr);
    }

    @Test
    public void swipeOnThePictureTurnsTheCamera() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        View picture = view(page, R.id.imgv_show_picture);
        int start = sim().mDegreeLr;
        long t = SystemClock.uptimeMillis();
        // right to left across the picture: one step to the right
        picture.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, 300, 100));
        picture.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 20, 250, 100));
        picture.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 40, 150, 100));
        picture.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 50, 100, 100));
        // A 200-pixel drag from x 300 to x 100 over 50 ms must add exactly 10 degrees, not more,
        // so the swipe counts once.
        waitFor(() -> sim().mDegreeLr == start + 10);
    }

    @Test
    public void changeQualityFlipAndMute() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        // Quality is picked from a list by its "Smooth" text; the simulator gets 1 and the
        // button's label changes to that text.
        view(page, R.id.imgv_camr2_qua).performClick();
        tapText(page.getActivity(), "Smooth");
        runFor(500);
        assertEquals(1, sim().mQuality);
        waitFor(() -> "Smooth".equals(((TextView) view(page, R.id.imgv_camr2_qua)).getText().toString()));

        // No on-screen state is checked for flip; the simulator's mFlip is the evidence.
        view(page, R.id.imgv_camr2_flip).performClick();
        runFor(500);
        assertTrue(sim().mFlip);

        // AudioPlayer.getInstance() is shared, so the test reads the mute state first and expects
        // the tap to invert it rather than reach a fixed value.
        boolean mute = AudioPlayer.getInstance().getMute();
        view(page, R.id.imgv_camr2_mute).performClick();
        runFor(500);
        assertEquals(!mute, AudioPlayer.getInstance().getMute());
    }

    @Test
    public void holdToTalkUnlessSomeoneTalks() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        View speak = view(page, R.id.imgv_camr2_speech);
        long t = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, 10, 10));
        runFor(500);
        // Holding the talk button turns on mTalking within half a second, and lifting it turns
        // mTalking off.
        assertTrue(sim().mTalking);
        speak.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 1000, 10, 10));
        runFor(500);
        assertFalse(sim().mTalking);

        // another phone talks
        sim().mTalking = true;
        // With mTalking set by hand, a new press at t + 2000 must be refused with a toast instead
        // of taking over.
        speak.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t + 2000, 10, 10));
        runFor(500);
        assertEquals("Someone else is talking to the camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapshotIsSavedAsAPicture() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        view(page, R.id.imgv_camr2_cap).performClick();
        runFor(500);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast carries the path after its fixed prefix; the file must exist, be nonempty and
        // sit under the serial's folder, so the parent ends in 550000000503/camera/captures.
        assertTrue(toast, toast.startsWith("Snapshot saved to "));
        File picture = new File(toast.substring("Snapshot saved to ".length()));
        assertTrue(picture.isFile() && picture.length() > 0);
        assertTrue(picture.getParent().endsWith(PTZ_SN + "/camera/captures"));
    }

    @Test
    public void recordToThePhoneThenPlayAndDelete() throws Exception {
        CameraBaseControlFragment page = openCamera(FIXED_SN);
        // The centre button starts recording, seen when mRecordPath appears in the simulator; two
        // seconds later the same button stops it.
        view(page, R.id.imgBtn_center_single).performClick();
        waitFor(() -> sim().mRecordPath != null);
        String path = sim().mRecordPath;
        runFor(2000);
        view(page, R.id.imgBtn_center_single).performClick();
        runFor(500);
        File file = new File(path);
        assertTrue(file.isFile() && file.length() > 0);
        // The recording lands under the fixed camera's serial, in camera/records.
        assertTrue(file.getParent().endsWith(FIXED_SN + "/camera/records"));

        // the list of recordings on the phone
        Bundle args = new Bundle();
        // The list page gets the camera's handle under "bf.k.handle" and the flag "bf.k.st", and
        // must list exactly this one file by name.
        args.putInt("bf.k.handle", mCamera.getHandle());
        args.putBoolean("bf.k.st", true);
        CameraLocalRecordListFragment list = openPage(CameraLocalRecordListFragment.class, args);
        List<VideoLocalHolderData> rows = items(list.getView(), VideoLocalHolderData.class);
        assertEquals(1, rows.size());
        assertEquals(file.getName(), rows.get(0).mTxtRecordName);

        // play it
        tap(rows.get(0));
        CameraLandLocalVideoViewFragment player = nextPage(CameraLandLocalVideoViewFragment.class);
        runFor(500);
        // Tapping the row opens the local player, whose SimpleVideoView plays within half a
        // second; finishing it returns to the list.
        assertTrue(((com.galmevo.camera2.ui.view.SimpleVideoView) player.getView().findViewById(R.id.svv_camr2)).isPlaying());
        player.getActivity().finish();
        runFor(500);

        // swipe "delete"
        rows.get(0).mSwipeMenuList.get(0).getItemClickListener().onMenuItemClick(
                (com.galmevo.view.recyview.swipe.BaseSwipeHolder) rows.get(0).mHolder, 0, 0, null);
        // The first swipe-menu item's listener is called directly; deleting removes the file from
        // disk and empties the list.
        runFor(500);
        assertFalse(file.exists());
        assertTrue(items(list.getView(), VideoLocalHolderData.class).isEmpty());
    }

    @Test
    public void menuOpensTheCardsRecordingsAndTheDeviceInfo() throws Exception {
        CameraBaseControlFragment page = openCamera(PTZ_SN);
        // showPopMenu is private, so it is called by reflection with the picture view as its
        // anchor; each call opens the menu afresh.
        java.lang.reflect.Method menu = CameraBaseControlFragment.class.getDeclaredMethod("showPopMenu", View.class);
        menu.setAccessible(true);
        menu.invoke(page, view(page, R.id.imgv_show_picture));
        tapText(page.getActivity(), "Recordings on card");
        Intent card = shadowOf(mApp).getNextStartedActivity();
        // Each menu entry starts an activity whose "ba.k.fn" extra names the target fragment; the
        // info page also gets the camera's handle.
        assertEquals(CameraLandTFVideoFragment.class.getName(), card.getStringExtra("ba.k.fn"));

        // the device's info page
        menu.invoke(page, view(page, R.id.imgv_show_picture));
        tapText(page.getActivity(), "Device info");
        Intent info = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CmpgDeviceInfoFragment.class.getName(), info.getStringExtra("ba.k.fn"));
        assertEquals(mCamera.getHandle(), info.getIntExtra("bf.k.handle", 0));
    }

    @Test
    public void cardRecordingsPlayFromTheNewest() throws Exception {
        addCamera(PTZ_SN);
        // as the live page's menu opens it
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", mCamera.getHandle());
        // The same arguments the live page's menu passes, with landscape set.
        args.putBoolean("bf.k.orientation.land", true);
        CameraLandTFVideoFragment page = openPage(CameraLandTFVideoFragment.class, args);
        waitFor(() -> showsFrame(page.getView(), R.id.imgv_show_picture));
        assertTrue(sim().mVtapPlaying);
        // The newest tape is taken as the last in mTapes, and playback must start inside it:
        // mVtapTime lies between its begin time and its begin time plus duration.
        ClibVideoTapeInfo newest = sim().mTapes.get(sim().mTapes.size() - 1);
        assertTrue(sim().mVtapTime >= newest.mBeginTime && sim().mVtapTime <= newest.mBeginTime + newest.mDuration);

        // The card page's own capture button also saves a nonempty snapshot.
        page.getView().findViewById(R.id.imgv_camr2_capture).performClick();
        runFor(500);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Snapshot saved to "));
        assertTrue(new File(toast.substring("Snapshot saved to ".length())).length() > 0);

        // leaving the page stops the playback
        page.onStop();
        // Asserted right after onStop with no runFor, so the stop has to happen within that call.
        assertFalse(sim().mVtapPlaying);
    }

    /** The scene's angle page on the pan/tilt camera, once it shows frames. */
    private LnkgCameraAngleFragment openAnglePage() throws Exception {
        addCamera(PTZ_SN);
        // Ranges of -170 to 170 horizontally and -90 to 90 vertically, passed serialized under
        // "k.camera_angle"; the fling tests' expected steps are worked from these ranges.
        CameraAngle angle = new CameraAngle();
        angle.title = "Camera angle";
        angle.requestCode = 7;
        angle.horizonRanges = java.util.Arrays.asList(-170, 170);
        angle.verticalRanges = java.util.Arrays.asList(-90, 90);
        Bundle args = new Bundle();
        args.putLong("k.camera_sn", PTZ_SN);
        args.putString("bf.k.title", angle.title);
        args.putBoolean("bf.k.st", true);
        args.putSerializable("k.camera_angle", angle);
        LnkgCameraAngleFragment page = openPage(LnkgCameraAngleFragment.class, args);
        // The angle page draws frames into video_preview_screen, not the live page's picture view.
        waitFor(() -> showsFrame(page.getView(), R.id.video_preview_screen));
        return page;
    }

    @Test
    public void sceneAngleFromTheLiveView() throws Exception {
        LnkgCameraAngleFragment page = openAnglePage();
        int start = sim().mDegreeLr;
        // The label is matched on the absolute value; a start of -8 ends at -3, so the label must
        // contain 3.
        TextView horizontal = (TextView) page.getView().findViewById(R.id.video_angle_hor_text);
        page.getView().findViewById(R.id.video_preview_control_right).performClick();
        // a tap adds 5 degrees to the angle the camera reported
        waitFor(() -> sim().mDegreeLr == start + 5
                && horizontal.getText().toString().contains(String.valueOf(Math.abs(start + 5))));
        // OK sets the activity's result, where "k.ui_type.list" holds the horizontal angle first
        // and the vertical one second.
        tapText(page.getActivity(), "OK");
        Intent result = shadowOf(page.getActivity()).getResultIntent();
        ArrayList<Integer> angles = result.getIntegerArrayListExtra("k.ui_type.list");
        assertEquals(start + 5, (int) angles.get(0));
        assertEquals(sim().mDegreeUd, (int) angles.get(1));
    }

    @Test
    public void flingOnTheSceneAngleView() throws Exception {
        LnkgCameraAngleFragment page = openAnglePage();
        View control = page.getView().findViewById(R.id.video_preview_control_center);
        int start = sim().mDegreeLr;
        float w = control.getWidth();
        float y = control.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // right to left across half the view: half of a third of the 170 degrees, to the right
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, w * 0.75f, y));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 20, w * 0.6f, y));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 40, w * 0.4f, y));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 50, w * 0.25f, y));
        // The drag runs from 0.75w to 0.25w, half the width: 170 / 3 is about 56.7 and half of
        // that about 28.3, so the expected step is 28, the value without its fraction.
        waitFor(() -> sim().mDegreeLr == start + 28);
    }

    @Test
    public void flingUpOnTheSceneAngleView() throws Exception {
        LnkgCameraAngleFragment page = openAnglePage();
        View control = page.getView().findViewById(R.id.video_preview_control_center);
        int start = sim().mDegreeUd;
        float x = control.getWidth() / 2f;
        float h = control.getHeight();
        long t = SystemClock.uptimeMillis();
        // bottom to top across half the view: half of a third of the 90 degrees, down
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, x, h * 0.75f));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 20, x, h * 0.6f));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 40, x, h * 0.4f));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 50, x, h * 0.25f));
        // Here 90 / 3 is 30 and half of that is 15; the upward drag lowers mDegreeUd, so the end
        // value is start - 15.
        waitFor(() -> sim().mDegreeUd == start - 15);
    }
}
