/*
 * Fetches advertisement settings as JSON from a server, downloads the listed images into an
 * internal-storage folder chosen by language, and answers whether and how ads can be shown.
 * getAdverInfo issues the request, and a changed response or a failed last download leads to
 * getImgFile and startDownloadFiles, whose callbacks record the outcome. The response text and the
 * download result are kept in shared preferences under keys suffixed with the current language.
 * The readers parse the response again on each call, and all state lives in one lazily created
 * instance.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.AdvertBean;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与广告相关工具类.<BR>
 * 1.从服务器获取广告信息<BR>
 * 2.对外提供接口获取本地广告信息<BR>
 *
 */
public class AdvertismentHelper {
    public static final String TAG = "AdvertismentHelper";
    public static final String JSONVERSION = "version";
    private static final String JSONAD_IS_ENABLE = "ad_is_enable";
    private static final String JSONAD_LIST = "ad_list";
    private static final String JSONPAGEINDEX = "pageindex";
    private static final String JSONIS_ADD_INFO = "is_add_info";
    private static final String JSONANIMATION = "animation";
    private static final String JSONAD_PAGE_URL = "ad_page_url";
    private static final String JSONAD_IMGPATH = "ad_imgpath";
    private static final String JSONAD_LINKURL = "ad_linkurl";
    private static final String JSONAD_SHOWTIME = "ad_showtime";

    private static AdvertismentHelper sInstance;
    private static String advDir = "adv_img";
    private IFileStore mInnerStore;
    private int mCurProgress = 0;
    /**
     * Once any image is rejected or fails, this stays false for the rest of the batch; it is
     * written to preferences as the download result.
     */
    private boolean isDownSuccess = true;
    private String mCurLanguage;
    /**
     * Latest response text; once it is non-empty it is reused, and the stored copy is read only
     * while it is empty.
     */
    private String mResponse;

    public static AdvertismentHelper getInstance() {
        if (sInstance == null) {
            synchronized (AdvertismentHelper.class) {
                if (sInstance == null) {
                    sInstance = new AdvertismentHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Positions the internal store using advDir and the locale's language; the store's current
     * file then serves as the image folder for building paths and for deletion.
     */
    private AdvertismentHelper() {
        mInnerStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        mCurLanguage = ShareData.sLanguageManager.getCurLocale().getLanguage();
        mInnerStore.changeDir(advDir, mCurLanguage);
    }

    /**
     * 开始从服务器下载广告信息.从应用集成的网站获取.
     * sn设备sn根据实际情况选择是否传递
     */
    public void getAdverInfo(@Nullable String sn, String language, int height) {
        // 获取到人力设置的语言 eg:zh en non
        mCurLanguage = language;
        Map<String, String> urlParamMaps = new HashMap<>();
        String url = UiShareData.sPrivProvider.getReqAdUrl(urlParamMaps);
        // Without a URL nothing is requested and the store directory stays where it was.
        if (TextUtils.isEmpty(url)) {
            Log.Tools.e("The advertisement url is empty.");
            return;
        }
        // 网络请求帖子参数
        urlParamMaps.put("height", String.valueOf(height));
        if (sn != null) {
            urlParamMaps.put("sn", sn);
        }
        // language must not be null because equals is called on it; only "en" becomes english, and
        // any other value, such as "zh", is sent as chinese.
        if (language.equals("en")) {
            urlParamMaps.put("language", "english");
        } else {
            urlParamMaps.put("language", "chinese");
        }
        // 开始请求广告数据
        String finalUrl = url;
        CommHttpsHelper.getInstance().get(finalUrl, urlParamMaps, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.Fragment.d("lllyyy Advertisment responce " + result);
                // Does nothing when the reply matches the stored text and the last download
                // succeeded; otherwise the reply becomes mResponse.
                if (isNeedRefresh(result)) {
                    mResponse = result;
                    // With ads disabled, the reply is stored at once and the image folder is
                    // deleted, because there are no images to fetch.
                    if (getAdvIsEnable()) {
                        getImgFile();
                    } else {
                        saveAdvResponce(mResponse);
                        deleteAdvSDPath();
                    }
                }
            }
        });
        // This runs right after the request is issued, not when the reply arrives. Because
        // mCurLanguage was just set to language, a non-empty language steps up one level and into
        // the folder of that language.
        if (TextUtils.isEmpty(mCurLanguage)) {
            mInnerStore.changeDir(language);
        } else {
            mInnerStore.changeDir("..", language);
        }
    }

    /**
     * Gathers each ad's link URL and image path into two parallel arrays with matching indexes,
     * falling back to the stored response when none is held in memory.
     */
    private void getImgFile() {
        if (TextUtils.isEmpty(mResponse))
            mResponse = getAdvResponce();
        List<AdvertBean> list = resolveAdverData(mResponse);
        int len = list.size();
        String[] linkUrl = new String[len];
        String[] imgPath = new String[len];
        AdvertBean adBean = null;
        for (int i = 0; i < len; i++) {
            adBean = list.get(i);
            linkUrl[i] = adBean.mAdLinkUrl;
            imgPath[i] = adBean.mImgPath;
        }
        startDownloadFiles(linkUrl, imgPath);
    }

    private boolean deleteAdvSDPath() {
        String pathAdv = mInnerStore.getCurrentFile().getAbsolutePath();
        Log.Fragment.d("AdvertismentHelper lllyyy delete temp path : %s.", pathAdv);
        return mInnerStore.remove(pathAdv);
    }

    /**
     * 对比本地存储json.判断是否需要更新json
     */
    private boolean isNeedRefresh(@NonNull String data) {
        // Also true on the first run, because the stored download result defaults to false.
        return !data.equals(getAdvResponce()) || !getDownResult();
    }

    private String getAbsolutePath(String imgName) {
        StringBuilder sb = new StringBuilder();
        return sb
               .append(mInnerStore.getCurrentFile().getAbsolutePath())
               .append("/")
               .append(imgName)
               .toString();
    }

    /**
     * Resolves both paths canonically and requires the target to lie strictly below the folder.
     * With base /a/en, "x.png" passes, but "../zh/x.png" resolves to /a/zh/x.png and fails; an I/O
     * error also counts as outside.
     */
    private boolean isInAdvDir(String imgName) {
        try {
            String base = mInnerStore.getCurrentFile().getCanonicalPath();
            String target = new File(getAbsolutePath(imgName)).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds one bean per ad_list entry and leaves absent fields at their defaults. On a JSON
     * error it returns the beans parsed so far, so bad or empty text yields a partial or empty
     * list.
     */
    private List<AdvertBean> resolveAdverData(String advJason) {
        List<AdvertBean> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(advJason);
            JSONArray adList = jsonObject.getJSONArray(JSONAD_LIST);
            int lenArray = adList.length();
            for (int i = 0; i < lenArray; i++) {
                AdvertBean adBean = new AdvertBean();
                JSONObject obj = adList.getJSONObject(i);
                if (obj.has(JSONPAGEINDEX)) {
                    adBean.mPageIndex = obj.getInt(JSONPAGEINDEX);
                }
                if (obj.has(JSONIS_ADD_INFO)) {
                    adBean.mIsAddInfo = obj.getInt(JSONIS_ADD_INFO);
                }
                if (obj.has(JSONANIMATION)) {
                    adBean.mAnimation = obj.getInt(JSONANIMATION);
                }
                if (obj.has(JSONAD_PAGE_URL)) {
                    adBean.mPageUrl = obj.getString(JSONAD_PAGE_URL);
                }
                if (obj.has(JSONAD_IMGPATH)) {
                    adBean.mImgPath = obj.getString(JSONAD_IMGPATH);
                }
                if (obj.has(JSONAD_LINKURL)) {
                    adBean.mAdLinkUrl = obj.getString(JSONAD_LINKURL);
                }
                list.add(adBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void startDownloadFiles(String[] saveUrl, String[] filenames) {
        String absFilename = null;
        final int total = saveUrl.length;
        // 每批下载重新计数
        mCurProgress = 0;
        // Reset together with the counter so that a failure from an earlier batch does not carry
        // over.
        isDownSuccess = true;
        for (int i = 0; i < total; i++) {
            // A rejected path records failure at once and is never counted, so the counter cannot
            // reach total and the response is not saved for this batch.
            if (!isInAdvDir(filenames[i])) {
                isDownSuccess = false;
                saveDownResult(isDownSuccess);
                Log.Fragment.d("AdvertismentHelper download adv img error!");
                continue;
            }
            // 设置文件下载的保存路径
            absFilename = getAbsolutePath(filenames[i]);
            Log.Fragment.d(
                "AdvertismentHelper lllyyy download file absFilename : %s.",
                absFilename);
            CommHttpsHelper.getInstance()
			   .download(saveUrl[i], absFilename,
					new CallBack<String>() {

				@Override
				public void onSuccess(String result) {
					// The response is saved only when the success count equals the batch size.
					// With 3 images and one error, the count stops at 2, the stored text stays
					// old, and the next fetch refreshes again.
					mCurProgress++;
					if (mCurProgress == total) {
						saveAdvResponce(mResponse);
						Log.Fragment.d("AdvertismentHelper lllyyy download adv img finish!!");
					}
					Log.Fragment.d(
							"AdvertismentHelper lllyyy onSuccess : %s",
							result);
				}

				@Override
				public void onError(Throwable ex) {
					super.onError(ex);
					isDownSuccess = false;
					Log.Fragment.d("AdvertismentHelper download adv img error!");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Writes the shared flag each time a download ends, so any earlier failure in
					// the batch is kept in the stored result.
					saveDownResult(isDownSuccess);
				}
            });
        }
    }

    /**
     * Keys take mCurLanguage as it stands at call time, so each language keeps its own response
     * and download result.
     */
    private void saveAdvResponce(String responce) {
        StoreManager.getInstance().getDefaultSharedPrfInterface()
                    .save("advResponce" + mCurLanguage, responce);
    }

    private String getAdvResponce() {
        return StoreManager.getInstance().getDefaultSharedPrfInterface()
               .take("advResponce" + mCurLanguage, "");
    }

    private void saveDownResult(boolean isDownSuccess) {
        StoreManager.getInstance().getDefaultSharedPrfInterface()
                    .save("adv_down_result" + mCurLanguage, isDownSuccess);
    }

    private boolean getDownResult() {
        return StoreManager.getInstance().getDefaultSharedPrfInterface()
               .take("adv_down_result" + mCurLanguage, false);
    }

    /**
     * True only when ad_is_enable is present and equals 1; a missing key or text that cannot be
     * parsed gives false.
     */
    private boolean getAdvIsEnable(){
        if (TextUtils.isEmpty(mResponse))
            mResponse = getAdvResponce();
        boolean ret = false;
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            if (jsonObject.has(JSONAD_IS_ENABLE)) {
                int isEnable = jsonObject.getInt(JSONAD_IS_ENABLE);
                ret = isEnable == 1;
            }
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * 广告是否可以显示
     * @return true广告可以显示
     */
    public boolean isAdvCanShow() {
        // Requires ads to be enabled, at least one image inside the folder and on disk, and a
        // recorded successful download.
        return getAdvIsEnable() && getAdvImgPath().size() > 0 && getDownResult();
    }

    public int getAdvShowTime() {
        if (TextUtils.isEmpty(mResponse))
            mResponse = getAdvResponce();
        int progressTime = 0;
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            if (jsonObject.has(JSONAD_SHOWTIME)) {
                progressTime= jsonObject.getInt(JSONAD_SHOWTIME);
            }
        } catch (JSONException e) {
        }
        return progressTime;
    }

    /**
     * Parses the response again on each call and keeps only ads whose image path stays inside the
     * folder and exists there, setting each kept ad's absolute local path.
     */
    public List<AdvertBean> getAdvImgPath() {
        if (TextUtils.isEmpty(mResponse))
            mResponse = getAdvResponce();
        List<AdvertBean> list = resolveAdverData(mResponse);
        List<AdvertBean> endList = new ArrayList<>();
        for (AdvertBean bean : list) {
            if (isInAdvDir(bean.mImgPath) && mInnerStore.existFile(bean.mImgPath)) {
                bean.mLocalPath = getAbsolutePath(bean.mImgPath);
                endList.add(bean);
            }
        }
        return endList;
    }
}
