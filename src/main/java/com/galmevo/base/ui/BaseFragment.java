/*
 * Provides an abstract base for support-library fragments. It drives a fixed setup sequence and
 * wraps each subclass's content in a shared page shell. onCreate copies the arguments into fields,
 * lets the subclass initialise fields and validate its data, and asks it to choose content.
 * onCreateView inflates a drawer-based frame, applies the title bar, error bar, background and tab
 * padding, then mounts the content, and onViewCreated runs initView. Resume and pause feed a
 * compat pair that refreshes the page, merging repeated refreshes within two seconds through an
 * inner main-thread task queue. Nested pages are added to and removed from the parent's nest
 * container, and back, key and lookup calls recurse through child fragments.
 */
package com.galmevo.base.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.msg.Message;
import com.galmevo.base.msg.SampleLevelMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.listener.AbsInterceptOnClickListener;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 基础抽象类，继承support v4版本
 *  step1:initLocalParam()
 *   初始化公共变量，看具体实现便知
 *  step2:initField()
 *   初始化变量，你可以在此方法中初始化变量
 *   注意：在此方法中不要有任何实际操作，如加载数据，填充数据等
 *  step3:initDatas()
 *   初始化数据，通过参数获取页面通信数据，并且验证数据的完整性，如果返回false，将自动结束该页面
 *   定义：true 成功
 *        false 失败
 *  step4:setContent()
 *   设置内容界面，你必须调用setContentView(int)或setContentView(View)方法来设置内容界面
 *  step5:initView()
 *   初始化View界面，在此处我们绑定事件，编辑界面等处理，处理完成之后我们将调用refreshPageUi方法（刷新页面）
 *  step6:refreshPageUi()
 *   刷新界面，如果需要每次数据回复后重新刷新界面，把内部逻辑写到此方法中
 *   注意：该方法将在页面回到前台时被回调，onCompatResume()
 */
public abstract class BaseFragment extends Fragment implements TabLayout.OnTabVisibleStateListener {

    /** 合并延迟时间内的任务指定 */
    private static final int BSF_DELAY_MERGE_TIME = 2 * 1000;

    /**此页面对应设备的句柄handle的key值*/
    public static final String KEY_HANDLE       = "bf.k.handle";
    /**是否显示页面的标题栏，是获取KEY_SHOW_TITLE的key值**/
    public static final String KEY_SHOW_TITLE   = "bf.k.st";
    public static final String KEY_TITLE        = "bf.k.title";
    /**
     * Group id read into mBranchId; a non-empty value makes isGroupControl true and lets
     * getBranchDev look the group up.
     */
    public static final String KEY_BRANCH_ID    = "bf.k.branch.id";

    /**
     * Marks a page as nested inside a parent's nest container. startSameTaskFragment sets it to
     * true on the arguments it passes, and it switches finish and back handling to removing the
     * fragment instead of ending the activity.
     */
    public static final String KEY_NEST_FRAGMENT = "bf.k.nest";
    /**
     * Whether nested pages slide in and out; read with a default of true, so animation stays on
     * unless the caller passes false.
     */
    public static final String KEY_NEST_FRAG_ANIM = "bf.k.nest.anim";
    /**
     * Transparent nested page: the shell background is cleared instead of themed, and the slide
     * animations are skipped whatever KEY_NEST_FRAG_ANIM says.
     */
    public static final String KEY_NEST_FRAG_TRANSPARENT = "bf.k.nest.trans";

    /**
     * Soft input mode read in initLocalParam; when absent it stays TYPE_SOFT_INPUT_INVALID and
     * onViewCreated creates no SoftInputHelper.
     */
    public static final String KEY_SOFT_INPUT_MODE = "bf.k.soft.input";


    /**
     * TAB子页面参数 {@link Boolean}
     * 存在此参数时，改变页面高度（除去TAB_Layout高度），否则不改变
     * 默认值为false
     **/
    public static final String KEY_TAB_CHILD = "bf.k.tab.child";

    /**
     * 强制沉浸参数 {@link Boolean}
     * 存在此参数时，同时存在{@link BaseFragment#KEY_TAB_CHILD}参数，此参数将生效，强制页面高度填充满
     * 默认值为false
     */
    public static final String KEY_FORCE_TAB_IMMERSE = "bf.k.force.tab.immerse";

    public static final String KEY_STYLE = "bf.k.style";

    /** 禁用异常信息条 */
    public static final String KEY_FORBIDDEN_ERR_INFO = "bf.k.fbd.err.info";

    /** 强制转横屏 */
    public static final String KEY_ORIENTATION_LAND = "bf.k.orientation.land";

    /**
     * onActivityResult 参数常量
     */
    public static final int RESULT_FIRST_USER   = 0x00000001;
    /**
     * These result codes hold the same values as the platform Activity constants, so they can be
     * passed to setResult, which forwards them to the host activity.
     */
    public static final int RESULT_CANCELED     = 0;
    public static final int RESULT_OK           = -1;

    /**
     * 无效的输入法模式
     */
    public static final int TYPE_SOFT_INPUT_INVALID = Integer.MAX_VALUE;

    /**
     * Page lifecycle callbacks keyed by what each callback returns from careForFragment().
     * onAttach looks them up by getClass().getName(), so the key must be the fully qualified class
     * name. A second registration for the same class replaces the first. The map is created on the
     * first registration.
     */
    private static Map<String, BaseFragmentLifeCycle> sLifeCycleCallbackList;

    /**
     * Device handle from KEY_HANDLE, 0 when absent; getBaseDev treats 0 as no device and returns
     * null without a lookup.
     */
    protected int                mHandle;
    /** 分组id */
    protected String             mBranchId;

    /**
     * Defaults to true when KEY_SHOW_TITLE is absent; setTitleVisibility keeps it in step with the
     * bar.
     */
    protected boolean            mShowTitle;

    /**
     * Copy of the arguments Bundle, or an empty Bundle when there are none, so values put through
     * mExtra do not alter the fragment's arguments.
     */
    protected Bundle             mExtra;
    protected DrawerLayout       mDrawerLayout;
    protected ViewGroup          mContainer;
    /**
     * Layout resource set by setContentView(int); 0 means none. onDestroyView resets it to 0
     * together with mRootView, so a rebuilt view calls setContent again.
     */
    private int                  mRootLayout;
    /**
     * Subclass content view: either the one passed to setContentView(View), or the last child
     * added when mRootLayout was inflated.
     */
    protected View               mRootView;
    protected ControlBarHelper   mCtrlBarHelper;
    protected int                mMainColor;
    protected MoreMenuHelper     mMoreMenuHelper;
    /**
     * Created with the instance rather than in onCreateView, so its setters can be called before
     * onCreateView attaches it to the shell.
     */
    protected ErrorInfoBarHelper mInfoBarHelper = new ErrorInfoBarHelper();
    // 页面生效标记，初始化是否成功都从此标记判断
    private boolean              mPageValid;
    // 视图创建成功后标记为成功，在销毁视图时标记为失败
    private boolean              mViewCreated;
    // 是否为嵌套模式
    private boolean              mNestFragment;
    // 是否是透明主题 （无主题色背景）
    private boolean              mNestTransparent;
    // 是否有入场动画
    private boolean              mNestAnim;
    /**
     * Set by setImmerseTitle. When it is false on a tab child page, onCreateView makes the control
     * bar force top padding on the container.
     */
    private boolean              mImmerseTitle;
    /**
     * Comes from KEY_FORCE_TAB_IMMERSE or setImmerseTab. When true, a tab child page keeps its
     * full height instead of reserving the tab bar's height as bottom padding. Only read in
     * onCreateView, so it must be set before then.
     */
    private boolean              mImmerseTab;
    /**
     * From KEY_FORBIDDEN_ERR_INFO; only exposed through isForbiddenErrInfo for subclasses to
     * consult.
     */
    private boolean              mForbiddenErrInfo;
    // 是否为TAB的子页面
    private boolean              mIsTabChildPage;
    /**
     * True between onCompatResume and onCompatPause. It keeps onResume from running the compat
     * resume twice, and tells onPause and onStop whether a compat pause is still owed.
     */
    private boolean              mOnCompatResumeCalled;
    // 等待对话框
    private MsgDialogFragment    mWaitDialog;
    // 是否已经请求过数据
    protected boolean            hasCalledRefresh = false;
    /** 内容容器 */
    private ViewGroup            mRootContainer;
    /** 嵌套模式才会用到的容器 */
    private   ViewGroup          mNestContainer;
    // 本页面对应的生命周期
    private BaseFragmentLifeCycle mThisPageLifeCycle;

    /** Fragment可见性，只在TAB页中用到 */
    private boolean              mPagerVisible          = true;
    /** 用于保存刷新页面任务指定，达到合并短时间内请求 */
    private Runnable             mEventRefreshRunnable;
    /** 嵌套的页面是否已经销毁 */
    private boolean mNestDestroyed = false;
    /** 软键盘模式 */
    private int mSoftInputMode = TYPE_SOFT_INPUT_INVALID;
    /**
     * Created in onViewCreated only when a soft input mode was set; handed to
     * SoftInputHelper.resetInstance in onDestroyView.
     */
    private SoftInputHelper mSoftInputHelper;

    /**
     * Bound to the main looper, so every HandlerTask, and the Runnable it wraps, runs on the UI
     * thread.
     */
    private Handler mPostLoopHandler;
    /**
     * Tasks started through HandlerTask. A task adds itself when started and removes itself when
     * it finishes or is cancelled. removePost, getPostTask and the loop check in HandlerTask.run
     * all look tasks up here.
     */
    private List<HandlerTask> mPostLoopTasks;

    /**
     * Fragments of the named class pick the callback up in onAttach, so it reaches only instances
     * attached after this call.
     */
    public static void registerPageInitCallback(BaseFragmentLifeCycle callback) {
        if (sLifeCycleCallbackList == null) {
            sLifeCycleCallbackList = new HashMap<>();
        }
        sLifeCycleCallbackList.put(callback.careForFragment(), callback);
    }

    public static void unregisterPageInitCallback(BaseFragmentLifeCycle callback) {
        if (sLifeCycleCallbackList != null) {
            sLifeCycleCallbackList.remove(callback.careForFragment());
        }
    }

    /**
     * Removes by key directly, for callers holding the class name rather than the callback object.
     */
    public static void unregisterPageInitCallback(String clzName) {
        if (sLifeCycleCallbackList != null) {
            sLifeCycleCallbackList.remove(clzName);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Binds this instance's lifecycle callback before onCreate calls its onInitField, so a
        // callback registered after attach is never seen by this instance.
        super.onAttach(context);
        Log.Fragment.d("%s start new instance, hashcode= %d", getClassName(), hashCode());
        Log.Fragment.d(getClassName(), " onAttach");
        // 调用子类初始化前需要判断当前类是否存在其他需要对其进行初始化的类
        if (sLifeCycleCallbackList != null) {
            mThisPageLifeCycle = sLifeCycleCallbackList.get(this.getClass().getName());
        }
    }

    /**
     * 调用子类初始化各个变量
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs the setup steps in a fixed order: local parameters, then initField and the
        // callback's onInitField, then initDatas. A false result marks the page invalid and calls
        // onInitDataFailed, which by default finishes the page. setContent is skipped in that
        // case, and onCreateView later returns null.
        Log.Fragment.d(getClassName(), " onCreate");
        super.onCreate(savedInstanceState);
        // 初始化公共变量
        initLocalParam();
        // 子类初始化变量
        Log.Fragment.d("%s initField", getClassName());
        initField();
        if (mThisPageLifeCycle != null) {
            mThisPageLifeCycle.onInitField(this);
        }
        // 读取到本界面需要的数据
        Log.Fragment.d("%s initData", getClassName());
        mPageValid = initDatas();
        if (!mPageValid) {
            onInitDataFailed();
        } else {
            Log.Fragment.d("%s setContent", getClassName());
            // 设置界面布局
            setContent();
        }
    }

    /**
     * Reads every shared option from the copied arguments and builds the control bar, task queue
     * and menu helper. It runs before initField, so subclasses can already use these fields there.
     * A menu helper is built only when none was injected through setMoreMenuHelper.
     */
    private void initLocalParam() {
        mExtra          = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        mIsTabChildPage = mExtra.getBoolean(KEY_TAB_CHILD, false);
        mHandle         = mExtra.getInt(KEY_HANDLE, 0);
        // 默认显示标题
        mShowTitle      = mExtra.getBoolean(KEY_SHOW_TITLE, true);
        mBranchId       = mExtra.getString(KEY_BRANCH_ID);
        mNestFragment   = mExtra.getBoolean(KEY_NEST_FRAGMENT, false);
        // 透明背景
        mNestTransparent = mExtra.getBoolean(KEY_NEST_FRAG_TRANSPARENT, false);
        // 默认有动画
        mNestAnim       = mExtra.getBoolean(KEY_NEST_FRAG_ANIM, true);
        mImmerseTab     = mExtra.getBoolean(KEY_FORCE_TAB_IMMERSE, false);
        mForbiddenErrInfo = mExtra.getBoolean(KEY_FORBIDDEN_ERR_INFO, false);
        mMainColor      = ThemeManager.getColor(R.color.comm_main);
        // 操作控制栏 Helper
        mCtrlBarHelper  = new ControlBarHelper(this);
        mPostLoopHandler = new Handler(Looper.getMainLooper());
        mPostLoopTasks  = new LinkedList<>();
        if (mMoreMenuHelper == null) {
            mMoreMenuHelper = new MoreMenuHelper(getContext());
        }
        // With a theme manager installed, the bar background comes from its main-theme colour,
        // falling back to mMainColor. Without one, setBarBackground is not called here.
        if (UiShareData.sThemeManager != null) {
            mCtrlBarHelper.setBarBackground(UiShareData.sThemeManager
                    .getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
        }
        mCtrlBarHelper.setVisibility(mShowTitle);
        // The back button is added only when the title is shown, so a page opened with
        // KEY_SHOW_TITLE false has neither a title bar nor a back button.
        if (mShowTitle) {
            // 添加一个默认的退出按钮
            mCtrlBarHelper.addBackButton();
        }
        // 更新页面的任务
        mEventRefreshRunnable  = new Runnable() {
            @Override
            public void run() {
                mPageValid = initDatas() && getView() != null;
                if (mPageValid) {
                    refreshPageUi(false);
                }
            }
        };
        // The stored mode only decides, in onViewCreated, whether a SoftInputHelper is built.
        setSoftInputMode(mExtra.getInt(KEY_SOFT_INPUT_MODE, TYPE_SOFT_INPUT_INVALID));
    }

    /**
     * 设置软键盘模式，默认为{@link #TYPE_SOFT_INPUT_INVALID}
     * @param mode 软键盘模式
     */
    protected final void setSoftInputMode(int mode) {
        // Only records the mode. It matters when called before onViewCreated, for example from
        // initField.
        mSoftInputMode = mode;
    }

    /**
     * 设置窗口标题
     * @param resId 字符ID
     */
    protected void setTitle(@StringRes final int resId) {
        setTitle(getStringSafely(resId));
    }

    /**
     * 设置窗口标题
     * @param title 标题
     */
    protected void setTitle(final CharSequence title) {
        // Logs instead of throwing when called before initLocalParam has created the helper.
        if (mCtrlBarHelper != null) {
            mCtrlBarHelper.setTitle(title);
        } else {
            Log.Fragment.e("ctrlBarHelper instance is null");
        }
    }

    /**
     * 设置标题是否可见
     * @param visible is visible
     */
    protected void setTitleVisibility(boolean visible) {
        if (mCtrlBarHelper != null) {
            mShowTitle = visible;
            mCtrlBarHelper.setVisibility(visible);
        } else {
            Log.Fragment.e("ctrlBarHelper instance is null");
        }
    }

    /**
     * 设置异常信息条的可用性，如果使能，仍需要调用{@link #setErrorInfo(String)}进行设置错误信息；
     * 一般来说，异常信息条都是在标题栏下面的，但是有一部分页面的异常信息条是叠加在控件上面的，
     * 这种需特殊对待的，请自行实现异常信息的相关逻辑，但是页面上层有一个输入框并处于焦点时，异常
     * 信息条会把输入框覆盖住，这时候会导致无法输入，所以此类页面请不要用到异常信息条。
     * @param enable true:使能异常信息条（默认不显示错误信息）
     */
    protected void setErrorInfoEnable(boolean enable) {
        mInfoBarHelper.setErrorInfoEnable(enable);
    }

    /**
     * 设置异常文字，如果为null，隐藏异常信息条
     * @param errInfo 错误信息
     */
    protected void setErrorInfo(final String errInfo) {
        mInfoBarHelper.setErrorInfo(errInfo);
    }

    /**
     * 设置异常信息条延伸出来的背景遮罩层开关，****一般用在列表页面中*****
     * @param enable true 开启遮罩，false 关闭遮罩（默认关闭）
     * @param dimClickListener 遮罩控件的点击事件
     */
    protected void setErrorInfoDimEnable(boolean enable, final View.OnClickListener dimClickListener) {
        mInfoBarHelper.setErrorInfoDimEnable(enable, dimClickListener);
    }

    protected ErrorInfoBarHelper getErrorInfoBar() {
        return mInfoBarHelper;
    }

    protected boolean isForbiddenErrInfo() {
        return mForbiddenErrInfo;
    }

    /**
     * 沉浸标题栏
     * @param immerseTitle 是否沉浸
     */
    protected void setImmerseTitle(boolean immerseTitle) {
        // Unlike setImmerseTab, this pushes the flag to the control bar at once, so mCtrlBarHelper
        // must already exist (after initLocalParam). onCreateView reads the stored flag again for
        // tab child pages.
        mImmerseTitle = immerseTitle;
        mCtrlBarHelper.setImmerseTitle(immerseTitle);
    }

    /**
     * 是否沉浸 TAB 栏
     * @param immerseTab 是否沉浸
     */
    protected void setImmerseTab(boolean immerseTab) {
        mImmerseTab = immerseTab;
    }

    /**
     * 设置内容视图的布局资源，也可以调用{@link #setContentView(View)}；<br>
     * @see BaseFragment#getRootView()
     * @param resId 资源
     */
    protected void setContentView(@LayoutRes int resId) {
        // Only records the resource; onCreateView inflates it into the content container. If a
        // View has also been set, the View wins.
        mRootLayout = resId;
    }

    /**
     * 设置内容视图
     * @param rootView 视图
     */
    protected void setContentView(@NonNull View rootView) {
        mRootView = rootView;
    }

    /**
     * Builds the shell from fmwk_layout_base_page and mounts the subclass content into
     * fmwk_fl_container. If neither setContentView form has been called (as after onDestroyView
     * cleared them), it calls setContent again. If content is still missing it throws
     * BaseUiIllParamException, and inflate errors are rethrown as that exception naming the class.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.Fragment.d("%s onCreateView", getClassName());
        // 完整性判断
        if (!isPageInitSuccess()) {
            return null;
        }
        mContainer  = container;
        // Inflated without attaching, because the fragment manager adds the returned view.
        // mDrawerLayout must be assigned before the findViewById calls below, since they search
        // inside it.
        mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.fmwk_layout_base_page, mContainer,
                false);
        mRootContainer = (ViewGroup) findViewById(R.id.fmwk_fl_container);
        if (mNestTransparent) {
            mDrawerLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (UiShareData.sThemeManager != null) {
                mDrawerLayout.setBackgroundColor(UiShareData.sThemeManager
                        .getColor(R.styleable.CustomTheme_color_page_background, Color.WHITE));
            } else {
                mDrawerLayout.setBackgroundColor(Color.WHITE);
            }
        }
        mNestContainer = (ViewGroup) findViewById(R.id.fmwk_fl_nest_container);
        mInfoBarHelper.attachToRootView(this, mDrawerLayout);
        // A tab child page that is not immersed keeps its top padding, zeroes left and right, and
        // pads the bottom by the tab layout height, so content stays clear of the tab bar.
        if (mIsTabChildPage && !mImmerseTab) {
            mRootContainer.setPadding(0,
                    mRootContainer.getPaddingTop(),
                    0,
                    ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        }
        if (mIsTabChildPage) {
            // 作为Tab子页面，异常信息条的背景遮罩的内边距需要重置
            mInfoBarHelper.resetDimViewPadding();
        }
        // Top padding is forced only for a tab child page whose title is not immersed.
        mCtrlBarHelper.setForceContainerPaddingTopEnable(mIsTabChildPage && !mImmerseTitle);
        mCtrlBarHelper.setContainer(mDrawerLayout);
        // Locked closed so the user cannot swipe the drawer open; openDrawer opens it through the
        // menu helper.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (!mNestFragment && !mIsTabChildPage) {
            // 嵌套页面和TAB子页面不设置“更多菜单”的抽屉栏
            mMoreMenuHelper.setDrawerLayout(mDrawerLayout, getChildFragmentManager());
        }
        // 设置子布局
        if (mRootView == null && mRootLayout == 0) {
            setContent();
        }
        if (mRootView != null) {
            mRootContainer.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (mRootLayout != 0) {
            try {
                inflater.inflate(mRootLayout, mRootContainer, true);
            } catch (Exception e) {
                throw new BaseUiIllParamException("case class "
                        + getClassName() + "\n" + e.getMessage());
            }
            // 取最后添加的子布局
            mRootView = mRootContainer.getChildAt(mRootContainer.getChildCount() - 1);
        } else {
            throw new BaseUiIllParamException("need call setContent(View) or setContent(int) first!");
        }
        return mDrawerLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.Fragment.d("%s onViewCreated", getClassName());
        // initView runs only when content was mounted, and the soft input helper is created first
        // so initView can use it. Resetting hasCalledRefresh makes the next onCompatResume call
        // refreshPageUi(true) directly for the new view instead of the merged path.
        if (null != mRootView) {
            // 先初始化软键盘辅助，再初始化界面View
            if (mSoftInputMode != TYPE_SOFT_INPUT_INVALID) {
                mSoftInputHelper = SoftInputHelper.newInstance(mRootView);
            }
            // 初始化界面View
            initView();
            mViewCreated = true;
            hasCalledRefresh = false;
            // 页面构建完毕，则创建页面与生命周期可以关联起来
            if (mThisPageLifeCycle != null) {
                mThisPageLifeCycle.onInitView(this);
            }
        } else {
            Log.Fragment.d("%s mRootView is null", getClassName());
        }
    }

    /**
     * 刷新ui，由父类回调
     * @param initRefresh 当前回调是否为onCompatResume()时，此值为true
     */
    protected void refreshPageUi(boolean initRefresh) {
        // Recording the first refresh switches later onCompatResume calls to the merged path. It
        // also stops a nested page from pausing its parent again in onResume.
        hasCalledRefresh = true;
        Log.Fragment.d("%s refreshPageUi(%b)", getClassName(), initRefresh);
        // 如果要更新页面，子类需要覆写此方法
        refreshPageUi();
    }

    /**
     * KITEvent更新UI处理
     */
    protected final void onRefreshDataAndUiEvent() {
        // The first request runs mEventRefreshRunnable at once. Further requests within
        // BSF_DELAY_MERGE_TIME collapse into a single run at the end of that window (see
        // postMergeDelay).
        Log.Fragment.d("%s onRefreshDataAndUiEvent", getClassName());
        // 短时间内只请求一次
        postMergeDelay(mEventRefreshRunnable, BSF_DELAY_MERGE_TIME, true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.Fragment.d("%s onActivityCreated", getClassName());
    }

    @Override
    @NonNull
    public Context getContext() {
        // Falls back to the host activity and then to the shared application context, so a
        // detached fragment can still resolve resources. Receivers registered through this class
        // may therefore be bound to the application context.
        Context context = super.getContext();
        if (context == null) {
            context = getActivity();
        }
        return context == null ? ShareData.sAppContext : context;
    }

    /**
     * 注册广播监听器
     * @see Context#registerReceiver(BroadcastReceiver, IntentFilter)
     * @param intentFilter IntentFilter对象
     */
    @Nullable
    public Intent registerReceiver(@Nullable BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        Context context = getContext();
        if (context != null) {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
        return null;
    }

    /**
     * 注册广播监听器
     * @see Context#registerReceiver(BroadcastReceiver, IntentFilter, String, Handler)
     * @param intentFilter IntentFilter对象
     */
    @Nullable
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter,
                                   @Nullable String broadcastPermission, @Nullable Handler handler) {
        Context context = getContext();
        if (context != null) {
            return context.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, handler);
        }
        return null;
    }

    /**
     * 反注册广播监听器
     * @param broadcastReceiver 广播监听器对象
     */
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Returns the shell's content container, not the subclass's mRootView.
     */
    protected ViewGroup getRootView() {
        return mRootContainer;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.Fragment.d("%s onStart", getClassName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nested page that has not refreshed yet pauses its parent, since it now covers it.
        // onCompatResume then runs only when the page is visible in its pager, initialised and not
        // already compat-resumed.
        if (mNestFragment && !hasCalledRefresh) {
            callParentLifeCyclePause();
        }
        if (mPagerVisible && isPageInitSuccess() && !mOnCompatResumeCalled) {
            onCompatResume();
        }
        Log.Fragment.d("%s onResume", getClassName());
    }

    /**
     *  onResume() 的辅助方法。<br>
     *  在onResume()中判断 mOnCompatResumeCalled 标记，防止重复调用 onCompatResume()；<br>
     * <p>
     */
    public void onCompatResume() {
        // The flag is set before the activity check, so a page that is not active still counts as
        // resumed. onResume will not retry until onCompatPause clears the flag.
        mOnCompatResumeCalled = true;

        if (!isPageActive()) {
            return;
        }
        Log.Fragment.d("%s onCompatResume", getClassName());
        UserAnalysisAgent.LifeCycle.onCompatResume(this);
        refreshNetWorkStat();
        // Example: the first resume after the view is built calls refreshPageUi(true). A later
        // resume goes through onRefreshDataAndUiEvent, which refreshes at once unless a refresh
        // ran less than 2 s earlier; in that case the run moves to the end of that window.
        if (hasCalledRefresh) {
            // 页面已经刷新过，短时间内的多次刷新合并为一次
            onRefreshDataAndUiEvent();
        } else {
            refreshPageUi(true);
        }
    }

    public void onCompatPause() {
        // Clears the resume flag and cancels any deferred merged refresh, so it cannot fire while
        // the page is in the background.
        mOnCompatResumeCalled = false;
        removePost(mEventRefreshRunnable);
        UserAnalysisAgent.LifeCycle.onCompatPause(this);
        Log.Fragment.d("%s onCompatPause", getClassName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard and runs the compat pause only if a compat resume is
        // outstanding. A nested page that has been finished then hands the foreground back to its
        // parent.
        if (getActivity() != null) {
            UiUtils.View.tryHideSoftInput(getActivity());
        }
        if (mOnCompatResumeCalled) {
            onCompatPause();
        }
        if (mNestFragment && mNestDestroyed) {
            callParentLifeCycleResume();
        }
        Log.Fragment.d("%s onPause", getClassName());
    }

    /**
     * Marks the parent visible before resuming it, because the parent's onResume only runs
     * onCompatResume when mPagerVisible is true. The parent must be a BaseFragment, or the cast
     * throws.
     */
    private void callParentLifeCycleResume() {
        if (getParentFragment() != null) {
            BaseFragment parent = (BaseFragment) getParentFragment();
            parent.onTabVisibleStateChange(true);
            parent.onLifeCycleResume();
        }
    }

    /**
     * 由子页面前台生命周期唤起
     */
    protected void onLifeCycleResume() {
        Log.Fragment.d("%s onLifeCycleResume", getClassName());
        // Re-enters the full onResume, including the platform super call, so the parent's compat
        // resume and refresh run again.
        onResume();
    }

    /**
     * Pauses the parent first and then marks it invisible. The parent's later onResume calls skip
     * onCompatResume until the nested page finishes.
     */
    private void callParentLifeCyclePause() {
        if (getParentFragment() != null) {
            BaseFragment parent = (BaseFragment) getParentFragment();
            parent.onLifeCyclePause();
            parent.onTabVisibleStateChange(false);
        }
    }

    /**
     * 由子页面后台生命周期唤起
     */
    protected void onLifeCyclePause() {
        Log.Fragment.d("%s onLifeCyclePause", getClassName());
        onPause();
    }

    @Override
    public void onStop() {
        // Runs onPause again while a compat resume is still outstanding, so onCompatPause happens
        // before the stop.
        if (mOnCompatResumeCalled) {
            onPause();
        }
        super.onStop();
        Log.Fragment.d("%s onStop", getClassName());
    }

    @Override
    public void onDestroyView() {
        Log.Fragment.d("%s onDestroyView", getClassName());
        // Cancels every queued task, including a deferred refresh and a wait dialog timeout,
        // before the view goes. The callback hears about it only if content was mounted. Clearing
        // mRootView and mRootLayout makes onCreateView call setContent again if the view is
        // rebuilt.
        removeAllPost();
        if (mRootView != null) {
            if (mThisPageLifeCycle != null) {
                mThisPageLifeCycle.onDestroyView(this);
            }
        }
        mRootView   = null;
        mDrawerLayout = null;
        mContainer  = null;
        mRootLayout = 0;
        mViewCreated = false;
        SoftInputHelper.resetInstance(mSoftInputHelper);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.Fragment.d("%s onDestroy", getClassName());
        // 标记失效
        mPageValid = false;
        // 隐藏等待框
        dismissWaitDialog();
        // 结束接收kit事件
        if (this instanceof KitEventHandler) {
            ShareData.sKitEventDispatcher.unRegisterEvent((KitEventHandler) this);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.Fragment.d("%s onDetach", getClassName());
        super.onDetach();
    }

    /**
     * Not a platform callback; the host has to call it. It offers the key to each child
     * BaseFragment in turn, each recursing into its own children, and stops at the first that
     * returns true. If no child consumes the key, it returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 找到子fragment，将按键事件发送子Fragment处理
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return false;
        }
        List<Fragment> fl = fm.getFragments();
        if (fl != null) {
            for (Fragment fragment : fl) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment) fragment;
                    if (f.onKeyDown(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // isPageActive requires !isHidden(), so only showing the page schedules the merged
        // refresh; hiding it does nothing here.
        Log.Fragment.d("%s onHiddenChanged hidden=%B", getClassName(), hidden);
        super.onHiddenChanged(hidden);
        if (isPageActive()) {
            onRefreshDataAndUiEvent();
        }
    }

    /**
     * 更新网络状态
     * 优化建议：网络状态需要耗费时间去获取，本方法请勿频繁调用
     */
    public void refreshNetWorkStat() {
        // Sets the network error text when the network is disabled and clears it otherwise.
        // Whether the text appears also depends on the error bar having been enabled.
        if (NetUtil.NetState.DISABLE == SysUtils.Net.getNetState()) {
            setErrorInfo(ThemeManager.getString(R.string.bsvw_comm_net_err));
        } else {
            setErrorInfo(null);
        }
    }

    /**
     * Back handling for child pages: an open menu drawer is closed and counts as consuming back;
     * otherwise the child's own onBackPressed decides.
     */
    boolean localOnBackPressed() {
        if (mMoreMenuHelper != null && mMoreMenuHelper.isOpen()) {
            mMoreMenuHelper.closeDrawer();
            return true;
        } else {
            return onBackPressed();
        }
    }

    /**
     * An injected helper replaces the one initLocalParam would build, since that method only
     * creates one when none is set. The error bar is disabled as well. Null is ignored.
     */
    void setMoreMenuHelper(MoreMenuHelper helper) {
        if (helper != null) {
            mMoreMenuHelper = helper;
            setErrorInfoEnable(false);
        }
    }

    private boolean nestFinish() {
        // 结束接收kit事件
        if (this instanceof KitEventHandler) {
            ShareData.sKitEventDispatcher.unRegisterEvent((KitEventHandler) this);
        }
        if (getParentFragment() == null || !mNestFragment) {
            return false;
        }
        // Setting mNestDestroyed makes this page's onPause resume the parent. The slide-out-right
        // exit mirrors the slide-in-right used by startSameTaskFragment. commitAllowingStateLoss
        // lets the removal go through after state has been saved.
        mNestDestroyed = true;
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            if (!mNestTransparent && mNestAnim) {
                ft.setCustomAnimations(R.anim.fmwk_slide_in_left, R.anim.fmwk_slide_out_right);
            }
            ft.remove(this);
            ft.commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    private String getClassName() {
        return getClass().getName();
    }

    /**
     * 打开更多菜单抽屉栏
     */
    public void openDrawer() {
        if (mMoreMenuHelper != null) {
            mMoreMenuHelper.openDrawer();
        }
    }

    /**
     * 返回事件回调
     * 注意：父类本方法要想执行，子类的本方法必须返回false。
     *      其他正常逻辑可以写在下面代码之后，处理完之后再由子类主动调用finish()方法退出页面
     * @return true If the fragment has consumed the onBackPressed.false otherwise.
     */
    public boolean onBackPressed() {
        // Order matters. QuitInterface.quit runs on every back press, first. Then an open menu
        // drawer is closed, the keyboard is hidden, children are asked through localOnBackPressed,
        // and finally a nested page removes itself. A root page with nothing to consume returns
        // false, leaving the back press to the host.
        if (this instanceof QuitInterface) {
            ((QuitInterface) this).quit();
        }
        if (mMoreMenuHelper != null && mMoreMenuHelper.isOpen()) {
            mMoreMenuHelper.closeDrawer();
            return true;
        }

        UiUtils.View.tryHideSoftInput(getActivity());

        List<Fragment> fl = getChildFragmentManager().getFragments();
        if (fl != null) {
            for (Fragment fragment : fl) {
                if (fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment)fragment;
                    if (f.localOnBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return nestFinish();
    }

    public final boolean isCreatedView() {
        return mViewCreated;
    }

    private boolean isPageInitSuccess() {
        return mPageValid;
    }

    protected final boolean isPageActive() {
        // True only when attached, initialised, shown, resumed, holding a view, not finishing and
        // visible in its pager. onCompatResume and onHiddenChanged refresh only when this holds.
        return getActivity() != null && isPageInitSuccess() && !isHidden() && isResumed() && getView() != null
                && !isFinishing() && mPagerVisible;
    }

    public boolean isNestFragment() {
        return mNestFragment;
    }

    public boolean isTabChildPage() {
        return mIsTabChildPage;
    }

    /**
     * A nested page only removes itself from its parent; any other page finishes the host
     * activity. Both paths cancel this page's queued tasks.
     */
    public final void finish() {
        if (nestFinish()) {
            removeAllPost();
            return;
        }
        finishTask();
    }

    protected final void finishTask() {
        removeAllPost();
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Reports true when detached, so a page without an activity counts as finishing and
     * isPageActive is false.
     */
    protected final boolean isFinishing() {
        if (getActivity() != null) {
            return getActivity().isFinishing();
        }
        return true;
    }

    /**
     * 初始化独立数据字段，一些独立数据的初始化动作，复杂界面可能在这里同时实例化一些Helper；<br>
     * 注意：
     * 1.这里因为时序问题，不要使用View
     * 2.这里不要使用Intent 或者 Bundle，在之前已经赋值到了 mExtra 和 mHandle 等；<br>
     * 3.这里你还不能马上请求数据，请通过合理的方式在其他线程或<code>onResume()</code>起作用；<br>
     */
    protected abstract void initField();

    /**
     * 在本方法中你不要绑定View
     * 请读取当前页面获取到的拓展数据，验证查询本页面所需的数据的完整性，并初始化成全局变量，后期大部分基于这些变量工作；<br>
     * 注意：
     * 1.你可以在这里新建变量，你也可以使用initField()中定义的变量；<br>
     * 2.若有serializable数据，注意初始化判空;
     * 3.若有其他比较耗时操作，请注意放到其他线程中执行;
     * @return 是否正确初始化了所有变量，如果为false，将终止后续的操作，所以不能加入弹出输入法之类操作。
     */
    protected abstract boolean initDatas();

    /**
     * 在本方法中你将实例化各个View，详见：<code>findViewById()</code><br>
     */
    protected abstract void initView();

    /**
     * 子类重写此方法为视图绑定一个组件
     */
    protected abstract void setContent();

    /**
     * 刷新页面，子类需要更新页面时覆写此方法
     */
    public void refreshPageUi() {
    }

    public void doSomeTask(int task) {
    }

    /**
     * 在页面根布局中查找View
     */
    public final <T extends View> T findViewById(@IdRes int id) {
        // Searches the whole shell, including the title and error bars, not just the content.
        // Returns null before onCreateView and after onDestroyView.
        if (mDrawerLayout != null) {
            return mDrawerLayout.findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * With a null parent it falls back to the shell-wide search.
     */
    public final <T extends View> T findViewById(View parent, @IdRes int id) {
        if (parent != null) {
            return parent.findViewById(id);
        } else {
            return findViewById(id);
        }
    }

    /**
     * 批量设置Touch事件
     * @param views views
     */
    protected void setOnTouchListener(View... views) {
        // Null entries are skipped, so optional views can be passed directly. All views share one
        // lazily created listener.
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setOnTouchListener(getBaseOnTouchListener());
        }
    }

    /**
     * 批量设置点击事件
     * @param views views
     */
    protected void setOnClickListener(View... views) {
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setOnClickListener(getBaseOnClickListener());
        }
    }

    /**
     * 批量设置长点击事件
     * @param views views
     */
    protected void setOnClickLongListener(View... views) {
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setOnLongClickListener(getBaseOnLongClickListener());
        }
    }

    /**
     * BaseFragment 自带的Touch监听
     */
    private View.OnTouchListener baseOnTouchListener;

    /**
     * Created lazily and shared. It forwards to baseViewOnTouchListenerCallBack, whose result
     * decides whether the touch is consumed; the default false lets it through.
     */
    protected View.OnTouchListener getBaseOnTouchListener() {
        if (null == baseOnTouchListener) {
            baseOnTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return baseViewOnTouchListenerCallBack(view, event);
                }
            };
        }
        return baseOnTouchListener;
    }

    /**
     * BaseFragment 自带的点击监听
     */
    private View.OnClickListener baseOnClickListener;

    /**
     * Created lazily and shared by every view passed to setOnClickListener. Clicks reach
     * baseViewOnClickListerCallBack through onClick0.
     */
    protected View.OnClickListener getBaseOnClickListener() {
        if (null == baseOnClickListener) {
            baseOnClickListener = new AbsInterceptOnClickListener() {

                @Override
                public void onClick0(View view) {
                    baseViewOnClickListerCallBack(view);
                }
            };
        }
        return baseOnClickListener;
    }


    /***************基础监听，在拦截的OnClickListener中实现*************************/

    /**
     * 基础点击事件的回调。
     * 通过{@link #setOnClickListener(View...)}设置的View，点击时统一调用到本方法中。
     * @param v 被点击的View
     */
    protected void baseViewOnClickListerCallBack(View v) {

    }

    /**
     * 挂载长点击事件到此方法中
     *  OnLongClickListener
     * @param v
     * @return
     */
    protected boolean baseViewOnLongClickListenerCallBack(View v) {
        return false;
    }

    /**
     * 挂载Touch事件到此方法中
     *  OnTouchListener
     * @param v
     * @param event
     * @return
     */
    protected boolean baseViewOnTouchListenerCallBack(View v, MotionEvent event) {
        return false;
    }

    private View.OnLongClickListener baseOnLongClickListener;
    /**
     * Created lazily and shared. A true result from baseViewOnLongClickListenerCallBack consumes
     * the long click; the default false lets it fall through.
     */
    protected View.OnLongClickListener getBaseOnLongClickListener() {
        if (null == baseOnLongClickListener) {
            baseOnLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    return baseViewOnLongClickListenerCallBack(view);
                }
            };
        }
        return baseOnLongClickListener;
    }

    /**
     * 不建议子类覆写
     * 设置背景
     * @param color color
     */
    protected void setBackgroundColor(@ColorInt int color) {
        // Acts on the subclass content view, not the shell, and does nothing before content is
        // mounted.
        if (mRootView != null) {
            mRootView.setBackgroundColor(color);
        }
    }

    /**
     * 不建议子类覆写
     * 设置背景图片
     * @param resId resId
     */
    protected void setBackgroundImage(@DrawableRes int resId) {
        // Same rule as setBackgroundColor: only the content view is changed, and only once it
        // exists.
        if (mRootView != null) {
            mRootView.setBackgroundResource(resId);
        }
    }

    /**
     * 初始化数据失败回调方法
     */
    protected void onInitDataFailed() {
        // Called from onCreate when initDatas fails. The default finish removes a nested page or
        // ends the host activity. An override that skips finish leaves an invalid page whose
        // onCreateView returns null.
        Log.Fragment.e("%s onInitDataFailed, handle=%d", getClassName(), mHandle);
        finish();
    }

    /**
     * @param message 需要传输的数据
     * @see BaseFragment#handleLocalMessage(Message)
     */
    public void sendLocalMessage(Message message) {
        // Null messages are logged and dropped; otherwise the message itself does the dispatch,
        // starting from this fragment.
        if (message == null) {
            Log.Fragment.d("%s can not send empty data", getClassName());
            return;
        }
        message.dispatchFragment(this);
    }

    /**
     * @see #sendLocalMessage(Message)
     */
    public boolean handleLocalMessage(@NonNull Message message) {
        // Default consumes nothing; a subclass returns true when it handles the message.
        return false;
    }

    /**构建同级消息，方便子模块的页面将消息发送到同级页面
     * @return 同一级页面消息
     */
    public Message buildSameLevelMessage() {
        // The message is tagged with this page's fully qualified class name.
        return new SampleLevelMessage(getClass().getName());
    }

    /**
     * 根据类名查找BaseFragment
     * @param className 类名
     * @return return null if not found
     */
    public BaseFragment findFragment(@NonNull String className) {
        // Depth-first search by fully qualified class name. It checks this page first, then each
        // child BaseFragment's subtree in child-manager order, and the first match wins.
        if (getClass().getName().equals(className)) {
            return this;
        }
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fl = fm.getFragments();
        if (fl == null) {
            return null;
        }
        for (Fragment f : fl) {
            if (f instanceof BaseFragment) {
                BaseFragment result = ((BaseFragment) f).findFragment(className);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    public BaseFragment findFragment(@NonNull Class<? extends BaseFragment> clazz) {
        return findFragment(clazz.getName());
    }

    /**
     * 在屏幕上方弹出提示
     * @param str 提示内容
     */
    protected final void showAlert(@NonNull String str) {
        AlertToast.showAlert(ShareData.sAppContext, str);
    }

    /**
     * 在屏幕上方弹出短时提示
     * @param str 提示内容
     */
    protected final void showShortAlert(@NonNull String str) {
        AlertToast.showShortAlert(ShareData.sAppContext, str);
    }

    /**
     * 在屏幕中间弹出提示
     * @param str 提示内容
     */
    protected final void showAlertCenter(@NonNull String str) {
        AlertToast.showAlertCenter(ShareData.sAppContext, str);
    }

    /**
     * 在屏幕中间弹出短时提示
     * @param str 提示内容
     */
    protected final void showShortAlertCenter(@NonNull String str) {
        AlertToast.showShortAlertCenter(ShareData.sAppContext, str);
    }

    /**
     * 根据当前页面的句柄获取设备信息
     */
    @Nullable
    public final BaseDev getBaseDev() {
        // A handle of 0 means no device, so no lookup is made.
        return mHandle != 0 ? UiShareData.sApiFactory.getDev(mHandle) : null;
    }

    /**
     * 根据当前页面的分组id获取分组设备
     */
    @Nullable
    public final BranchDev getBranchDev() {
        // A null or empty branch id yields null without a lookup.
        return SysUtils.Text.isEmpty(mBranchId)
                ? null : UiShareData.sApiFactory.getBranchDevs(mBranchId);
    }

    /**
     * 判断当前控制的设备类型是否为组设备类型
     * @return true/false
     */
    public boolean isGroupControl() {
        return !SysUtils.Text.isEmpty(mBranchId);
    }

    /**
     * 根据句柄获取设备信息
     * @param handle 句柄
     * @return 设备信息
     */
    public static BaseDev getBaseDev(int handle) {
        // Looks up whatever handle it is given, including 0, unlike the instance method.
        return UiShareData.sApiFactory.getDev(handle);
    }

    /**
     * 根据设备是否在线状态设置异常信息条，如果在线，就隐藏异常信息条；
     * 如果不在线，显示设备不在线信息条
     * @param baseDev 设备详情@see{BaseDev}
     */
    protected void checkDevOffline(@NonNull BaseDev baseDev) {
        // The error bar is enabled before the offline text is set, because setting text alone does
        // not enable it. The online case only clears the text and leaves the enabled state
        // unchanged.
        if (baseDev.isOnline()) {
            setErrorInfo(null);
        } else {
            setErrorInfoEnable(true); // 先打开控制权
            setErrorInfo(ThemeManager.getString(R.string.commom_dev_offline));
        }
    }

    /**
     * 根据当前的handle自动获取设备来判断
     * @see #checkDevOffline(BaseDev)
     */
    protected void checkDevOffline() {
        BaseDev baseDev = getBaseDev();
        if (baseDev != null) {
            checkDevOffline(baseDev);
        }
    }

    /**
     * 获取当前页面句柄
     * @return 返回实例化的时候通过参数给定的句柄KEY_HANDLE的值，默认为 0
     */
    public int getHandle() {
        return mHandle;
    }

    /**
     * 开启子页面fragment
     * @param clazzName Fragment类名
     */
    public final void startSameTaskFragment(String clazzName, Bundle arguments) {
        // Does nothing until onCreateView has found the nest container. The container id is set to
        // the same id the add call uses, chosen by whether this is a tab child page. The caller's
        // arguments Bundle is modified (KEY_NEST_FRAGMENT set to true) and must not be null, and
        // the page is created by reflection through newInstance.
        FragmentManager fm = getChildFragmentManager();
        if (null != mNestContainer) {
            mNestContainer.setId(getNestContainerId());
            FragmentTransaction ft = fm.beginTransaction();
            arguments.putBoolean(KEY_NEST_FRAGMENT, true);
            boolean anim = arguments.getBoolean(KEY_NEST_FRAG_ANIM, true);
            if (!arguments.getBoolean(KEY_NEST_FRAG_TRANSPARENT, false) && anim) {
                ft.setCustomAnimations(R.anim.fmwk_slide_in_right, R.anim.fmwk_slide_out_left);
            }
            ft.add(getNestContainerId(), newInstance(clazzName, arguments));
            ft.commitAllowingStateLoss();
        }
    }

    private int getNestContainerId() {
        return mIsTabChildPage ? R.id.fmwk_base_child_nest_container : R.id.fmwk_base_nest_container;
    }

    /**
     * 是否存在指定类型的子Fragment
     * @param simpleClazzName 类名，
     * @see Class#getSimpleName()
     * @return 判断结果
     */
    protected final boolean isExistChildFragment(String simpleClazzName) {
        // Compares simple names and checks only direct children, unlike findFragment, which uses
        // full names and walks the whole subtree.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f != null && f.getClass().getSimpleName().equals(simpleClazzName)) {
                    // 找到指定子页面
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置结果，此结果会直接设置到载体Activity
     * @param resultCode
     * @param result 要返回的结果
     */
    protected void setResult(int resultCode, @Nullable Intent result) {
        // Without an activity the result is dropped with a log line.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, result);
        } else {
            Log.Fragment.d("%s invalid fragment, getActivity() is null", getClassName());
        }
    }

    /**
     * 获取根Fragment
     * @return 根Fragment
     */
    public final BaseFragment getRootFragment() {
        // Walks parent links up to the outermost fragment, which must be a BaseFragment or the
        // cast throws.
        Fragment rootFragment = this;
        while (rootFragment.getParentFragment() != null) {
            rootFragment = rootFragment.getParentFragment();
        }
        return (BaseFragment) rootFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.Fragment.d("%s Fragment requestCode=%d, resultCode=%d, data=%s",
                getClassName(), requestCode, resultCode, String.valueOf(data));
    }

    public ControlBarHelper getBarHelper() {
        return mCtrlBarHelper;
    }

    public MoreMenuHelper getMoreMenuHelper() {
        return mMoreMenuHelper;
    }

    @NonNull
    public ErrorInfoBarHelper getErrorInfoBarHelper() {
        return mInfoBarHelper;
    }

    /**
     * Creates the page by reflection through its public no-argument constructor. A missing class,
     * an abstract class or an inaccessible constructor is printed and yields null. A class that is
     * not a BaseFragment throws ClassCastException.
     */
    public static BaseFragment newInstance(@NonNull String fragmentClz) {
        if (fragmentClz != null) {
            try {
                return (BaseFragment) Class.forName(fragmentClz).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Arguments are set only when creation succeeded; otherwise null is returned.
     */
    public static BaseFragment newInstance(@NonNull String fragmentClz, @NonNull Bundle arguments) {
        BaseFragment result = newInstance(fragmentClz);
        if (result != null) {
            result.setArguments(arguments);
        }
        return result;
    }

    /**
     * Static resource helpers that delegate to ThemeManager and need no attached fragment.
     */
    public static String getStringSafely(@StringRes int resId) {
        return ThemeManager.getString(resId);
    }

    public static String getStringSafely(@StringRes int resId, Object... args) {
        return ThemeManager.getString(resId, args);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ThemeManager.getColor(resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        return ThemeManager.getColorStateList(resId);
    }

    @NonNull
    public static Drawable getDrawable(@DrawableRes int resId) {
        return ThemeManager.getDrawable(resId, null);
    }

    @Dimension
    public static int getDimens(@DimenRes int resId) {
        return ThemeManager.getDimens(resId);
    }

    @NonNull
    public static String[] getStringArray(@ArrayRes int resId) {
        return ThemeManager.getStringArray(resId);
    }

    public static boolean getBoolean(@BoolRes int resId) {
        return ThemeManager.getBoolean(resId);
    }

    /**
     * 获取页面方向
     * @return
     */
    protected int getLayoutOrientation() {
        // Returns ORIENTATION_UNDEFINED when detached, which also avoids getResources(), since
        // that throws on a fragment that is not attached.
        int result = Configuration.ORIENTATION_UNDEFINED;
        if (getActivity() != null) {
            result = getResources().getConfiguration().orientation;
        }
        return result;
    }

    /**
     * 设置页面方向
     */
    protected void setLayoutOrientation(int orientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onTabVisibleStateChange(boolean visible) {
        // Only stores the flag. It takes effect through the checks in onResume and isPageActive,
        // and nested pages drive it on their parent from callParentLifeCycleResume and
        // callParentLifeCyclePause.
        mPagerVisible = visible;
    }

    /**
     * 执行任务
     * @param runnable 任务
     */
    protected void post(@NonNull Runnable runnable) {
        // Each call wraps the runnable in a new HandlerTask, so posting the same runnable twice
        // gives two tasks, and removePost stops only the first one it finds.
        HandlerTask task = new HandlerTask(runnable);
        task.start();
    }

    /**
     * 延迟执行任务
     * @param runnable 任务
     * @param delayTime 延时
     */
    protected void postDelay(@NonNull Runnable runnable, long delayTime) {
        HandlerTask task = new HandlerTask(runnable);
        task.startDelay(delayTime);
    }

    /**
     * 循环任务
     * @param runnable 任务
     * @param delayTime 延时
     * @param period 周期，如果小于1，则只执行一次
     */
    protected void postLoop(@NonNull Runnable runnable, long delayTime, long period) {
        // Example: postLoop(r, 100, 1000) runs r after 100 ms and then every 1000 ms until
        // removed. A period below 1 runs it once, since HandlerTask.run only reposts when the
        // interval is positive.
        HandlerTask task = new HandlerTask(runnable);
        task.startDelayLoop(delayTime, period);
    }

    /**
     * 固定次数循环任务
     * @param runnable 任务
     * @param delayTime 延时
     * @param period 周期，如果小于1，则只执行一次
     * @param times 循环次数
     */
    protected void postLoopTimes(@NonNull Runnable runnable, long delayTime, long period, int times) {
        // Example: times 3, period 1000 and delay 0 run r at 0, 1000 and 2000 ms. After the third
        // run mCounter is 3, which is not below 3, so the task stops and leaves the list. A times
        // value of 0 means no limit.
        HandlerTask task = new HandlerTask(runnable);
        task.startDelayLoop(delayTime, period, times);
    }

    /**
     * 取消执行中任务
     * @param runnable 任务
     */
    protected void removePost(Runnable runnable) {
        // Stops and unlists the first task wrapping this runnable; a null runnable or an uncreated
        // queue makes this a no-op.
        if (mPostLoopTasks == null || runnable == null) {
            return;
        }
        for (int i = 0; i < mPostLoopTasks.size(); i++) {
            HandlerTask task = mPostLoopTasks.get(i);
            if (task.isThisTask(runnable)) {
                task.stop();
                task.clearInList();
                break;
            }
        }
    }

    /**
     * 取消所有执行中任务
     */
    protected void removeAllPost() {
        // stop() does not touch the list, so stopping inside the loop and clearing afterwards
        // never modifies the list while iterating it.
        if (mPostLoopTasks != null) {
            for (HandlerTask task : mPostLoopTasks) {
                task.stop();
            }
            mPostLoopTasks.clear();
        }
    }

    /**
     * Matches on identity of the wrapped runnable, not equals.
     */
    private HandlerTask getPostTask(@NonNull Runnable runnable) {
        if (mPostLoopTasks != null) {
            for (HandlerTask task : mPostLoopTasks) {
                if (task.isThisTask(runnable)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 合并一定时间段的启动循环任务，防止重复操作，
     * 如用在页面刷新上，即使快速的被调用了，也只会执行一次
     * @param runnable 任务
     * @param period 当距离第一次调用本方法的时间已超过则执行，并重新计时
     * @param firstRun 第一次调用时是否执行
     */
    protected void postMergeDelay(@NonNull Runnable runnable, int period, boolean firstRun) {
        // Example with period 2000 and firstRun true: the first call runs the runnable at once and
        // schedules a disabled task 2000 ms later, which only removes itself. A second call 500 ms
        // in finds that task, enables it and reschedules it for the remaining 1500 ms, so the
        // runnable runs once more at the 2000 ms mark. A call after the task has run finds nothing
        // and starts over.
        HandlerTask task = getPostTask(runnable);
        if (task != null) {
            task.setEnable(true);
            task.startReduceDelay(period);
        } else {
            if (firstRun) {
                runnable.run();
            }
            task = new HandlerTask(runnable);
            task.setEnable(!firstRun);
            task.startReduceDelay(period);
        }
    }

    /**
     * 显示等待框
     * @param msg the message which will show in the dialog.
     */
    protected void showWaitDialog(String msg) {
        // Closes any earlier wait dialog first, so only one is tracked. The loading drawable spins
        // around its centre once every 800 ms and repeats; any dismissal reaches
        // doWaitDialogDismiss through the listener.
        dismissWaitDialog();

        mWaitDialog = DialogFactory.buildMsgDialog(msg, R.drawable.comm_loading);
        mWaitDialog.setViewHzMode(false);
        mWaitDialog.setStyle((byte) 2);
        mWaitDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

        Animation rotateAnim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);            //设置动画
        rotateAnim.setDuration(800);                           //设置动画持续时间
        rotateAnim.setRepeatCount(Integer.MAX_VALUE);          //循环
        rotateAnim.setFillAfter(true);
        mWaitDialog.setAnimation(rotateAnim);

        mWaitDialog.setTouchCancelEnable(false);
        mWaitDialog.setCancelable(true);
        mWaitDialog.show(this);
        mWaitDialog.setOnDialogListener(new OnDefaultDialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment dialog, boolean byUser) {
                super.onDismiss(dialog, byUser);
                doWaitDialogDismiss(byUser);
            }
        });
    }

    /**
     * 执行等待框消失动作，默认只打印日志。
     * 如果需要执行等待框消失动作，可以在子类中重写此方法。
     * @param cancel is cancel by user.
     */
    protected void doWaitDialogDismiss(boolean cancel) {
        Log.Fragment.d("Handle Wait Dialog Dismiss : %s.", cancel);
    }

    /**
     * 显示等待框
     * @param msg       the message which will show in the dialog.
     * @param timeOut   timeout for dismiss automatically.
     */
    protected void showWaitDialog(String msg, int timeOut) {
        showWaitDialog(msg);
        // The dialog instance is captured, so the timeout from an earlier call cannot close a
        // newer dialog opened by a later showWaitDialog. The timeout runs on the task queue, so
        // removeAllPost cancels it.
        final MsgDialogFragment dialog = mWaitDialog;
        postDelay(new Runnable() {
            @Override
            public void run() {
                if (mWaitDialog == dialog) {
                    dismissWaitDialog();
                }
            }
        }, timeOut);
    }

    /**
     * 判断等待框是否已经显示
     * @return true: 正在显示；false: 否则
     */
    protected boolean isShowingWaitDialog() {
        return mWaitDialog != null && mWaitDialog.isVisible();
    }

    /**
     * 隐藏等待框
     */
    protected void dismissWaitDialog() {
        // Reports the dismissal to doWaitDialogDismiss as not caused by the user.
        if (null != mWaitDialog) {
            mWaitDialog.dismiss();
            doWaitDialogDismiss(false);
        }
    }

    // 任务执行引擎
    private class HandlerTask implements Runnable {

        /**
         * Wrapped runnable; isThisTask compares it by identity.
         */
        private Runnable mTask;
        /**
         * Repeat period in milliseconds; 0 means the task runs once.
         */
        private long mIntervalTime;
        /**
         * Run limit for loops; 0 means unlimited.
         */
        private int mTimes;
        /**
         * Counts only the runs where the runnable actually executed, that is, while running and
         * enabled.
         */
        private int mCounter;
        /**
         * Cleared by stop, so a callback that still fires afterwards skips the runnable.
         */
        private boolean mRunning;
        /**
         * A disabled task still fires and leaves the queue but skips the runnable; postMergeDelay
         * uses this for the window after an immediate run.
         */
        private boolean mEnable = true;
        /**
         * Start of the current merge window from elapsedRealtime; 0 until the first
         * startReduceDelay.
         */
        private long mReduceDelayStart;

        private HandlerTask(@NonNull Runnable runnable) {
            mTask = runnable;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        public void start() {
            startDelay(0);
        }

        private void startDelay(long delayTime) {
            startDelayLoop(delayTime, 0);
        }

        /**
         * The first call uses the given delay and records the window start. Later calls ignore the
         * argument and use what is left of BSF_DELAY_MERGE_TIME since that start, clamped to 0
         * when the window has passed or the result exceeds it. Example: a call 1200 ms in gives
         * 800 ms.
         */
        public void startReduceDelay(long times) {
            if (mReduceDelayStart == 0) {
                mReduceDelayStart = SystemClock.elapsedRealtime();
            } else {
                // 剩余的合并时间
                times = BSF_DELAY_MERGE_TIME - (SystemClock.elapsedRealtime() - mReduceDelayStart);
                times = times < 0 || times > BSF_DELAY_MERGE_TIME ? 0 : times;
            }
            startDelayLoop(times, 0);
        }

        /**
         * Any pending callback is removed and the task is unlisted before being re-added, so a
         * restarted task appears at most once in mPostLoopTasks.
         */
        private void startDelayLoop(long delayTime, long period) {
            // 先停止已在执行的任务
            stop();
            clearInList();
            mIntervalTime = period;
            mRunning = true;
            mPostLoopHandler.postDelayed(this, delayTime);
            mPostLoopTasks.add(this);
        }

        /**
         * mTimes is assigned after the base start because the stop() inside it resets mTimes to 0.
         */
        private void startDelayLoop(long delayTime, long period, int times) {
            startDelayLoop(delayTime, period);
            this.mTimes = times;
        }

        /**
         * Does not unlist the task; callers pair it with clearInList or clear the list themselves.
         */
        public void stop() {
            if (mPostLoopHandler != null) {
                mPostLoopHandler.removeCallbacks(this);
                mRunning = false;
                mIntervalTime = 0;
                mTimes = 0;
            }
        }

        private void clearInList() {
            if (mPostLoopTasks != null) {
                mPostLoopTasks.remove(this);
            }
        }

        private boolean isThisTask(Runnable runnable) {
            return mTask == runnable;
        }

        @Override
        public void run() {
            // Reposts only while the task is still listed, so removePost or removeAllPost ends a
            // loop even if a callback already fired. Otherwise the task marks itself stopped and
            // leaves the list.
            if (mRunning && mEnable) {
                mTask.run();
                mCounter++;
                Log.Fragment.d("%s post run done, counter=%d", getClassName(), mCounter);
            }
            if (mIntervalTime > 0 && mPostLoopTasks.contains(this)) {
                if (mTimes == 0 || mCounter < mTimes) {
                    mPostLoopHandler.postDelayed(this, mIntervalTime);
                    Log.Fragment.d("%s post loop", getClassName());
                    return;
                }
            }
            mRunning = false;
            // 在都执行完成后一定要在集合中移除自身
            clearInList();
        }
    }

    /**
     * Callback bound in onAttach for this page's class, or null when none was registered.
     */
    protected BaseFragmentLifeCycle getLifeCycle() {
        return mThisPageLifeCycle;
    }
}
