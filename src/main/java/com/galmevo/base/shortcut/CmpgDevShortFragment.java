/*
 * Base for a compact device page shown over another page. It hides the title bar and the floating
 * speech ball, resolves the device from the page handle, and lays out the name, state row, upgrade
 * entry, a subclass content area and a button to the full control page. Subclasses plug in through
 * updateDev (accept or reject the device), createDevChildView (fill the container),
 * onClickChildView (claim clicks first) and refreshDevPageUi (runs after the base sets the name).
 * Tips shown by showMsgTips share one hide task that is re-armed on each call. Leaving through the
 * control button, a root tap or back shows the speech ball again.
 */
package com.galmevo.base.shortcut;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>简单设备页面的基类，提供了对于设备信息的简单操作，主要操作会跳转到控制页面来实现</p>
 * <p>结构分为:</p>
 * <ol>
 * <li>顶部文字(名称)</li>
 * <li>升级入口</li>
 * <li>信息：设备描述、电量信息</li>
 * <li>子视图：是子类自行实现的区域</li>
 * <li>进入控制页面的按钮区域</li>
 * </ol>
 */
public abstract class CmpgDevShortFragment extends BaseFragment {
    /** 是否需要在 tab 界面展示 */
    private boolean mShowInTab = true;

    private Button mBtnControlPage;
    private TextView mTxtMsgTips;
    private LinearLayout mLlContainer;

    private TextView mTxtDevName;
    /** 设备描述 和电池信息都显示在这个内部 */
    private LinearLayout mLlDevState;
    private TextView mTxtDevDesc;
    private SlashBatteryView mSbvBattery;
    private TextView mTxtBatteryDesc;
    private ImageView mImgVUpgrade;
    private TextView mTxtUpgrade;
    /** 主设备 */
    private BaseDev mPrimeDev;

    /** tips 短时间显示 */
    private static final int DEF_SHOW_TIP_SHORT = 1400;
    /** tips 偏长时间显示 */
    private static final int DEF_SHOW_TIP_LONG = 2500;
    /** 是否在 tab 中界面显示 */
    private static final String KEY_SHOW_IN_TAB = "k.show.in_tab";

    /**
     * 展示一个简单设备页面
     * @param parent 父页面
     * @param handle 设备的句柄
     * @param pageClass 子页面的类
     */
    public static void showThisPage(@NonNull BaseFragment parent, int handle, @NonNull Class<? extends CmpgDevShortFragment> pageClass) {
        Bundle bundle = new Bundle();
        // The handle travels under the bf.k.handle key; the bundle overload below then adds the
        // display flags.
        bundle.putInt("bf.k.handle", handle);
        showThisPage(parent, bundle, pageClass);
    }

    /**
     * 展示一个简单设备页面
     * @param parent 父页面
     * @param bundle 传递过来的 bundle 参数
     * @param pageClass 子页面
     */
    public static void showThisPage(@NonNull BaseFragment parent, @NonNull Bundle bundle, @NonNull Class<? extends CmpgDevShortFragment> pageClass) {
        // 不显示标题栏
        bundle.putBoolean("bf.k.st", false);
        // 使用嵌套事务
        bundle.putBoolean("bf.k.nest.trans", true);
        // 如果是 tab 界面跳转，则需要将父类修改成根父类
        if (parent.isTabChildPage()) {
            // Only tab launches set this flag, and initField reads it with a false default, so the
            // field's initial true is replaced once the page starts.
            bundle.putBoolean(KEY_SHOW_IN_TAB, true);
            // From here on, the root fragment rather than the tab child acts as the launching
            // parent of the new page.
            parent = parent.getRootFragment();
        }
        // The caller's bundle is modified in place, so it carries these flags afterwards.
        SimpleActivity.startFragmentInSameTask(parent, pageClass, bundle);
    }

    @Override
    protected void initField() {
        // 隐藏标题栏
        mCtrlBarHelper.setTitleBarVisibility(false);
        // 获取 tab 参数
        mShowInTab = mExtra.getBoolean(KEY_SHOW_IN_TAB, false);

        // 隐藏语音球
        hideFloatBall();
    }

    @Override
    protected boolean initDatas() {
        // 初始化设备
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // updateDev sees the device before it is stored; if it returns false, mPrimeDev stays null
        // and initDatas reports failure.
        if (dev != null && updateDev(dev)) {
            mPrimeDev = dev;
        }

        // False both when no device exists for the handle and when the subclass rejects it.
        return mPrimeDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_dev_short);
    }

    @Override
    protected void initView() {
        // 控制页面按钮
        mBtnControlPage = (Button) findViewById(R.id.btn_control_page);

        // 消息提示控件
        mTxtMsgTips = (TextView) findViewById(R.id.txt_msg_tips);

        // 内容容器
        mLlContainer = (LinearLayout) findViewById(R.id.ll_content_container);
        // 内容具体实现
        if (mLlContainer != null) {
            // Runs before the header views below are looked up, so a subclass must not call
            // setDevName, setDevDesc or the other header setters from createDevChildView. If the
            // layout has no container, no subclass view is created and nothing is thrown.
            boolean createResult = createDevChildView(mLlContainer);
            if (!createResult) {
                // A false result aborts page creation with an exception naming the concrete class.
                throw new BaseUiIllParamException(
                        "dev create dev view failed, class = " + getClass());
            }
        }

        // 设备名称
        mTxtDevName = (TextView) findViewById(R.id.txt_dev_name);
        // 设备描述信息
        mLlDevState = (LinearLayout) findViewById(R.id.ll_dev_state);
        mTxtDevDesc = (TextView) findViewById(R.id.txt_dev_desc);
        // 电池描述信息
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_dev_battery);
        mTxtBatteryDesc = (TextView) findViewById(R.id.txt_battery_desc);

        // 升级
        mImgVUpgrade = (ImageView) findViewById(R.id.imgv_click_upgrade);
        mTxtUpgrade = (TextView) findViewById(R.id.txt_click_upgrade);

        // 默认隐藏 状态信息可以设置
        mLlDevState.setVisibility(View.INVISIBLE);

        // 电池控件
        mSbvBattery.setBatteryLevelRid(R.drawable.bsvw_level_battery_status_short);
        mSbvBattery.setColorfulLevelEnable(true);

        // 控制页面容器
        LinearLayout llControlContainer = (LinearLayout) findViewById(R.id.ll_control_container);
        BsvwThemeProvider themeProvider = BsvwThemeProvider.getProvider();
        if (llControlContainer != null) {
            // The dialog-style background comes from the theme provider; without this container
            // only the text colors are themed.
            llControlContainer.setBackgroundResource(themeProvider.getDevShortBgDialog());
        }
        mTxtDevName.setTextColor(ThemeManager.getColor(themeProvider.getDevShortTitleColor()));
        mBtnControlPage.setTextColor(ThemeManager.getColor(themeProvider.getDevShortGotoTextColor()));

        // 设置点击
        setOnClickListener(mBtnControlPage, mRootView, mLlContainer);

        Log.Fragment.d("current page show in tab = %s.", mShowInTab);
    }

    /**
     * 设置顶部设备名称
     * @param devName 设备名称
     */
    protected void setDevName(String devName) {
        // A null name is passed through stringNotNull before display instead of reaching the
        // TextView as null.
        mTxtDevName.setText(SysUtils.Text.stringNotNull(devName));
    }

    /**
     * 设置设备描述
     * @param devDesc 描述内容
     */
    protected void setDevDesc(String devDesc) {
        // The state row starts INVISIBLE in initView; this method, setDevBattery and
        // setUpgradeListener are what reveal it.
        mLlDevState.setVisibility(View.VISIBLE);
        mTxtDevDesc.setText(SysUtils.Text.stringNotNull(devDesc));
        mTxtDevDesc.setVisibility(View.VISIBLE);
    }

    /**
     * 设置设备描述的颜色
     * @param color 颜色
     */
    protected void setDevDescColor(@ColorInt int color) {
        mTxtDevDesc.setTextColor(color);
    }

    /**
     * 设置设置电量信息
     * @param battery 电池信息
     */
    protected void setDevBattery(int battery) {
        mLlDevState.setVisibility(View.VISIBLE);
        // The battery view decides whether the value is usable; when setMacbeeV2Power returns
        // false, the row is shown but the battery icon and text are left as they were.
        if (mSbvBattery.setMacbeeV2Power(battery)) {
            mSbvBattery.setVisibility(View.VISIBLE);
            // Narrowing to byte keeps only the low 8 bits; for example, 200 reaches getBatteryDesc
            // as -56, for which formatBatteryDesc returns null.
            String batteryDesc = getBatteryDesc((byte) battery);
            if (batteryDesc == null) {
                // GONE removes the text's space, so with the default getBatteryDesc only the icon
                // shows.
                mTxtBatteryDesc.setVisibility(View.GONE);
            } else {
                mTxtBatteryDesc.setText(batteryDesc);
                mTxtBatteryDesc.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置跳转控制页面按钮名称
     * @param buttonText 按钮名称
     */
    protected void setControlPageText(@NonNull String buttonText) {
        mBtnControlPage.setText(buttonText);
    }

    /**
     * 设置升级入口的点击监听
     * @param listener 点击监听回调
     */
    protected void setUpgradeListener(View.OnClickListener listener) {
        mLlDevState.setVisibility(View.VISIBLE);
        mImgVUpgrade.setVisibility(View.VISIBLE);
        mTxtUpgrade.setVisibility(View.VISIBLE);

        // The listener is placed on the whole state row, so taps on the description or battery
        // also trigger the upgrade action.
        mLlDevState.setOnClickListener(listener);
    }

    /**
     * 显示消息提示
     * @param msg 消息
     * @param showTipTime 显示时间，单位毫秒
     */
    protected void showMsgTips(@NonNull String msg, int showTipTime) {
        // When a tip is already visible, the pending hide is cancelled so the new timer starts
        // from now. Example: a short tip followed 1000 ms later by a long tip stays up until 2500
        // ms after the second call.
        if (mTxtMsgTips.getVisibility() == View.VISIBLE) {
            // 设置文本内容
            mTxtMsgTips.setText(msg);
            // 上一次延迟任务移除
            removePost(mDisShowMsgTipTask);
        } else {
            // 设置文本内容
            mTxtMsgTips.setText(msg);
            // 开始显示
            mTxtMsgTips.setVisibility(View.VISIBLE);
        }
        // 展示新的 tips 过会再隐藏
        postDelay(mDisShowMsgTipTask, showTipTime);
    }

    /**
     * 消息短时间提示
     * @param msg 消息
     */
    protected void showShortMsgTips(@NonNull String msg) {
        showMsgTips(msg, DEF_SHOW_TIP_SHORT);
    }

    /**
     * 消息长时间提示
     * @param msg 消息
     */
    protected void showLongMsgTips(@NonNull String msg) {
        showMsgTips(msg, DEF_SHOW_TIP_LONG);
    }

    /**
     * 刷新页面
     */
    @Override
    public final void refreshPageUi() {
        // The base name is set before refreshDevPageUi, so a subclass can replace it there, as
        // DevShortcutGroupFragment does.
        super.refreshPageUi();
        // 设置默认名称为 设备名称
        setDevName(UiUtils.Dev.getDevShowName(mPrimeDev));
        // 子类实现的刷新
        refreshDevPageUi();
    }

    @Override
    protected final void baseViewOnClickListerCallBack(View v) {
        // The subclass gets the first chance; returning true skips the control button, root and
        // container handling below.
        if (onClickChildView(v)) {
            Log.Fragment.i("child view has handle the onClick event.");
            return;
        }
        // 进入控制页面
        if (mBtnControlPage == v) {
            // 显示语音球
            showFloatBall();
            // 进入控制界面
            onGotoControlPageClick();

            // 点击无效区域时，直接返回
        } else if (mRootView == v) {
            // 显示语音球
            showFloatBall();
            // 直接 finish
            finish();

            // 点击控件内容时，直接消费掉
        } else if (mLlContainer == v) {
            // Because the container has its own listener, taps in the content area end here
            // instead of reaching the root view, whose tap closes the page.
            Log.Fragment.d("child view has been click, ignore it.");
        }
    }

    /**
     * 点击进入控制页面，默认使用设备自身的方法跳转
     */
    protected void onGotoControlPageClick() {
        if (mPrimeDev != null) {
            // This page closes only when the device reports that it opened its control page;
            // otherwise it stays.
            if (mPrimeDev.gotoControlPage(this, true)) {
                // 进入控制页面后需要关闭本页面
                finish();
            }
        }
    }

    /** 返回时，需要显示语音球 */
    @Override
    public boolean onBackPressed() {
        // 显示语音球
        showFloatBall();
        // The ball is shown before the base handles back, whatever the base returns.
        return super.onBackPressed();
    }

    /** 显示语音球 */
    private void showFloatBall() {
        // The speech ball manager may be null, and both helpers then do nothing.
        if (UiShareData.sSpeechBallManager != null) {
            UiShareData.sSpeechBallManager.show();
        }
    }

    /** 隐藏语音球 */
    private void hideFloatBall() {
        if (UiShareData.sSpeechBallManager != null) {
            UiShareData.sSpeechBallManager.hide();
        }
    }

    /** 隐藏消息显示框 */
    private Runnable mDisShowMsgTipTask = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the tip's layout space, so hiding it does not shift the other views.
            mTxtMsgTips.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 更新设备数据，返回 true 则更新成功，false 则更新失败
     */
    protected abstract boolean updateDev(@NonNull BaseDev dev);

    /**
     * 实现类创建子视图后调用
     * @param container 容器视图
     * @return 是否创建成功，返回 true 则代表创建成功
     */
    protected abstract boolean createDevChildView(@NonNull LinearLayout container);

    /**
     * 点击了子视图，返回 true 则不在基类继续处理该事件
     * @return 子类已经处理了视图点击
     */
    protected abstract boolean onClickChildView(View view);

    /** 刷新设备的页面UI */
    protected abstract void refreshDevPageUi();

    /**
     * 获取电池的描述，不返回电池等级描述则返回null
     * @param batteryRate 电池电量
     * @return 电池描述
     */
    protected String getBatteryDesc(byte batteryRate) {
        // The default null hides the battery text; a subclass can return
        // formatBatteryDesc(batteryRate) instead.
        return null;
    }

    /**
     * 格式化电池信息
     * @param batteryRate 当前电量值
     * @return 电池电量描述字符串，电量不在 0~100 时返回 null
     */
    public static String formatBatteryDesc(byte batteryRate) {
        // Accepts 0 to 100 inclusive. Example: 55 gives "55%", while -1 or 101 gives null.
        if (batteryRate >= 0x00 && batteryRate <= 0x64) {
            return batteryRate + "%";
        }
        return null;
    }
}
