/*
 * Loads the user's scene rules from a server and runs them, then lays the rules out into 24 widget
 * slots across four pages of six and tells the widget to redraw. It is a lazily created singleton
 * whose preference store keeps the domain name, key, user and home ids, the enable flag and a
 * per-handle sort order, as fallbacks for the in-memory values. updateWidgetInfo fills mWidgetInfo
 * from the native layer; until a domain name is known from either place, every request method logs
 * and returns. A successful query or run goes through buildBundle to explorRule, which applies the
 * saved order in handleLocalData, builds mShellInfo and broadcasts an update. addPage and descPage
 * then step mCurPage within the page count.
 */
package com.galmevo.lnkg.ui.widget.data;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.lnkg.LnkgServerUrl;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.data.ClibWidgetInfo;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.ui.widget.WidgetInner;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetHelper extends AbsConfigHelper {
    /**
     * Private, so getInstance is the only way to get an object; the config name
     * "scene_local_config" is passed to the base helper.
     */
    private WidgetHelper() {
        super("scene_local_config");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an object.
     */
    public static WidgetHelper getInstance() {
        if (instance == null) {
            synchronized (WidgetHelper.class) {
                if (instance == null) {
                    instance = new WidgetHelper();
                }
            }
        }
        return instance;
    }

    private static WidgetHelper instance;

    /**
     * Checked after each layout is built: when true, one more query is sent, and the flag is then
     * cleared.
     */
    private boolean isFirstCommand;
    /**
     * True during the 3-second window after hookUpdateWidgetInfo sends a query; calls made inside
     * that window are dropped.
     */
    private boolean isDelayStatus = false;
    /**
     * Created on first use in hookUpdateWidgetInfo, on the thread that makes that call.
     */
    private Handler mDelayHandler;
    /**
     * 1-based page shown by the widget; reset to 1 on each new layout and moved by addPage and
     * descPage.
     */
    private int mCurPage;

    /**
     * Filled in place by the native call in updateWidgetInfo; its doname and key take priority
     * over the stored copies.
     */
    public ClibWidgetInfo mWidgetInfo = new ClibWidgetInfo();
    /**
     * The layout the widget reads: slots, total page count and current page. explorRule replaces
     * the whole object instead of editing it.
     */
    public WidgetShellBean mShellInfo = new WidgetShellBean();

    /**
     * The saved order is stored per community handle. When there is no factory or interface, the
     * handle stays 0 and the key becomes "scene_sort_result_0". Returns an empty string when
     * nothing has been saved.
     */
    private String getLocalOrder() {
        CmntyInterface cmntyInterface = null;
        if (UiShareData.sApiFactory != null) {
            cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }
        int handle = 0;
        if (cmntyInterface != null) {
            handle = cmntyInterface.getHandle();
        }
        return mSharedPrfHelper.take("scene_sort_result_" + handle, "");
    }

    public void saveDoname(String doname) {
        mSharedPrfHelper.save("key.store.doname", doname);
    }

    private String takeDoname() {
        return mSharedPrfHelper.take("key.store.doname", "");
    }

    public void saveWidgetKey(String key) {
        mSharedPrfHelper.save("key.store.wdgt.key", key);
    }

    private String takeWidgetKey() {
        return mSharedPrfHelper.take("key.store.wdgt.key", "");
    }

    /**
     * The home and user ids are stored so that a later request can still send the last known
     * non-zero id.
     */
    private void saveHomeId(int homeId) {
        mSharedPrfHelper.save("wdgt.home.id", homeId);
    }

    private int takeHomeId() {
        return mSharedPrfHelper.take("wdgt.home.id", 0);
    }

    private void saveUserId(int userId) {
        mSharedPrfHelper.save("wdgt.user.id", userId);
    }

    private int takeUserId() {
        return mSharedPrfHelper.take("wdgt.user.id", 0);
    }

    public void saveWidgetEnable(boolean isEnable) {
        mSharedPrfHelper.save("is.widget.enable", isEnable);
    }

    private boolean takeWidgetEnable() {
        return mSharedPrfHelper.take("is.widget.enable", false);
    }

    /**
     * After the native call fills mWidgetInfo, its doname and key are written to storage so
     * getDoname and getWidgetKey can fall back to them if the in-memory values are empty later.
     */
    public void updateWidgetInfo() {
        LnkgInfo.jniGetWidgetInfo(JniUtil.toJniClassName(ClibWidgetInfo.class), mWidgetInfo);
        if (mWidgetInfo != null) {
            saveDoname(mWidgetInfo.mDoname);
            saveWidgetKey(mWidgetInfo.mKey);
        }
    }

    /**
     * The live id is used when it is non-zero and differs from the stored one; it is then saved.
     * In every other case the stored id is returned. For example, live 0 with stored 42 gives 42.
     */
    private int getUserId() {
        int userId = 0;

        CmntyUserInterface userInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        if (userInterface != null) {
            userId = userInterface.getUserId();
        }

        int storedUserId = takeUserId();

        if (userId != 0 && storedUserId != userId) {
            saveUserId(userId);
        } else {
            userId = storedUserId;
        }

        return userId;
    }

    /**
     * Follows the same rule as getUserId, using the community id and the stored home id.
     */
    private int getHomeId() {
        int homeId = 0;

        CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        if (cmntyInterface != null) {
            homeId = cmntyInterface.getId();
        }

        int storedHomeId = takeHomeId();

        if (homeId != 0 && storedHomeId != homeId) {
            saveHomeId(homeId);
        } else {
            homeId = storedHomeId;
        }

        return homeId;
    }

    /**
     * Returns null when no domain name is known, which makes each request method log and stop.
     * Otherwise it builds an https address with the path /cgi-bin/homequery on that host and
     * passes it through LnkgServerUrl.of.
     */
    private String getWidgetUrl() {
        String doname = getDoname();
        if (SysUtils.Text.isEmpty(doname)) {
            return null;
        }
        return LnkgServerUrl.of(SysUtils.Text.format("https://%s/cgi-bin/homequery", doname));
    }

    /**
     * Uses the in-memory value first and the stored value only when that one is empty.
     */
    private String getDoname() {
        String doname = "";
        if(mWidgetInfo != null) {
            doname = mWidgetInfo.mDoname;
        }

        if (TextUtils.isEmpty(doname)) {
            doname = takeDoname();
        }

        return doname;
    }

    /**
     * Same fallback order as getDoname: the in-memory key first, then the stored key.
     */
    private String getWidgetKey() {
        String key = "";
        if(mWidgetInfo != null) {
            key = mWidgetInfo.mKey;
        }

        if(SysUtils.Text.isEmpty(key)) {
            key = takeWidgetKey();
        }

        return key;
    }

    /**
     * Starts WidgetInner only if the widget was enabled earlier; saving true again leaves the flag
     * unchanged. The service receives -100 under the extra key "commad".
     */
    public void startService() {
        if (takeWidgetEnable()) {
            WidgetHelper.getInstance().saveWidgetEnable(true);
            Intent intent = new Intent(ShareData.sAppContext, WidgetInner.class);
            intent.putExtra("commad", -100);
            ShareData.sAppContext.startService(intent);
        }
    }

    /**
     * Throttles queries. The first call sends one and opens a 3-second window, and calls inside
     * the window do nothing. For example, calls at 0 s and 1 s send one query, and a call at 3.5 s
     * sends another. The flag is cleared by a task posted to this handler's thread.
     */
    public void hookUpdateWidgetInfo() {
        if (mDelayHandler == null) {
            mDelayHandler = new Handler();
        }
        if (!isDelayStatus) {
            isDelayStatus = true;
            queryWidgetData();
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDelayStatus = false;
                }
            }, 3000);
        }
    }

    /**
     * A successful response goes to buildBundle as a query, so a result of 2 does not trigger the
     * jump into the app.
     */
    public void queryWidgetData() {
        String url = getWidgetUrl();
        if (SysUtils.Text.isEmpty(url)) {
            Log.Tools.e("queryWidgetData url is null.");
            return;
        }

        Map<String, String> prms = new HashMap<>();
        prms.put("mode", "querylinkage");
        prms.put("user_id", String.valueOf(getUserId()));
        prms.put("home_id", String.valueOf(getHomeId()));
        prms.put("key", getWidgetKey());
        prms.put("app_version", BsLogicUtils.Apk.getAppVersionName());

        CommHttpsHelper.getInstance().get(url, prms, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                buildBundle(data, true);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                Log.Http.e("queryWidgetData error");
            }
        });
    }

    /**
     * Runs one rule with the remembered user and home ids; unlike queryWidgetData, it sends no
     * app_version. The response goes to buildBundle as a non-query, so a result of 2 also opens
     * the main page.
     */
    public void excuteWidget(int ruleId) {
        String url = getWidgetUrl();
        if (SysUtils.Text.isEmpty(url)) {
            Log.Tools.e("excuteWidget url is null.");
            return;
        }

        Map<String, String> prms = new HashMap<>();
        prms.put("mode", "execlinkage");
        prms.put("rule_id", String.valueOf(ruleId));
        prms.put("user_id", String.valueOf(getUserId()));
        prms.put("home_id", String.valueOf(getHomeId()));
        prms.put("key", getWidgetKey());

        CommHttpsHelper.getInstance().get(url, prms, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                buildBundle(data, false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                Log.Http.e("excuteWidget error");
            }

        });
    }

    /**
     * 执行推送通知栏上的场景
     *
     * @param user  用户id
     * @param home  homeid
     * @param ruleId  场景规则id
     */
    public void execNotiScene(int user, int home, int ruleId) {
        // Sends the ids passed in, not the remembered ones; response handling is the same as in
        // excuteWidget.
        String url = getWidgetUrl();
        if (SysUtils.Text.isEmpty(url)) {
            Log.Tools.e("execNotiScene url is null.");
            return;
        }

        Map<String, String> prms = new HashMap<>();
        prms.put("mode", "execlinkage");
        prms.put("rule_id", String.valueOf(ruleId));
        prms.put("user_id", String.valueOf(user));
        prms.put("home_id", String.valueOf(home));
        prms.put("key", getWidgetKey());

        CommHttpsHelper.getInstance().get(url, prms, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                buildBundle(data, false);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                Log.Http.e("execNotiScene error");
            }

        });
    }

    /**
     * 执行桌面图标上的场景, 这里用log来提醒执行状态, 用Toast来提醒
     *
     * @param user  用户id
     * @param home  homeid
     * @param ruleId  场景规则id
     */
    public void execLauncherScene(int user, int home, int ruleId) {
        String url = getWidgetUrl();
        if (SysUtils.Text.isEmpty(url)) {
            Log.Tools.e("execLauncherScene url is null.");
            return;
        }

        Map<String, String> prms = new HashMap<>();
        prms.put("mode", "execlinkage");
        prms.put("rule_id", String.valueOf(ruleId));
        prms.put("user_id", String.valueOf(user));
        prms.put("home_id", String.valueOf(home));
        prms.put("key", getWidgetKey());

        // 不输出key
        Log.Tools.e("execLauncherScene rule_id = %s, url = %s.", String.valueOf(ruleId), url);
        CommHttpsHelper.getInstance().get(url, prms, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The value stays -1 when the body is empty, has no result field, or is not valid
                // JSON, and doBackResult reports that as a failure.
                int retCode = -1; // 默认失败
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        retCode = json.has("result") ? json.getInt("result") : retCode;
                        Log.Tools.d("widget response=" + data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                doBackResult(retCode);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Network errors take the same failure path as a -1 result.
                doBackResult(-1);
                Log.Tools.e("execLauncherScene error");
            }


            // Shows a success toast for 0. For 1 or 2 it first refreshes mWidgetInfo from the
            // native layer, then reports failure; any other code also reports failure. Unlike
            // buildBundle, it never rebuilds the layout or opens the app.
            private void doBackResult(int retCode) {
                String textHint = "";

                Log.Tools.d("launcher exc finish : ret " + retCode);
                switch (retCode) {
                    case 0:
                        textHint = ThemeManager.getString(R.string.cmty_wdgt_btn_execute_success);
                        break;
                    case 1:
                    case 2:
                        WidgetHelper.getInstance().updateWidgetInfo();
                        textHint = ThemeManager.getString(R.string.cmty_wdgt_btn_execute_fail);
                        break;
                    case -1:
                    default:
                        textHint = ThemeManager.getString(R.string.cmty_wdgt_btn_execute_fail);
                        break;
                }

                AlertToast.showAlert(ShareData.sAppContext, textHint);
            }
        });
    }

    /**
     * Branches on the JSON result. 0 rebuilds the layout from the body, and 1 starts a native
     * query. 2 also starts a native query, but only for run requests; it then shows a toast and
     * opens the main page 2 seconds later. A missing result, any other code, or invalid JSON only
     * leads to the stack trace being printed.
     */
    private void buildBundle(String data, boolean isQuery) {
        Log.Http.d("wdgtdbg widget response : " + data);
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("result")) {
                int result = json.getInt("result");
                switch (result) {
                    case 0:
                        explorRule(data);
                        break;
                    case 1:
                        needUpdateWidget();
                        break;
                    case 2:
                        if(!isQuery) {
                            needUpdateWidget();
                            // 可以进行跳转
                            AlertToast.showAlert(ShareData.sAppContext, ThemeManager.getString(R.string.cmty_wdgt_jump_to_app));
                            // This handler is bound to the looper of the thread running the
                            // callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UiShareData.sCmpgManager.gotoMainPage(ShareData.sAppContext,null);
                                }
                            }, 2000);

                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the linkage array into at most 24 slots. The server index is 1-based and is shifted
     * down by one. For example, index 3 becomes mIndex 2 and index 25 is skipped. A missing or 0
     * index becomes -1, which matches no first-page slot and is not above 5, so that item is never
     * placed.
     */
    private void explorRule(String data) throws JSONException {
        List<WidgetData> localData = new ArrayList<>();
        List<WidgetData> result = new ArrayList<>();
        WidgetShellBean build = new WidgetShellBean();
        JSONObject json = new JSONObject(data);

        String name = "";
        int ruleId = 0;
        int ctime = 0;
        int index = 0;

        if (json.has("linkage")) {
            String linkage = json.getString("linkage");

            JSONArray ar = new JSONArray(linkage);
            // 24 slots make four pages of six.
            build.mItemDatas = new WidgetData[24];
            // Reads at most 24 entries; any entries past that in a longer array are not looked at.
            for (int i = 0; i < ar.length() && i < build.mItemDatas.length; i++) {
                JSONObject jsonObject = ar.getJSONObject(i);
                name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                ruleId = jsonObject.has("rule_id") ? jsonObject.getInt("rule_id") : 0;
                index = jsonObject.has("index") ? jsonObject.getInt("index") : 0;
                ctime = jsonObject.has("ctime") ? jsonObject.getInt("ctime") : 0;

                // 这里对index做一下处理, 将index>24的过滤掉
                if(index <= 24) {
                    // 这里要减1是为了将它转换成数组所对应的position
                    localData.add(new WidgetData(ruleId, name, index - 1, ctime));
                }
            }

            // May reorder localData and give its items new indices from the saved order before
            // slots are filled.
            handleLocalData(localData);

            // 第一页的0~5位置, 没有对应场景的用无效数据占位
            int defaultIndex = 0;
            // The first item with a matching mIndex fills the slot. Any later item with the same
            // index in 0-5 is dropped, so page one always ends up with exactly six entries.
            for (int i = 0; i <= 5; i++) {
                WidgetData data1 = null;
                for (WidgetData item : localData) {
                    if (item.mIndex == defaultIndex) {
                        data1 = item;
                        break;
                    }
                }

                if(data1 != null) {
                    result.add(data1);
                } else {
                    result.add(new WidgetData(defaultIndex));
                }

                defaultIndex++;
            }

            // Items past the first page keep their list order instead of being sorted by mIndex,
            // and they are packed right after slot 5, which closes any gaps. For example, mIndex 8
            // followed by mIndex 7 land in slots 6 and 7.
            List<WidgetData> tempDatas = new ArrayList<>();
            for (WidgetData item : localData) {
                if (item.mIndex > 5) {
                    tempDatas.add(item);
                }
            }

            result.addAll(tempDatas);

            // Anything past slot 23 is cut off.
            for (int i = 0, size = Math.min(result.size(), build.mItemDatas.length); i < size; i++) {
                WidgetData wdata = result.get(i);
                build.mItemDatas[i] = wdata;
            }

            mCurPage = 1;
            int totalPage = 1;
            // The page count comes from the last filled slot: slots 6-11 give 2 pages, 12-17 give
            // 3, and 18-23 give 4. For example, nine items fill slots 0-8 and give 2 pages.
            for (int i = 0; i < build.mItemDatas.length; i++) {
                if (build.mItemDatas[i] != null) {
                    if (i > 17) {
                        totalPage = 4;
                    } else if (i > 11) {
                        totalPage = 3;
                    } else if (i > 5) {
                        totalPage = 2;
                    } else {
                        totalPage = 1;
                    }
                }
            }

            build.mTotalPage = totalPage;
            // The new layout is published before the broadcast, so the widget reads it when it
            // redraws.
            getInstance().mShellInfo = build;
            if (isFirstCommand) {
                getInstance().queryWidgetData();
            }
            isFirstCommand = false;

            if (mCurPage > totalPage) {
                mCurPage = 1;
            }

            sendNoticeToWidget(mCurPage);
        } else {
            // A result-0 body without linkage is treated as a finished run, and only the success
            // toast is shown.
            AlertToast.showAlert(ThemeManager.getString(R.string.cmty_wdgt_btn_execute_success));
        }
    }

    /**
     * Starts a native widget query and returns without waiting for it.
     */
    private void needUpdateWidget() {
        // 只需要手动调用一次wukit的更新接口
        LnkgInfo.jniWidgetQuery();
    }

    /**
     * Sets the target to 1 when it is 0 or larger than mShellInfo.mTotalPage. For example, target
     * 5 with 3 pages becomes 1. The value is stored in mShellInfo.mCurPage, and the update action
     * is then broadcast to this app's package only. mCurPage itself is not changed here.
     */
    private void sendNoticeToWidget(int targetPage) {
        Intent intent = new Intent();
        intent.setAction("android.fastrules.widgets.UPDATE");
        intent.setPackage(ShareData.sAppContext.getPackageName());
        targetPage = (targetPage == 0 || targetPage > getInstance().mShellInfo.mTotalPage) ? 1 : targetPage;
        getInstance().mShellInfo.mCurPage = targetPage;
        ShareData.sAppContext.sendBroadcast(intent);
    }

    /**
     * Moves forward only while below the page count; on the last page nothing is broadcast.
     */
    public void addPage() {
        if (mCurPage < mShellInfo.mTotalPage) {
            mCurPage++;
            sendNoticeToWidget(mCurPage);
        }
    }

    /**
     * Moves back only while above page 1; on page 1 nothing is broadcast.
     */
    public void descPage() {
        if (mCurPage > 1) {
            mCurPage--;
            sendNoticeToWidget(mCurPage);
        }
    }

    /**
     * Applies the saved order in place. The saved order is a JSON object that maps rule ids to
     * positions. If either the saved order or the list is empty, the list is left unchanged.
     */
    private void handleLocalData(List<WidgetData> localData) {
        String localOrder = getLocalOrder();
        if (!TextUtils.isEmpty(localOrder) && !SysUtils.Arrays.isEmpty(localData)) {
            Log.Tools.d("wdgtdbg local Order Data=" + localOrder);
            try {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(localOrder);

                // 首先需要将本地列表分为两部分，secondGroup是本地保存了排序的，按照用户设置的顺序；firstGroup是没有排序的，沿用它们的index；最终将二者连接起来，就形成新的localData
                List<WidgetData> firstGroup = new ArrayList<>();
                List<WidgetData> secondGroup = new ArrayList<>();

                for (int i = 0; i < localData.size(); i++) {
                    WidgetData lists = localData.get(i);
                    // Keys are rule ids as strings; a rule with no saved position gives null.
                    Integer jsonData = json.getInteger("" + lists.mRuleId);

                    if (jsonData != null) {
                        // The saved value becomes mIndex unchanged, so it is compared with the
                        // same 0-based slot numbers in explorRule.
                        secondGroup.add(new WidgetData(lists, jsonData));
                    } else {
                        firstGroup.add(new WidgetData(lists, lists.mIndex));
                    }
                }

                // 对第二组数据进行一次排序, 它是按照setindex的大小来排序的
                Collections.sort(secondGroup, new Comparator<WidgetData>() {
                    @Override
                    public int compare(WidgetData lhs, WidgetData rhs) {
                        // Sorts in ascending order of saved position.
                        return lhs.mIndex - rhs.mIndex;
                    }
                });
                // The list is cleared only after both groups are built, so an exception while
                // reading the JSON leaves the original list untouched.
                localData.clear();
                localData.addAll(secondGroup);

                // 将firstGroup中的数据追加到localData中, localData超过5个时只保留index>=5的数据
                for (int i = 0; i < firstGroup.size(); i++) {
                    WidgetData lists = firstGroup.get(i);
                    // The list grows as items are added. Once it holds six or more, only unordered
                    // items at mIndex 5 or above are appended. For example, with six ordered
                    // items, an unordered item at mIndex 2 is dropped and one at mIndex 7 is kept.
                    if (localData.size() <= 5 || lists.mIndex >= 5) {
                        localData.add(lists);
                    }
                }
            } catch (Exception e) {
                // 在解析本地排序数据时抛出了问题
                e.printStackTrace();
            }
        }
    }
}
