/*
 * Shows lock user avatars from bundled drawables or from images on an upload server, and uploads
 * custom images there. Each user maps to a key from buildUserIconUUID. That key links three static
 * maps: the last server URL, the time of the last request and the ImageView waiting on a reply.
 * showUserIcon chooses the bundled or server path from the picture id. The server path goes
 * through requestIconSummary, which records the request time and caches the returned URL;
 * postIconToServer also fills the URL cache after an upload.
 */
package com.galmevo.htllock.helper;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * hlck 用户图标管理类
 */
public final class HtlLockIconManager {
    /**
     * Ids below 50 other than 49 select bundled icons; 49 and ids of 50 or more are served from
     * the server, with 49 using the v2 path and the user's index as file index.
     */
    public static final short PIC_INDEX_SPECIAL = 49; // 用户主动设置图标特殊值
    public static final int MAX_USER_ICON = 50; // 最大用户图标值(大于等于此值为自定义图片), 其中49为用户设置图片

    /**
     * showUserIcon reuses a cached URL without a new request only when the last request is less
     * than 10,000 ms old.
     */
    private static final int DEX_REQ_ICON_TIME = 10 * 1000; // 默认的请求图标的时间间隔(ms)

    /**
     * Path segments for the upload helper; they also prefix the cache keys built by
     * buildUserIconUUID.
     */
    private static final String[] ICON_PATH_DEF = {"htllock", "icon"};
    private static final String[] ICON_PATH_V2_DEF = {"htllock", "icon_v2"};

    // 用户默认图标资源
    private static final int[] sUserIcons = {
            R.drawable.hlck_user_icon_0,
            R.drawable.hlck_user_icon_1,
            R.drawable.hlck_user_icon_2,
            R.drawable.hlck_user_icon_3,
            R.drawable.hlck_user_icon_4,
            R.drawable.hlck_user_icon_5,
            R.drawable.hlck_user_icon_6,
            R.drawable.hlck_user_icon_7,
            R.drawable.hlck_user_icon_8,
            R.drawable.hlck_user_icon_9,
            R.drawable.hlck_user_icon_10,
            R.drawable.hlck_user_icon_11,
            R.drawable.hlck_user_icon_12,
    };
    /**
     *  maps between uuid and url.
     */
    private static final Map<String, String> sCacheIconUrls = new HashMap<>();
    /**
     * map between uuid and time, reject frequent request to server.
     */
    private static final Map<String, Long> sCacheLastReqTimes = new HashMap<>();
    /**
     * map between uuid and view, request from server may delay
     */
    private static final Map<String, ImageView> sCacheReqViews = new HashMap<>();



    /**
     * 获取默认的用户图标列表
     */
    public static int[] getUserIcons() {
        // The shared array itself is returned, so writing into it changes the icons used by every
        // method here.
        return sUserIcons;
    }

    /**
     * 上传图标到云端
     * @param file  要上传的图标
     * @param picIndex  图标对应画面索引
     * @param uuid  过程uuid
     */
    public static boolean postIconToServer(final File file, final int picIndex, final String uuid) {
        // The v2 path is used only for the special index 49; every other index uploads to the
        // plain path.
        CommUploadHelper.UrlBuilder urlBuilder = new CommUploadHelper.UrlBuilder("post");
        if (picIndex == PIC_INDEX_SPECIAL) {
            urlBuilder.filePath(ICON_PATH_V2_DEF);
        } else {
            urlBuilder.filePath(ICON_PATH_DEF);
        }
        urlBuilder.uploadFile(file);
        Log.Tools.i("post icon to server,the file : %s ,pic_index : %d.", file.getAbsoluteFile(), picIndex);
        return CommUploadHelper.getHelper().upload(urlBuilder, new UploadCallBack() {
            @Override
            public void onSuccess(UploadResponse response) {
                // On success the URL is cached and the request time set to 0, so now minus 0 fails
                // showUserIcon's 10-second check and the next display asks the server again; the
                // local file is deleted only after a successful upload.
                if (response.isSuccessful()) {
                    sCacheIconUrls.put(uuid, response.getResponseUrl());
                    sCacheLastReqTimes.put(uuid, 0L);
                    file.delete();
                }
            }
        });
    }

    public static String buildIconFileName(long sn, int index) {
        // E.g. sn 1001 and index 3 give "1001_3.png"; requestIconSummary fetches by the same name.
        return sn + "_" + index + ".png";
    }

    /**
     * 请求自定义图标的摘要
     * @param sn 设备sn
     * @param user 待查询的用户信息
     */
    public static boolean requestIconSummary(final long sn, final ClibUserManage user,
                                             final ICallBack<String> callBack) {
        if (user == null || callBack == null) {
            return false;
        }
        // 获取有效图标索引
        final int index;
        // The file index is the user's own index for id 49 and the id itself for 50 and up; other
        // ids are bundled icons, so the method returns true without any request or callback.
        if (user.getPicId() == PIC_INDEX_SPECIAL) {
            // 用户图标设置特殊值
            index = user.getIndex();
        } else if (user.getPicId() >= MAX_USER_ICON) {
            index = user.getPicId();
        } else {
            // 本地默认图标, 无需请求
            return true;
        }
        // 构建唯一标识
        final String reqUuid = buildUserIconUUID(sn, user);
        // The time is stored before sending, so the 10-second check in showUserIcon measures from
        // the start of this request.
        sCacheLastReqTimes.put(reqUuid, System.currentTimeMillis());
        CommUploadHelper.UrlBuilder urlBuilder = new CommUploadHelper.UrlBuilder("get");
        if (user.getPicId() == PIC_INDEX_SPECIAL) {
            urlBuilder.filePath(ICON_PATH_V2_DEF);
        } else {
            urlBuilder.filePath(ICON_PATH_DEF);
        }
        urlBuilder.fileName(buildIconFileName(sn, index));
        // Returns the helper's result for starting the request; onSuccess reaches the caller only
        // for successful responses, after the URL is cached.
        boolean bRet = CommUploadHelper.getHelper().request(urlBuilder, new UploadCallBack() {
            @Override
            public void onStart() {
                super.onStart();
                callBack.onStart();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callBack.onError(e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callBack.onFinish();
            }

            @Override
            public void onSuccess(UploadResponse response) {
                if (response.isSuccessful()) {
                    sCacheIconUrls.put(reqUuid, response.getResponseUrl());
                    callBack.onSuccess(response.getResponseUrl());
                }
            }
        });
        return bRet;
    }

    public static String buildUserIconUUID(long sn, ClibUserManage user) {
        StringBuilder sb = new StringBuilder();
        if (user.getPicId() == PIC_INDEX_SPECIAL) {
            for (String str : ICON_PATH_V2_DEF)
                sb.append(str).append("_");
        } else {
            for (String str : ICON_PATH_DEF)
                sb.append(str).append("_");
        }
        // The key joins the path segments with underscores, then adds sn, picture id and user
        // index; e.g. sn 1001, picId 60, index 2 gives "htllock_icon_1001_60_2", while picId 49
        // uses the "htllock_icon_v2_" prefix.
        return sb.append(sn).append("_").append(user.getPicId())
                .append("_").append(user.getIndex()).toString();
    }

    /**
     * 获取默认的用户图标
     * @param picId 用户图标ID
     * @return 默认的用户图标资源
     */
    public static int getDefUserIconRid(short picId) {
        // Wraps the id by the 13 bundled icons, e.g. id 15 gives index 2.
        return sUserIcons[picId%sUserIcons.length];
    }

    /**
     * 显示用户图标
     * @param sn 设备sn
     * @param user 要显示的用户
     * @param iconView 显示图标的imageView
     */
    public static boolean showUserIcon(final long sn, final ClibUserManage user, final ImageView iconView) {
        if (user == null || iconView == null) {
            return false;
        }
        short picId = user.getPicId();
        final String reqUuid = buildUserIconUUID(sn, user);
        if (picId == PIC_INDEX_SPECIAL || picId >= MAX_USER_ICON) {
            // 1. 表示此画面为显示缓存的特殊图片, 或者是用户自定义图片
            String urlCache = sCacheIconUrls.get(reqUuid);
            // 避免频繁发送请求
            if (!SysUtils.Text.isEmpty(urlCache)
                    && (System.currentTimeMillis() - sCacheLastReqTimes.get(reqUuid) < DEX_REQ_ICON_TIME)) {
                // Fast path: a URL cached by a request or upload less than 10 s ago is loaded
                // directly and no request is sent.
                Picasso.get().load(urlCache).into(iconView);
                Log.Tools.d("set user icon but the time too short,the cache url : "
                        + urlCache);
                return true;
            }
            // The view is stored per key, so if showUserIcon runs again for the same user before
            // the reply, the newer view receives the image.
            sCacheReqViews.put(reqUuid, iconView);
            return requestIconSummary(sn, user, new CallBack<String>(){
                @Override
                public void onStart() {
                    super.onStart();
                    String url = sCacheIconUrls.get(reqUuid);
                    // While waiting, a cached URL is loaded from Picasso's local cache only
                    // (OFFLINE policy, no placeholder); without one, the first bundled icon is
                    // shown.
                    if (SysUtils.Text.isEmpty(url)) {
                        iconView.setImageResource(sUserIcons[0]);
                    } else {
                        Log.Tools.d("start to request icon summary,cache url : " + url);
                        Picasso.get()
                                .load(url)
                                .noPlaceholder()
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(iconView);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The pending view is dropped once the request ends.
                    sCacheReqViews.remove(reqUuid);
                }

                @Override
                public void onSuccess(final String url) {
                    Log.Tools.i("the user icon summary is : " + url);
                    if (!TextUtils.isEmpty(url)) {
                        // Uses the latest view registered for this key, falling back to this
                        // call's view if the entry is gone.
                        ImageView imgView = sCacheReqViews.get(reqUuid);
                        if (imgView == null) {
                            imgView = iconView;
                        }
                        // The view's current image is kept as the placeholder while the URL loads;
                        // if the view is empty, the first bundled icon is used.
                        Drawable drawable = imgView.getDrawable();
                        if (drawable == null)
                            drawable = ThemeManager.getDrawable(sUserIcons[0]);
                        Picasso.get()
                                .load(url)
                                .placeholder(drawable)
                                .into(imgView);
                    }
                }
            });
        } else {
            // 2. 表示用户使用的是系统默认的图片
            if (picId < 0 || picId >= sUserIcons.length) {
                // Ids outside the 13 bundled icons, including negatives and 13 to 48, show the
                // first icon here, whereas getDefUserIconRid wraps them by modulo.
                iconView.setImageResource(sUserIcons[0]);
            } else {
                iconView.setImageResource(sUserIcons[picId]);
            }
            // 清除云端缓存的相关信息
            sCacheIconUrls.remove(reqUuid);
            sCacheLastReqTimes.remove(reqUuid);
            sCacheReqViews.remove(reqUuid);
            return true;
        }
    }
}
