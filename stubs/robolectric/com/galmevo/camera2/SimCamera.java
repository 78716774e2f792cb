package com.galmevo.camera2;

import com.galmevo.camera2.data.ClibVideoTapeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native device library (tests only): what a simulated camera holds, kept per
 * device in SimDevice.state("camera"). Angles in degrees, times in UTC seconds.
 */
class SimCamera {
    static final short MAX_LR = 170;
    static final short MAX_UD = 90;

    /** Live video and TF-card playback. */
    boolean mPlaying;
    boolean mVtapPlaying;
    int mVtapTime;
    /** Quality index, flipped image, client talking. */
    int mQuality;
    boolean mFlip;
    boolean mTalking;
    /** Pan/tilt position and a roll going on (speed per frame, 0 = none). */
    short mDegreeLr;
    short mDegreeUd;
    int mRollH;
    int mRollV;
    /** Recording to the phone: the file and when it started (ms of the simulated clock). */
    String mRecordPath;
    long mRecordStart;
    /** Recordings on the TF card. */
    final List<ClibVideoTapeInfo> mTapes = new ArrayList<>();
    /** Frames sent since video started (drives the frame times). */
    int mFrames;
}
