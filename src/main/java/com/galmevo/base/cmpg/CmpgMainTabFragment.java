/*
 * Builds the app's main tabbed page from a process-wide static registry of MainTabData entries,
 * which other modules fill through the static register and set methods. Each change to the
 * registry, the title or a badge sends an app-wide broadcast. The fragment receives it only
 * between onCompatResume and onCompatPause and answers by refreshing its title bar and the changed
 * tab. Only entries whose isSupport returns true are shown, so tab indexes used by the instance
 * methods point into the filtered list rebuilt by getTabList. The current tab's data drives the
 * title, the top buttons and their clicks, and custom lifecycle statuses from child pages are
 * passed on to this fragment's own lifecycle.
 */
package com.galmevo.base.cmpg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseFragmentLifeCycle;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 主页
 * <p>
 * 通过该Fragment实现tab页切换，以及主页的导航
 * </p>
 */
public class CmpgMainTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Extra that carries the tab position to refresh; -1 means the page UI only, with no single
     * tab.
     */
    private static final String KEY_TAB_INDEX = "mf.k.tab_index";
    private static final String ACTION_REFRESH_UI = "com.galmevo.base.cmpg.CmpgMainTabFragment.Refresh_UI";
    /**
     * Used only as the initial capacity of lists; nothing here limits how many tabs can be
     * registered.
     */
    private static final int MAX_TAB_SIZE = 6;
    /**
     * Selecting the tab at this position in the supported list (the third shown tab) switches the
     * speech ball to stroke style.
     */
    private static final int STROKE_FLOAT_BALL_PAGE_IDX = 2;

    /**
     * Shared by every instance and kept when the fragment is recreated; registerTabItem sorts it
     * by MainTabData's natural order after each new entry is appended.
     */
    private static List<MainTabData> sMainTabData = new ArrayList<>(MAX_TAB_SIZE);
    /**
     * Fallback title, used whenever the current tab has no title of its own.
     */
    private static String sTabTitle = getStringSafely(R.string.app_name);
    private static int sMenuStyle = 1;
    private static Class<? extends BaseFragment> sMenuFragment = null;
    /**
     * Static, so once the guide overlay is dismissed, the reset to 0 also holds for later
     * instances in the same process, and they show the daily tips dialog instead.
     */
    private static @DrawableRes int mGuideImgRes = 0;

    /**
     * Stops the receiver from being registered or unregistered twice across resume and pause.
     */
    private boolean mRegisterFlag = false;

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent){
            // The page UI is refreshed for every broadcast, but a single tab item is refreshed
            // only when the sender passed an index other than -1.
            refreshPageUi();
            int tabIndex = intent.getIntExtra(KEY_TAB_INDEX, -1);
            if (tabIndex != -1){
                notifyItemChanged(tabIndex);
            }
        }
    };

    /** 注册更多菜单界面Fragment */
    public static void registerMenuFragment(
            Class<? extends BaseFragment> menuFragment, int menuStyle){
        // Only stored here: initField applies the style and initView installs the fragment, so a
        // change takes effect only when those run again.
        sMenuFragment = menuFragment;
        sMenuStyle = menuStyle;
    }

    /** 注销注册的Tab页项 */
    public static boolean unRegisterTabItem(int weight){
        // Removes only the first entry with the given weight, and a weight of 0 never matches;
        // unlike registration, no refresh broadcast is sent.
        for (Iterator<MainTabData> iterator = sMainTabData.iterator();
                iterator.hasNext();) {
            MainTabData tabData = iterator.next();
            if (tabData.mWeight != 0 && tabData.mWeight == weight) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }


    /** 注册Tab页项, 必须设置{@link MainTabData#mWeight} */
    public static void registerTabItem(@NonNull MainTabData tabPageData) {
        for (int i = 0; i < sMainTabData.size(); i++) {
            MainTabData tabData = sMainTabData.get(i);
            // Weight值非0且与已有项相同时替换该项
            if (tabPageData.mWeight != 0 && tabPageData.mWeight == tabData.mWeight) {
                // Inserting at i and then removing i + 1 puts the new entry in the old one's slot,
                // so no re-sort is needed, and only that position is broadcast.
                sMainTabData.add(i, tabPageData);
                sMainTabData.remove(i + 1);
                sendRefreshAction(i);
                return;
            }
        }

        // 不存在，将新数据添加后排序
        sMainTabData.add(tabPageData);
        // A new weight is appended and the whole list re-sorted, and so is a weight of 0, which
        // can never replace an entry; -1 asks for a page refresh without a single tab.
        Collections.sort(sMainTabData);
        sendRefreshAction(-1);
    }


    /** 获取当前支持的Tab页项 */
    private static List<MainTabData> getTabList() {
        // Rebuilt on every call, so isSupport is checked again each time; an entry that stops
        // being supported shifts the positions of all later tabs.
        List<MainTabData> tabList = new ArrayList<>();
        for (MainTabData data : sMainTabData) {
            if (data.isSupport()) {
                tabList.add(data);
            }
        }
        return tabList;
    }


    public static void registerTabTitle(String title) {
        // A broadcast goes out only when the title actually changes.
        if (!SysUtils.Text.equals(sTabTitle, title)){
            sTabTitle = title;
            sendRefreshAction(-1);
        }
    }

    /** 设置主页菜单是否有消息提示 */
    public static void setTabMainPageBadgeVisible(boolean visible){
        // Targets the first left-side title item of the first supported tab.
        setTabTitleBadgeVisible(0, ControlBarHelper.BarGravity.LEFT, 0, visible);
    }


    /**
     * 设置Tab标题栏上的圆点提示是否可见
     *
     * @param tabIndex 待配置的Tab页项位置
     * @param gravity 标题对齐方式
     * @param itemIndex 标题的具体索引
     * @param visible 圆点是否可见
     */
    public static void setTabTitleBadgeVisible(int tabIndex, ControlBarHelper.BarGravity gravity, int itemIndex,
            boolean visible) {
        List<MainTabData> mainTabData = getTabList();

        boolean needRefresh = false;

        // Positions outside the supported list and tabs without top items are ignored without any
        // signal to the caller.
        if (tabIndex < 0 || tabIndex >= mainTabData.size()) {
            return;
        }

        MainTabData targetData = mainTabData.get(tabIndex);
        if (targetData.mTopItems == null) {
            return;
        }

        MainTabData.TopTitleItem targetItem = null;
        int index = -1;
        // 查找具体标题，type 1为左侧标题项，2为右侧标题项
        for (MainTabData.TopTitleItem item : targetData.mTopItems) {
            // Because && short-circuits, index grows only for items on the requested side, so
            // itemIndex counts that side alone. For items left, right, left with LEFT and
            // itemIndex 1, the first left item gets 0, the right item is skipped, and the second
            // left item gets 1 and matches.
            boolean isLeftMatch = (gravity == ControlBarHelper.BarGravity.LEFT && item.type == MainTabData.TYPE_LEFT
                    && ++index == itemIndex);
            boolean isRightMatch = (gravity == ControlBarHelper.BarGravity.RIGHT && item.type == MainTabData.TYPE_RIGHT
                    && ++index == itemIndex);
            if (isLeftMatch || isRightMatch) {
                targetItem = item;
                break;
            }
        }

        if (targetItem != null) {
            // The badge flag is written in every case, but the refresh broadcast is sent only when
            // the flag changed.
            needRefresh = targetItem.mBadgeVisible != visible;
            targetItem.mBadgeVisible = visible;
            if (needRefresh) {
                sendRefreshAction(-1);
            }
        }
    }

    /** 设置引导提示界面资源 */
    public static void setGuideImgRes(@DrawableRes int resId) {
        mGuideImgRes = resId;
    }

    /**
     * 发送刷新广播
     *
     * @param tabIndex 需要更新的Tab页面
     */
    private static void sendRefreshAction(int tabIndex) {
        // With no application context yet, the registry still changes but no broadcast is sent;
        // the page sees the new data the next time it calls getTabList.
        if (ShareData.sAppContext != null) {
            Intent intent = new Intent(ACTION_REFRESH_UI);
            intent.putExtra(KEY_TAB_INDEX, tabIndex);
            ShareData.sAppContext.sendBroadcast(intent);
        }
    }


    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // With the new UI theme, tab labels are hidden by changing the shared MainTabData items
        // themselves, so the change stays in the static registry. Each tab's custom lifecycle
        // class is also registered here, once per class name.
        List<MainTabData> tabList = getTabList();
        List<TabItemData> itemDatas = new ArrayList<>(MAX_TAB_SIZE);
        for (MainTabData data : tabList) {
            if (UiShareData.sThemeManager.isShowNewUI()) {
                data.mTabItem.setTextVisible(false);
            }
            registerChildPageCustLifeCycle(data);
            itemDatas.add(data.mTabItem);
        }

        return itemDatas;
    }

    /** 当前点击即将切换的Tab页项数据 */
    @Override
    public boolean onTabIntercept(TabItemLayout child) {
        // A tab marked to intercept passes the click to its own listener and returns true instead
        // of handing the click to the base class.
        MainTabData tabData = getTabData(child.getIndex());
        if (tabData != null && tabData.mTabIntercept && tabData.mTabClickListener != null){
            tabData.mTabClickListener.onClick(this, child, child.getIndex(), child.getText());
            return true;
        }
        return super.onTabIntercept(child);
    }


    @Override
    protected void onTabItemSelected(TabItemLayout lastSel) {
        // lastSel is the tab just selected. Its listener also runs for tabs that do not intercept,
        // and it runs before the title and top buttons are rebuilt for that tab.
        MainTabData tabData = getTabData(lastSel.getIndex());
        if (tabData != null && tabData.mTabClickListener != null) {
            tabData.mTabClickListener.onClick(this, lastSel, lastSel.getIndex(), lastSel.getText());
        }
        refreshTitle();
        refreshTopMenu();

        // A tab without a custom lifecycle class reports the status false to this fragment's
        // lifecycle, so switching to it still produces a custom status.
        if (tabData != null && tabData.mCustLifeCycleCls == null) {
            callCustLifeCycle(false);
        }

        // 切换到该页时悬浮球使用描边样式
        if (lastSel.getIndex() == STROKE_FLOAT_BALL_PAGE_IDX && UiShareData.sSpeechBallManager != null) {
            UiShareData.sSpeechBallManager.setStrokeStyle(true);
        }
    }

    @Override
    protected void initField() {
        super.initField();
        mMoreMenuHelper.setMenuStyle(sMenuStyle);

        // Tab少于等于1个时，子页面强制沉浸
        List<MainTabData> tabs = getTabList();
        // With one tab or none, child pages are forced to be immersive, which matches initView
        // hiding the tab bar in the same case.
        setChildrenForceTabImmerse(tabs.size() <= 1);
    }

    @Override
    protected boolean initDatas() {
        // Only the shared title is set here; refreshTitle later replaces it with the current tab's
        // own title when that title is not empty.
        mCtrlBarHelper.setTitle(sTabTitle);
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // 注册菜单Fragment
        if (sMenuFragment != null) {
            // mExtra is passed to the menu fragment together with the class stored by
            // registerMenuFragment.
            mMoreMenuHelper.setMenuFragment(sMenuFragment, mExtra);
        }
        setTabVisible(getTabList().size() > 1);

        showGuideImg();

        setTabLineColor(Color.TRANSPARENT);
    }

    @Override
    public void onCompatResume(){
        super.onCompatResume();

        // The receiver is added on each resume and dropped on pause, so broadcasts sent while the
        // page is paused are lost. The page still reads the current registry on its next refresh.
        if (!mRegisterFlag){
            registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_REFRESH_UI));
            mRegisterFlag = true;
        }
        // 检查是否版本过低
        if (GlobalEventHelper.getInstance().isAppVersionLow()) {
            GlobalEventHelper.showAppVersionLowDialog(this);
        }
        ActivityManager.getInstance().recover();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        if (mRegisterFlag) {
            unregisterReceiver(mRefreshReceiver);
            mRegisterFlag = false;
        }
    }

    @Override
    public void refreshPageUi(){
        super.refreshPageUi();

        refreshTitle();
        refreshTopMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the child lifecycle interceptors added while the tab items were built, and
        // clears mRegisterList so they are added again if the view is recreated.
        unregisterChildPageCustLifeCycle();
    }

    /** 刷新标题 */
    private void refreshTitle(){
        // The title bar's visibility follows the current tab. When the bar is hidden its
        // background becomes transparent; when shown, it uses the theme's main background color,
        // with mMainColor as the fallback.
        MainTabData tabData = getTabData();
        if (tabData != null) {
            mCtrlBarHelper.setTitleBarVisibility(tabData.mTitleVisible);
            if (tabData.mTitleVisible) {
                // 切换页面标题栏可见时才进行背景色切换
                mCtrlBarHelper.setBarBackground(UiShareData.sThemeManager.getColor(
                        R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
            }else {
                mCtrlBarHelper.setBarBackground(Color.TRANSPARENT);
            }
        }

        if (tabData != null && !SysUtils.Text.isEmpty(tabData.mTitle)){
            mCtrlBarHelper.setTitle(tabData.mTitle);
        } else {
            mCtrlBarHelper.setTitle(sTabTitle);
        }
    }

    /** 刷新标题栏按钮 */
    private void refreshTopMenu(){
        // Buttons from the previous tab are always cleared first, so a tab without top items shows
        // a bar with no buttons.
        mCtrlBarHelper.clearLeftAdded();
        mCtrlBarHelper.clearRightAdded();

        MainTabData targetData = getTabData();

        if (targetData == null || SysUtils.Arrays.isEmpty(targetData.mTopItems)) {
            return;
        }

        // The counters start at -1 and go up before each add, so each one holds the position of
        // the button just added; the first left button is 0. Items with neither a drawable nor a
        // text are skipped without moving the counter.
        int leftParamCount = -1;
        int rightParamCount = -1;
        for (MainTabData.TopTitleItem data :
                targetData.mTopItems) {
            // 左侧按钮
            if (data.type == MainTabData.TYPE_LEFT) {
                if (data.drawableId != 0) {
                    leftParamCount++;
                    mCtrlBarHelper.addLeftButton(data.drawableId, this);
                } else if (data.textId != 0) {
                    leftParamCount++;
                    mCtrlBarHelper.addLeftTextButton(data.textId, this);
                } else {
                    continue;
                }
                mCtrlBarHelper.setBadgeVisible(ControlBarHelper.BarGravity.LEFT, leftParamCount, data.mBadgeVisible);
            } else if (data.type == MainTabData.TYPE_RIGHT){
                // 右侧按钮
                if (data.drawableId != 0) {
                    rightParamCount++;
                    mCtrlBarHelper.addRightButton(data.drawableId, this);
                } else if (data.textId != 0){
                    rightParamCount++;
                    mCtrlBarHelper.addRightTextButton(data.textId, this);
                } else {
                    continue;
                }
                mCtrlBarHelper.setBadgeVisible(ControlBarHelper.BarGravity.RIGHT, rightParamCount, data.mBadgeVisible);
            }

        }
    }

    @Nullable
    private MainTabData getTabData(int tabIndex) {
        List<MainTabData> tabList = getTabList();
        // Returns null when the index falls outside the supported list, which includes the case
        // where no tab is supported.
        if (tabIndex < 0 || tabIndex >= tabList.size()){
            return null;
        }

        return tabList.get(tabIndex);
    }

    @Nullable
    private MainTabData getTabData() {
        return getTabData(getCurrentTabIndex());
    }


    @Override
    public void onClick(View v) {
        MainTabData data = getTabData();
        if (data == null) {
            return;
        }

        if (SysUtils.Arrays.isEmpty(data.mTopItems)){
            return;
        }

        // 资源id及title对象Tag值
        if (!(v.getTag() instanceof Integer)){
            return;
        }

        int textIdOrResId = (int) v.getTag();
        // Within each item the text id is checked before the drawable id, and the first item that
        // matches either one wins. A text match passes the resolved string to the listener; a
        // drawable match passes null as the text.
        for (MainTabData.TopTitleItem item : data.mTopItems) {
            if (item.textId == textIdOrResId) {
                item.listener.onClick(this, v, textIdOrResId, ThemeManager.getString(textIdOrResId));
                return;
            }

            if (item.drawableId == textIdOrResId) {
                item.listener.onClick(this, v, textIdOrResId, null);
                return;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean base = super.onBackPressed();
        // When the base class does not handle back, the home screen is launched. The method
        // returns true on both paths, so the back press is always reported as handled.
        if (!base) {
            // 返回键未被处理时退出到桌面
            Log.Activity.i("press back key, goto to home page.");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return true;
    }

    /** 检查显示引导图 */
    private void showGuideImg() {
        // With no guide image set, the daily tips dialog is shown instead, so this method never
        // shows both.
        if (mGuideImgRes == 0) {
            showOtherTipsDialog();
            return;
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(0x99000000);
        imageView.setImageResource(mGuideImgRes);
        imageView.setPadding(0, getDimens(R.dimen.fmwk_control_bar_fit_sys), 0, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay removes it and clears the static resource id, so the overlay
                // is not shown again in this process.
                mDrawerLayout.removeView(v);
                mGuideImgRes = 0;
            }
        });

        mDrawerLayout.addView(imageView);
    }

    /** 显示其它首次登录提示的弹框 */
    private void showOtherTipsDialog() {
        UiUtils.DailyTips.showDialog(this);
    }


    /** 调用自定义的生命周期 */
    private void callCustLifeCycle(Object object) {
        // Does nothing when no lifecycle is attached.
        if (getLifeCycle() != null) {
            getLifeCycle().onLifeCustomStatues(this, object);
        }
    }


    /** 注册当前点击的Item对应类生命周期的拦截器，用于获取子类中的CustLifeCycle回调 */
    private List<String> mRegisterList = new ArrayList<>();
    /**
     * Skips tabs without a custom class and class names already in mRegisterList, so each class
     * gets one interceptor. That interceptor passes every custom status from the child fragment of
     * that class on to this fragment's lifecycle.
     */
    private void registerChildPageCustLifeCycle(MainTabData data) {
        if (data.mCustLifeCycleCls == null || mRegisterList.contains(data.mCustLifeCycleCls)) {
            return;
        }

        final String clsName = data.mCustLifeCycleCls;

        BaseFragmentLifeCycle lifeCycle = new BaseFragmentLifeCycle() {
            @Override
            protected String careForFragment() {
                return clsName;
            }

            @Override
            public void onLifeCustomStatues(BaseFragment fragment, Object status) {
                callCustLifeCycle(status);
            }
        };


        registerPageInitCallback(lifeCycle);
        mRegisterList.add(clsName);
    }

    /** 反注册子界面的生命周期回调 */
    private void unregisterChildPageCustLifeCycle() {

        // Unregisters by class name, using the same names that registerChildPageCustLifeCycle
        // recorded.
        for (String clsName : mRegisterList) {
            unregisterPageInitCallback(clsName);
        }
        mRegisterList.clear();
    }

    @Override
    protected ColorStateList getTabStateColorList() {
        return ThemeManager.getColorStateList(BsvwThemeProvider.getProvider().getCmpgTabIconColorRes());
    }
}
