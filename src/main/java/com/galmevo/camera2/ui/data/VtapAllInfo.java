/*
 * Bundles one time-lapse frame with its video info and statistics, so a single object can carry
 * all three.
 */
package com.galmevo.camera2.ui.data;

import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;

public class VtapAllInfo {
    public VtapPicture mVtapPic;
    public ClibVideoInfo mVideoInfo;
    public ClibVideoStat mVideoStat;

    /**
     * Each part is created eagerly, so the getters return non-null unless a public field is
     * reassigned.
     */
    public VtapAllInfo(){
        mVtapPic = new VtapPicture();
        mVideoInfo = new ClibVideoInfo();
        mVideoStat = new ClibVideoStat();
    }

    public VtapPicture getVtapPic() {
        return mVtapPic;
    }

    public ClibVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public ClibVideoStat getVideoStat() {
        return mVideoStat;
    }
}
