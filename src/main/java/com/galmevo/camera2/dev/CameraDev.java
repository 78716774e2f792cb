/*
 * Wraps a camera device for the Java layer: it forwards video preview, pan-tilt movement, two-way
 * audio and recording playback requests to static native functions, and supplies device-list
 * presentation values to the WifiDev framework. Every native call is keyed by the handle that
 * getCameraHandle reads from the CameraInfo given at construction. Most wrappers pass the native
 * return code through KitRs.clibRsMap before returning it. Calls that fill a Java object also pass
 * that class's JNI-form name from JniUtil. The status colour and the status text for the device
 * both come from getCommDevStatusRes and checkDataValid.
 */
package com.galmevo.camera2.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.ui.fragment.CameraPortControlFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

public class CameraDev extends WifiDev {
    /**
     * Kept alongside the superclass copy so the subclass can reach the camera-specific parts
     * (mCamera, mDigest) of the same info object; may be null, and each accessor checks for that.
     */
    private CameraInfo mInfo;
    /**
     * One instance, reused and rewritten by getSwipeActions on every call.
     */
    private EnhBitSet mSwipeActions = new EnhBitSet();

    public CameraDev(CameraInfo info) {
        super(info);
        mInfo = info;
    }

    /**********************************
	 * 视频相关接口
	 **********************************/
    public int startVideo() {
        // The camera handle is passed as both the pipe handle and the camera handle.
        int handle = getCameraHandle();
        return KitRs.clibRsMap(jniStartVideo(handle, handle));
    }

    public int setLocalVideoRecord(String filepath, boolean enabled) {
        return KitRs.clibRsMap(jniLocalVideoRecord(getCameraHandle(), filepath, enabled));
    }

    public int stopVideo() {
        return KitRs.clibRsMap(jniStopVideo(getCameraHandle()));
    }

    //获取视频帧数据
    public byte[] getFrameDatas() {
        return jniGetVideoPicture(getCameraHandle());
    }

    public int surfaceCreate() {
        return KitRs.clibRsMap(jniVideoSurfaceCreated(getCameraHandle()));
    }

    public int surfaceChange(int width, int height) {
        return KitRs.clibRsMap(jniVideoSurfaceChanged(getCameraHandle(), width, height));
    }

    public int surfaceDrawFrame() {
        return KitRs.clibRsMap(jniVideoSurfaceDrawFrame(getCameraHandle()));
    }

    //获取视频状态
    public int getVideoStat(ClibVideoStat videoStat) {
        // The native side receives the class name and fills the given ClibVideoStat; the caller
        // reads the stat from that object, not from the return value.
        return KitRs.clibRsMap(jniGetVideoStat(getCameraHandle(), JniUtil.toJniClassName(ClibVideoStat.class.getName()), videoStat));
    }

    public int doPtzRoll(int angle, int hspeed) {
        return KitRs.clibRsMap(jniDoPtzRoll(getCameraHandle(), angle, hspeed));
    }

    public int startPtzRoll(int hspeed, int vspeed) {
        return KitRs.clibRsMap(jniStartPtzRoll(getCameraHandle(), hspeed, vspeed));
    }

    public int stopPtzRoll() {
        return KitRs.clibRsMap(jniStopPtzRoll(getCameraHandle()));
    }

    public int setPtzRollPos(int hpos, int vpos) {
        // Positions are narrowed to short, so values outside the 16-bit signed range wrap before
        // reaching native code.
        return KitRs.clibRsMap(jniSetPtzRollPos(getCameraHandle(),(short)hpos, (short)vpos));
    }

    public int setQualityFps(int quality, int frequency, int x, int y) {
        return KitRs.clibRsMap(jniSetVideoQuality(getCameraHandle(), quality, frequency, x, y));
    }

    public int flipVideo() {
        return KitRs.clibRsMap(jniFlipVideo(getCameraHandle()));
    }

    /**********************************
	 * 对讲相关接口
	 **********************************/
    public int getAudioSound(ClibSoundData data) {
        // Unlike the other wrappers, the native value is returned raw, without KitRs.clibRsMap.
        return jniGetAudioSound(getCameraHandle(), JniUtil.toJniClassName(ClibSoundData.class.getName()), data);
    }

    public int putAudioSound(ClibSoundData data) {
        return KitRs.clibRsMap(jniPutAudioSound(getCameraHandle(), JniUtil.toJniClassName(ClibSoundData.class.getName()), data));
    }

    public int requestAudioSpeak() {
        return KitRs.clibRsMap(jniRequestAudioSpeak(getCameraHandle()));
    }

    public int releaseAudioSpeak() {
        return KitRs.clibRsMap(jniReleaseAudioSpeak(getCameraHandle()));
    }

    /**
     * 录像相关接口
     */
    //获取视频信息
    public int getVideoInfo(int flag, ClibVideoInfo videoInfo) {
        return KitRs.clibRsMap(jniGetVideoInfo(getCameraHandle(), JniUtil.toJniClassName(ClibVideoInfo.class.getName()), flag, videoInfo));
    }

    public int setRecordEnable(boolean enabled) {
        return KitRs.clibRsMap(jniSetVideoRecordEnable(getCameraHandle(), enabled));
    }

    public int queryVtapList(int filter) {
        // Pairs with queryVtapListDatas: this call sends the query, and the array is read
        // afterwards with jniGetVtapList.
        return KitRs.clibRsMap(jniQueryVtapList(getCameraHandle(), filter));
    }

    public ClibVideoTapeInfo[] queryVtapListDatas() {
        return jniGetVtapList(getCameraHandle(), JniUtil.toJniClassName(ClibVideoTapeInfo.class.getName()));
    }

    public int startVtap(int index) {
        // As in startVideo, the camera handle also serves as the pipe handle.
        return KitRs.clibRsMap(jniStartVtap(getCameraHandle(), index, getCameraHandle()));
    }

    public int stopVtap() {
        return KitRs.clibRsMap(jniStopVtap(getCameraHandle()));
    }

    public int getVtapPicture(ClibVtapPicture picture) {
        return KitRs.clibRsMap(jniGetVtapLastPic(getCameraHandle(), JniUtil.toJniClassName(ClibVtapPicture.class.getName()), picture));
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // Null when no info was supplied, so callers must check the result.
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    public ClibCamera getCameraInfo() {
        if (mInfo != null) {
            return mInfo.mCamera;
        }
        return null;
    }

    public int getCameraHandle() {
        // Both the info and its camera record must exist; otherwise 0 is returned, and that 0 is
        // passed on to every native call.
        if (mInfo != null && mInfo.mCamera != null) {
            return mInfo.mCamera.getCameraHandle();
        }
        return 0;
    }

    @Override
    public String branchId() {
        return "branch.cameradev";
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int key, int value) {
        return 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The bit set is cleared before the single bit is set, so earlier contents never leak into
        // the result. Because the shared instance is returned, a later call changes what earlier
        // callers hold.
        mSwipeActions.clear();
        mSwipeActions.set(17);
        return mSwipeActions;
    }

    @Override
    public int getIconRid() {
        return R.drawable.camr2_c3_dev_icon_wifi;
    }

    @Override
    public int getNameRid() {
        return R.string.camr2_device_name;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero status resource wins. Only when it is 0 does the colour depend on whether the
        // data is valid: the theme title colour if valid, the offline colour if not.
        int resId = getCommDevStatusRes(true);

        if (resId == 0) {
            if (checkDataValid()) {
                return UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title, com.galmevo.base.R.color.comm_black_85);
            } else {
                return UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_dev_offline, com.galmevo.base.R.color.comm_offline_color);
            }
        }

        return resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder descBuilder = new SpannableStringBuilder();
        // Passing false here, where getMajorColorRid passes true, selects the text form of the
        // same status.
        int resId = getCommDevStatusRes(false);

        if (resId == 0) {
            // Example: a status of 0 with valid data gives the online text, coloured with the
            // title colour.
            descBuilder.append(ThemeManager.getString(R.string.bsvw_comm_online));
        } else {
            descBuilder.append(parseCommDevStatusText(resId));
        }

        // The whole description is coloured with the same resource that getMajorColorRid picks, so
        // the text and the colour always follow one status.
        descBuilder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, descBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return descBuilder;
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.CAMERA;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.camr2_colorful_c3_dev_icon_wifi;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean readOnly) {
        // Only read-only mode opens a page: the portrait camera control fragment, with the device
        // handle from getHandle() rather than the camera handle. Otherwise the method returns
        // false and opens nothing.
        if (readOnly) {
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            bundle.putBoolean("bf.k.orientation.land", false);
            SimpleActivity.startFragment(context, CameraPortControlFragment.class.getName(), bundle);
            return true;
        }
        return false;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public boolean checkDataValid() {
        // Besides the superclass check, the camera record must be present, since every native
        // wrapper depends on its handle.
        return super.checkDataValid() && mInfo != null && mInfo.mCamera != null;
    }

    /**
     * All the wrappers above route through these native functions; each takes the camera handle as
     * its first argument.
     */
    private static native int jniDoPtzRoll(int cameraHandle, int angle, int hspeed);

    private static native int jniStartPtzRoll(int cameraHandle, int hspeed, int vspeed);

    private static native int jniStopPtzRoll(int cameraHandle);

    private static native int jniSetPtzRollPos(int cameraHandle, short hpos, short vpos);

    private static native int jniLocalVideoRecord(int cameraHandle, String path, boolean enable);

    private static native int jniStartVideo(int pipeHandle, int cameraHandle);

    private static native int jniStopVideo(int cameraHandle);

    public static native byte[] jniGetVideoPicture(int pipeHandle);

    private static native int jniVideoSurfaceCreated(int surfaceHandle);

    private static native int jniVideoSurfaceChanged(int surfaceHandle, int width, int height);

    private static native int jniVideoSurfaceDrawFrame(int cameraHandle);

    public static native int jniGetVideoStat(int cameraHandle, String className, ClibVideoStat videoStat);

    private static native int jniSetVideoQuality(int cameraHandle, int quality, int frequency, int x, int y);

    private static native int jniFlipVideo(int cameraHandle);

    public static native int jniGetAudioSound(int cameraHandle, String syntName, ClibSoundData soundData);

    public static native int jniPutAudioSound(int cameraHandle, String className, ClibSoundData soundData);

    public static native int jniRequestAudioSpeak(int cameraHandle);

    public static native int jniReleaseAudioSpeak(int cameraHandle);

    public static native int jniGetVideoInfo(int cameraHandle, String className, int flag, ClibVideoInfo videoInfo);

    private static native int jniSetVideoRecordEnable(int cameraHandle, boolean enable);

    private static native int jniQueryVtapList(int cameraHandle, int filter);

    private static native ClibVideoTapeInfo[] jniGetVtapList(int cameraHandle, String className);

    private static native int jniStartVtap(int pipeHandle, int startIndex, int cameraHandle);

    private static native int jniStopVtap(int pipeHandle);

    public static native int jniGetVtapLastPic(int cameraHandle, String clibVtapPicture, ClibVtapPicture clibVtapPic);
}
