package com.galmevo.camera2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the camera natives of
 * CameraDev over the simulated cameras of com.galmevo.sim (types 3 and 155/55 in devices.txt).
 * Live video and TF-card playback send a frame every 200 ms (event 202), each frame the still
 * picture still.jpg; pan/tilt, quality, flip and talk change the camera's state and answer with the
 * video events 204/205/210/251; a recording to the phone is kept as a file of the frames recorded
 * (and made known to the media shadows so the app can list and play it); the TF card holds a few
 * recordings of the last two days.
 */
@Implements(CameraDev.class)
public class ShadowCameraDev {
    static final int VE_ESTABLISH = 201;
    static final int VE_GET_PICTURE = 202;
    static final int VE_GET_SOUND = 203;
    static final int VE_TALK_REQ_SUCCESS = 204;
    static final int VE_OPTION_REQ_SUCCESS = 205;
    static final int VE_ROLL_GET_POS = 210;
    static final int VE_TALK_REQ_FAILED = 251;
    static final int VE_VTAP_GET_LIST_OK = 254;
    static final int VE_VTAP_GET_LIST_FAILED = 255;
    static final long FRAME_MS = 200;
    private static final int ROLL_STEP = 10;
    private static final int[] WIDTHS = {640, 320, 1280, 1280};
    private static final int[] HEIGHTS = {360, 180, 720, 720};

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static byte[] sStill;

    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                if (!(data instanceof CameraInfo)) {
                    return false;
                }
                ClibCamera camera = new ClibCamera();
                camera.mCameraHandle = cameraHandle(dev);
                camera.mSupportRecord = true;
                camera.mSupportFlip = true;
                camera.mSupportPtz = dev.mType != 3;
                ((CameraInfo) data).mCamera = camera;
                return true;
            }
        });
    }

    /** Each test finds the cameras without a stream, talk or recording (their frames stop here). */
    @Resetter
    public static void reset() {
        HANDLER.removeCallbacksAndMessages(null);
        for (SimDevice dev : SimModel.get().devices()) {
            if (isCamera(dev)) {
                SimCamera camera = camera(dev);
                camera.mPlaying = false;
                camera.mVtapPlaying = false;
                camera.mTalking = false;
                camera.mRecordPath = null;
            }
        }
    }

    private static boolean isCamera(SimDevice dev) {
        return dev.mType == 3 || dev.mType == 155 || dev.mType == 55;
    }

    /** Handle of a device's camera: 0x03 and the device's number. */
    static int cameraHandle(SimDevice dev) {
        return 0x03000000 | (dev.mHandle & 0x00ffffff);
    }

    /** The camera device of a camera handle that can be reached, else null. */
    static SimDevice device(int cameraHandle) {
        SimModel model = SimModel.get();
        SimDevice dev = anyDevice(cameraHandle);
        return dev != null && model.isVisible(dev) && model.reachable(dev) ? dev : null;
    }

    /** The camera device of a camera handle, reachable or not, else null. */
    private static SimDevice anyDevice(int cameraHandle) {
        for (SimDevice dev : SimModel.get().devices()) {
            if (cameraHandle(dev) == cameraHandle && isCamera(dev)) {
                return dev;
            }
        }
        return null;
    }

    static SimCamera camera(SimDevice dev) {
        SimCamera camera = dev.state("camera", SimCamera::new);
        if (camera.mTapes.isEmpty()) {
            // recordings of the last two days: 10 minutes every 6 hours
            int now = (int) (System.currentTimeMillis() / 1000);
            for (int i = 7; i >= 0; i--) {
                ClibVideoTapeInfo tape = new ClibVideoTapeInfo();
                tape.mBeginTime = now - i * 6 * 3600 - 1800;
                tape.mDuration = 600;
                camera.mTapes.add(tape);
            }
        }
        return camera;
    }

    /** The still picture every frame shows. */
    static synchronized byte[] still() {
        if (sStill == null) {
            String resource = "com/galmevo/camera2/still.jpg";
            // classpath resource, else the file below the project directory
            try (InputStream in = ShadowCameraDev.class.getClassLoader().getResource(resource) != null
                    ? ShadowCameraDev.class.getClassLoader().getResourceAsStream(resource)
                    : new java.io.FileInputStream("stubs/robolectric/" + resource)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                sStill = out.toByteArray();
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("cannot read " + resource, e);
            }
        }
        return sStill;
    }

    // ------------------------------------------------------------------ live video

    @Implementation
    protected static int jniStartVideo(int pipeHandle, final int cameraHandle) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        if (!camera.mPlaying) {
            camera.mPlaying = true;
            camera.mFrames = 0;
            SimModel.get().post(VE_ESTABLISH, cameraHandle, 0);
            scheduleFrame(cameraHandle);
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniStopVideo(int cameraHandle) {
        SimDevice dev = anyDevice(cameraHandle);
        if (dev != null) {
            camera(dev).mPlaying = false;
        }
        return Clib.RS_OK;
    }

    /** One frame every FRAME_MS while video or playback runs; a roll moves on with each frame. */
    private static void scheduleFrame(final int cameraHandle) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimDevice dev = anyDevice(cameraHandle);
                if (dev == null) {
                    return;
                }
                SimCamera camera = camera(dev);
                if (device(cameraHandle) == null) {
                    // the camera went away: its stream ends
                    camera.mPlaying = false;
                    camera.mVtapPlaying = false;
                }
                if (!camera.mPlaying && !camera.mVtapPlaying) {
                    return;
                }
                camera.mFrames++;
                if (camera.mVtapPlaying) {
                    camera.mVtapTime++;
                }
                if (camera.mRollH != 0 || camera.mRollV != 0) {
                    roll(camera, camera.mRollH, camera.mRollV);
                    Clib.callback(VE_ROLL_GET_POS, cameraHandle, 0);
                }
                Clib.callback(VE_GET_PICTURE, cameraHandle, 0);
                if (camera.mFrames % 5 == 0) {
                    Clib.callback(VE_GET_SOUND, cameraHandle, 0);
                }
                scheduleFrame(cameraHandle);
            }
        }, FRAME_MS);
    }

    @Implementation
    protected static byte[] jniGetVideoPicture(int pipeHandle) {
        SimDevice dev = device(pipeHandle);
        return dev != null && camera(dev).mPlaying ? still() : null;
    }

    @Implementation
    protected static int jniGetVideoInfo(int cameraHandle, String className, int flag, ClibVideoInfo info) {
        SimDevice dev = device(cameraHandle);
        if (dev == null || info == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        info.mHasEstablish = camera.mPlaying || camera.mVtapPlaying;
        info.mIsH264 = dev.mType != 3;
        info.mSupportAudio = true;
        info.mSupportSpeek = true;
        info.mRecordEnable = camera.mRecordPath != null;
        info.mRecordStatus = (byte) (camera.mRecordPath != null ? ClibVideoInfo.REC_STA_RUN : ClibVideoInfo.REC_STA_READY);
        info.mSupportRollPos = dev.mType != 3;
        info.mDegreeLr = camera.mDegreeLr;
        info.mDegreeMaxLr = SimCamera.MAX_LR;
        info.mDegreeUd = camera.mDegreeUd;
        info.mDegreeMaxUd = SimCamera.MAX_UD;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetVideoStat(int cameraHandle, String className, ClibVideoStat stat) {
        SimDevice dev = device(cameraHandle);
        if (dev == null || stat == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        stat.mQuality = camera.mQuality;
        stat.mWidth = WIDTHS[camera.mQuality];
        stat.mHeight = HEIGHTS[camera.mQuality];
        stat.mFps = 5;
        stat.mBitRate = still().length * 5 / 1024 + 1;
        stat.mClientCount = 1;
        stat.mIsTcp = true;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniSetVideoQuality(int cameraHandle, int quality, int frequency, int x, int y) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        if (quality < 0 || quality >= WIDTHS.length) {
            return Clib.RS_INVALID_PARAM;
        }
        camera(dev).mQuality = quality;
        SimModel.get().post(VE_OPTION_REQ_SUCCESS, cameraHandle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniFlipVideo(int cameraHandle) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        camera.mFlip = !camera.mFlip;
        SimModel.get().post(VE_OPTION_REQ_SUCCESS, cameraHandle, 0);
        return Clib.RS_OK;
    }

    // ------------------------------------------------------------------ pan / tilt

    /** One step: horizontal 1 left / 2 right, vertical 3 up / 4 down. */
    @Implementation
    protected static int jniDoPtzRoll(int cameraHandle, int angle, int hspeed) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        int h = angle == 1 ? -ROLL_STEP : angle == 2 ? ROLL_STEP : 0;
        int v = hspeed == 3 ? ROLL_STEP : hspeed == 4 ? -ROLL_STEP : 0;
        roll(camera(dev), h, v);
        SimModel.get().post(VE_ROLL_GET_POS, cameraHandle, 0);
        return Clib.RS_OK;
    }

    /** Rolls on with every frame until stopped; directions as jniDoPtzRoll. */
    @Implementation
    protected static int jniStartPtzRoll(int cameraHandle, int hspeed, int vspeed) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        camera.mRollH = hspeed == 1 ? -2 : hspeed == 2 ? 2 : 0;
        camera.mRollV = vspeed == 3 ? 2 : vspeed == 4 ? -2 : 0;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniStopPtzRoll(int cameraHandle) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        camera.mRollH = 0;
        camera.mRollV = 0;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniSetPtzRollPos(int cameraHandle, short hpos, short vpos) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        camera.mDegreeLr = clamp(hpos, SimCamera.MAX_LR);
        camera.mDegreeUd = clamp(vpos, SimCamera.MAX_UD);
        SimModel.get().post(VE_ROLL_GET_POS, cameraHandle, 0);
        return Clib.RS_OK;
    }

    private static void roll(SimCamera camera, int h, int v) {
        camera.mDegreeLr = clamp(camera.mDegreeLr + h, SimCamera.MAX_LR);
        camera.mDegreeUd = clamp(camera.mDegreeUd + v, SimCamera.MAX_UD);
    }

    private static short clamp(int value, short max) {
        return (short) Math.max(-max, Math.min(max, value));
    }

    // ------------------------------------------------------------------ sound and talk

    /** Half a second of silence, 8 kHz 16 bit mono. */
    @Implementation
    protected static int jniGetAudioSound(int cameraHandle, String className, ClibSoundData data) {
        SimDevice dev = device(cameraHandle);
        if (dev == null || data == null) {
            return Clib.RS_OFFLINE;
        }
        data.mDatas = new byte[8000];
        data.mChannels = 1;
        data.mBits = 16;
        data.mSamples = 8000;
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniPutAudioSound(int cameraHandle, String className, ClibSoundData data) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        return camera(dev).mTalking ? Clib.RS_OK : Clib.RS_ERROR;
    }

    /** One phone may talk at a time: a second request is refused (someone is talking). */
    @Implementation
    protected static int jniRequestAudioSpeak(int cameraHandle) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        if (camera.mTalking) {
            SimModel.get().post(VE_TALK_REQ_FAILED, cameraHandle, 0);
        } else {
            camera.mTalking = true;
            SimModel.get().post(VE_TALK_REQ_SUCCESS, cameraHandle, 0);
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniReleaseAudioSpeak(int cameraHandle) {
        SimDevice dev = device(cameraHandle);
        if (dev != null) {
            camera(dev).mTalking = false;
        }
        return Clib.RS_OK;
    }

    // ------------------------------------------------------------------ recording to the phone

    /** Starts recording into the file, or stops and writes the frames recorded into it. */
    @Implementation
    protected static int jniLocalVideoRecord(int cameraHandle, String path, boolean enable) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        if (enable) {
            if (!camera.mPlaying || path == null) {
                return Clib.RS_ERROR;
            }
            camera.mRecordPath = path;
            camera.mRecordStart = SystemClock.uptimeMillis();
            return Clib.RS_OK;
        }
        if (camera.mRecordPath == null) {
            return Clib.RS_ERROR;
        }
        long duration = Math.max(FRAME_MS, SystemClock.uptimeMillis() - camera.mRecordStart);
        String file = camera.mRecordPath;
        camera.mRecordPath = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (long t = 0; t < duration; t += FRAME_MS) {
                out.write(still());
            }
        } catch (IOException e) {
            return Clib.RS_ERROR;
        }
        publishRecording(file, duration);
        return Clib.RS_OK;
    }

    /** What the phone's media framework would read from the recording: duration and frames. */
    private static void publishRecording(String path, long durationMs) {
        byte[] still = still();
        Bitmap frame = BitmapFactory.decodeByteArray(still, 0, still.length);
        ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    @Implementation
    protected static int jniSetVideoRecordEnable(int cameraHandle, boolean enable) {
        return device(cameraHandle) == null ? Clib.RS_OFFLINE : Clib.RS_OK;
    }

    // ------------------------------------------------------------------ TF card

    @Implementation
    protected static int jniQueryVtapList(int cameraHandle, int filter) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        camera(dev);
        SimModel.get().post(VE_VTAP_GET_LIST_OK, cameraHandle, 0);
        return Clib.RS_OK;
    }

    @Implementation
    protected static ClibVideoTapeInfo[] jniGetVtapList(int cameraHandle, String className) {
        SimDevice dev = device(cameraHandle);
        return dev == null ? null : camera(dev).mTapes.toArray(new ClibVideoTapeInfo[0]);
    }

    /** Plays the card from a time inside a recording (else from the next recording). */
    @Implementation
    protected static int jniStartVtap(int pipeHandle, int startTime, int cameraHandle) {
        SimDevice dev = device(cameraHandle);
        if (dev == null) {
            return Clib.RS_OFFLINE;
        }
        SimCamera camera = camera(dev);
        // the simulated clock starts near 1970: times before it are negative
        Integer time = null;
        for (ClibVideoTapeInfo tape : camera.mTapes) {
            if (startTime < tape.mBeginTime + tape.mDuration) {
                time = Math.max(startTime, tape.mBeginTime);
                break;
            }
        }
        if (time == null) {
            SimModel.get().post(VE_VTAP_GET_LIST_FAILED, cameraHandle, 0);
            return Clib.RS_OK;
        }
        boolean running = camera.mPlaying || camera.mVtapPlaying;
        camera.mVtapTime = time;
        camera.mVtapPlaying = true;
        if (!running) {
            scheduleFrame(cameraHandle);
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniStopVtap(int pipeHandle) {
        SimDevice dev = anyDevice(pipeHandle);
        if (dev != null) {
            camera(dev).mVtapPlaying = false;
        }
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniGetVtapLastPic(int cameraHandle, String className, ClibVtapPicture picture) {
        SimDevice dev = device(cameraHandle);
        if (dev == null || picture == null || !camera(dev).mVtapPlaying) {
            return Clib.RS_NOT_FOUND;
        }
        picture.mPicTime = camera(dev).mVtapTime;
        picture.mPic = still();
        return Clib.RS_OK;
    }

    // ------------------------------------------------------------------ surface (drawn by the app)

    @Implementation
    protected static int jniVideoSurfaceCreated(int surfaceHandle) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniVideoSurfaceChanged(int surfaceHandle, int width, int height) {
        return Clib.RS_OK;
    }

    @Implementation
    protected static int jniVideoSurfaceDrawFrame(int cameraHandle) {
        return Clib.RS_OK;
    }
}
