/*
 * A DialogFragment that builds its whole UI in code. The root is a full-window dim FrameLayout
 * that closes on tap, holding a vertical panel of an optional title, the subclass content and an
 * optional button bar. onCreate hands arguments to initArguments. onCreateView calls initSelfStyle
 * before building any view, and onStart turns the window into a transparent full-screen layer so
 * the root's dim colour is the backdrop. The setters only store values that are read when the
 * views are built, so they take effect when set before show. Buttons, outside taps and the back
 * key mark the dismissal as by the user, and onDismiss passes that flag to OnDialogListener once
 * per show.
 */
package com.galmevo.view.dialog.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 对话框基类: 全屏半透明窗口中按{@link #setContentGravity(int)}放置面板, 面板自上而下为标题(设置时)、
 * 子类的内容({@link #getContentView})和按钮栏(设置了任一按钮时: 取消、中间、确定).
 * <p>按钮点击先回调监听, 再(自动关闭时)关闭对话框. 样式: 0/1浅色, 2深色.</p>
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Tag under which show adds this fragment to the host's child FragmentManager.
     */
    private static final String TAG = "BaseDialogFragment";
    /** 背景遮罩颜色 */
    private static final int DIM_COLOR = 0x66000000;

    /** 面板背景颜色资源 */
    @ColorRes
    protected int mColorBgRid = R.color.comm_white;
    /** 分割线颜色资源 */
    @ColorRes
    protected int mColorLineRid = R.color.bsvw_dialog_seperator;

    /**
     * 2 selects the dark colours in initSelfStyle, createTitleView and addButtonBar; any other
     * value gives the light ones.
     */
    private byte mStyle = 0;
    /**
     * Horizontal or vertical parts left out here are filled with centre in onCreateView.
     */
    private int mContentGravity = Gravity.CENTER;
    /**
     * Chooses between SOFT_INPUT_ADJUST_RESIZE and ADJUST_NOTHING in onStart.
     */
    private boolean mAutoHandleLayout = false;
    private boolean mAutoPadding = true;
    /**
     * -1 means the fmwk_dimen_40 dimension is used for the side margins; any value of 0 or more is
     * used as pixels.
     */
    private int mAutoPaddingPx = -1;
    private boolean mTouchCancelEnable = true;
    private boolean mAutoDismiss = true;

    /**
     * The title row is added only when this is non-empty.
     */
    private String mTitle;
    /**
     * Each button is added when its text is non-null, so even an empty string shows a button.
     */
    private String mPositiveMsg;
    private String mNegativeMsg;
    private String mNeutralMsg;
    private View.OnClickListener mPositiveClick;
    private View.OnClickListener mNegativeClick;
    private View.OnClickListener mNeutralClick;
    @ColorRes
    private int mPositiveTextColorRid = 0;
    @ColorRes
    private int mNegativeTextColorRid = 0;

    private OnDialogListener mDialogListener;
    private DialogInterface.OnKeyListener mKeyListener;
    /**
     * Target of the hide animation. It stays null until onCreateView runs, and dismiss then skips
     * the animation.
     */
    private View mPanelView;
    /**
     * Set by button, outside-tap and back-key paths, cleared in show. It becomes the byUser
     * argument of onDismiss.
     */
    private boolean mDismissByUser = false;
    /**
     * Blocks a second dismiss while the hide animation is still running.
     */
    private boolean mDismissing = false;
    /** onDismiss may come twice (dialog and fragment), the listener hears it once */
    private boolean mDismissNotified = false;

    /**
     * 子类的内容View
     */
    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Reads the arguments; returns whether any were read (the dialog shows either way).
     */
    protected abstract boolean initArguments(@NonNull Bundle args);

    /**
     * 按{@link #getStyle()}设置颜色, 创建View前调用; 子类重写时先调用super
     */
    protected void initSelfStyle() {
        if (mStyle == 2) {
            mColorBgRid = R.color.comm_black;
            mColorLineRid = R.color.bsvw_dialog_seperator_black;
        } else {
            // A theme may override the panel background through
            // CustomTheme_color_dialog_background; comm_white is the fallback.
            mColorBgRid = UiShareData.sThemeManager.getThemeResId(
                    R.styleable.CustomTheme_color_dialog_background, R.color.comm_white);
            mColorLineRid = R.color.bsvw_dialog_seperator;
        }
    }

    /** 面板显示动画, null无动画 */
    @Nullable
    protected Animation getShowAnimation() {
        return null;
    }

    /** 面板消失动画, null无动画 */
    @Nullable
    protected Animation getHideAnimation() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Subclasses always get a non-null Bundle. The return value is ignored, so the dialog is
        // built either way.
        initArguments(args == null ? new Bundle() : args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature must be set before the fragment's view becomes
        // the dialog content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mKeyListener != null) {
            // Covers a key listener set before the dialog existed; setOnKeyListener handles the
            // later case itself.
            dialog.setOnKeyListener(mKeyListener);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // A transparent window at full size lets the dim root view cover the screen, with the
            // panel placed by its gravity.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(mAutoHandleLayout ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        if (mDialogListener != null) {
            mDialogListener.onStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDialogListener != null) {
            mDialogListener.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDialogListener != null) {
            mDialogListener.onPause(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialogListener != null) {
            mDialogListener.onStop(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Must run before any view is built, since the title, button bar and divider colours read
        // mColorBgRid and mColorLineRid.
        initSelfStyle();

        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(DIM_COLOR);
        // The dim area outside the panel acts as the touch-outside target.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A touch outside the panel closes the dialog when allowed.
                if (mTouchCancelEnable && isCancelable()) {
                    dismissByUser();
                }
            }
        });

        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Taps on the panel do not reach the dim background.
        panel.setClickable(true);
        int gravity = mContentGravity;
        // Fills in centre for an axis the gravity leaves out. For example, Gravity.BOTTOM becomes
        // BOTTOM | CENTER_HORIZONTAL, and 0 becomes CENTER.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (mAutoPadding) {
            // The margins narrow the full-width panel equally on both sides.
            int padding = mAutoPaddingPx >= 0 ? mAutoPaddingPx : ThemeManager.getDimens(R.dimen.fmwk_dimen_40);
            panelLp.leftMargin = padding;
            panelLp.rightMargin = padding;
        }
        root.addView(panel, panelLp);

        if (!TextUtils.isEmpty(mTitle)) {
            panel.addView(createTitleView(inflater), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View content = getContentView(inflater, panel);
        if (content != null) {
            // The content is always stretched to the panel width. The height and margins from its
            // own layout params are kept, and WRAP_CONTENT is used when it has none.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                contentLp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            }
            panel.addView(content, contentLp);
        }

        // Any one of the three messages is enough to add the whole bar.
        if (mPositiveMsg != null || mNegativeMsg != null || mNeutralMsg != null) {
            addButtonBar(panel);
        }
        // Kept so dismiss can run the hide animation on the panel rather than on the dim root.
        mPanelView = panel;

        Animation showAnim = getShowAnimation();
        if (showAnim != null) {
            panel.startAnimation(showAnim);
        }
        return root;
    }

    private TextView createTitleView(LayoutInflater inflater) {
        TextView title = new TextView(inflater.getContext());
        title.setId(R.id.bsvw_txt_dialog_title);
        title.setText(mTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The dark style always uses white; otherwise the theme colour is used, falling back to
        // 0xd9000000.
        title.setTextColor(mStyle == 2 ? Color.WHITE
                : UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_title, 0xd9000000));
        int padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
        title.setPadding(padding, padding, padding, padding);
        title.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        return title;
    }

    /** 按钮栏: 取消、中间、确定, 之间有竖分割线, 上方一条横分割线 */
    private void addButtonBar(LinearLayout panel) {
        addSepLineToView(panel);
        LinearLayout bar = new LinearLayout(panel.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        // Default text colour for the neutral button and for the positive one when no colour
        // override is set.
        int textColor = mStyle == 2 ? Color.WHITE : ThemeManager.getColor(R.color.comm_main);
        // Buttons are added left to right as negative, neutral, positive.
        if (mNegativeMsg != null) {
            addButton(bar, R.id.bsvw_btn_dialog_negative, mNegativeMsg,
                    mNegativeTextColorRid != 0 ? ThemeManager.getColor(mNegativeTextColorRid)
                            : ThemeManager.getColor(R.color.comm_read_gray), mNegativeClick);
        }
        if (mNeutralMsg != null) {
            addButton(bar, R.id.bsvw_btn_dialog_neutral, mNeutralMsg, textColor, mNeutralClick);
        }
        if (mPositiveMsg != null) {
            addButton(bar, R.id.bsvw_btn_dialog_positive, mPositiveMsg,
                    mPositiveTextColorRid != 0 ? ThemeManager.getColor(mPositiveTextColorRid) : textColor,
                    mPositiveClick);
        }
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ThemeManager.getDimens(R.dimen.fmwk_dimen_48)));
    }

    private void addButton(LinearLayout bar, int id, String text, int color, final View.OnClickListener listener) {
        // A vertical divider goes before each button except the first, so a lone button has none.
        if (bar.getChildCount() > 0) {
            View line = new View(bar.getContext());
            line.setBackgroundColor(ThemeManager.getColor(mColorLineRid));
            bar.addView(line, new LinearLayout.LayoutParams(getLineWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView button = new TextView(bar.getContext());
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the automatic dismiss. mAutoDismiss is read
                // after it, so the listener can call setAutoDismiss(false) to keep the dialog
                // open.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (mAutoDismiss) {
                    dismissByUser();
                }
            }
        });
        // Zero width with weight 1 gives the buttons equal widths.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    private int getLineWidth() {
        // Half the density, rounded, with at least 1px. For example, density 3 gives 2px, density
        // 1 gives round(0.5) = 1px, and density 0.75 gives 0, raised to 1px.
        return Math.max(1, Math.round(getResources().getDisplayMetrics().density / 2));
    }

    /**
     * 在布局末尾添加一条横向分割线
     */
    protected void addSepLineToView(LinearLayout layout) {
        View line = new View(layout.getContext());
        line.setBackgroundColor(ThemeManager.getColor(mColorLineRid));
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getLineWidth()));
    }

    private void dismissByUser() {
        mDismissByUser = true;
        dismiss();
    }

    /**
     * 显示在fragment之上(使用其子FragmentManager), fragment未添加时不显示
     */
    public void show(Fragment fragment) {
        // Does nothing when the host is null or not attached, or when this dialog is already
        // showing.
        if (fragment == null || !fragment.isAdded() || isAdded()) {
            return;
        }
        FragmentManager fm = fragment.getChildFragmentManager();
        // Clearing the flags lets the same instance be shown again after an earlier dismissal.
        mDismissing = false;
        mDismissByUser = false;
        mDismissNotified = false;
        // commitAllowingStateLoss avoids the exception a plain commit throws after the host's
        // state was saved.
        fm.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Repeat calls and calls while not attached are ignored.
        if (mDismissing || !isAdded()) {
            return;
        }
        mDismissing = true;
        // Without a built panel there is nothing to animate, so the dialog is removed at once.
        Animation hideAnim = mPanelView == null ? null : getHideAnimation();
        if (hideAnim == null) {
            dismissAllowingStateLoss();
            return;
        }
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment may already have been removed while the animation ran.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mPanelView.startAnimation(hideAnim);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key (when cancelable).
        mDismissByUser = true;
        // The base class goes on to dismiss; onDismiss then sees mDismissByUser as true.
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Because mDismissNotified is reset only in show, the listener hears one dismissal per
        // show.
        if (mDismissNotified) {
            return;
        }
        mDismissNotified = true;
        if (mDialogListener != null) {
            mDialogListener.onDismiss(this, mDismissByUser);
        }
    }

    public byte getStyle() {
        return mStyle;
    }

    /**
     * 设置样式: 0/1浅色, 2深色, 在显示前设置
     */
    public void setStyle(byte style) {
        // An overload distinct from DialogFragment's setStyle(int, int). It is read when the view
        // is built, so it must be set before show.
        mStyle = style;
    }

    /** 面板位置, 参考Gravity */
    public void setContentGravity(int gravity) {
        mContentGravity = gravity;
    }

    /** true时窗口随输入法调整大小 */
    public void setAutoHandleLayout(boolean autoHandle) {
        // Read in onStart when the window is configured.
        mAutoHandleLayout = autoHandle;
    }

    /** 面板左右是否留出边距 */
    public void setAutoPadding(boolean autoPadding) {
        mAutoPadding = autoPadding;
    }

    /** 面板左右边距(px) */
    public void setAutoPaddingPx(int paddingPx) {
        // Only used while mAutoPadding is true.
        mAutoPaddingPx = paddingPx;
    }

    /** 点击面板外部是否关闭 */
    public void setTouchCancelEnable(boolean enable) {
        // Checked together with isCancelable(), so a non-cancelable dialog ignores outside taps
        // either way.
        mTouchCancelEnable = enable;
    }

    /** 点击按钮后是否自动关闭, 默认是 */
    public void setAutoDismiss(boolean autoDismiss) {
        // Read on each button click, after the caller's listener has run.
        mAutoDismiss = autoDismiss;
    }

    public boolean isAutoDismiss() {
        return mAutoDismiss;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mDialogListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mKeyListener = listener;
        // Also applies to a dialog that already exists, because onCreateDialog attaches it only at
        // creation.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(listener);
        }
    }

    public void setTitle(@StringRes int titleId) {
        // The text is resolved right away; later theme or locale changes do not update it.
        mTitle = ThemeManager.getString(titleId);
    }

    public void setTitle(@NonNull String title) {
        mTitle = title;
    }

    public void setPositiveMsg(@StringRes int msgId, View.OnClickListener listener) {
        mPositiveMsg = ThemeManager.getString(msgId);
        mPositiveClick = listener;
    }

    public void setPositiveMsg(String msg, View.OnClickListener listener) {
        mPositiveMsg = msg;
        mPositiveClick = listener;
    }

    public void setNegativeMsg(@StringRes int msgId) {
        mNegativeMsg = ThemeManager.getString(msgId);
        // A negative button set without a listener only closes the dialog, and only when
        // auto-dismiss is on.
        mNegativeClick = null;
    }

    public void setNegativeMsg(String msg) {
        mNegativeMsg = msg;
        mNegativeClick = null;
    }

    public void setNegativeMsg(@StringRes int msgId, View.OnClickListener listener) {
        mNegativeMsg = ThemeManager.getString(msgId);
        mNegativeClick = listener;
    }

    public void setNegativeMsg(String msg, View.OnClickListener listener) {
        mNegativeMsg = msg;
        mNegativeClick = listener;
    }

    public void setNeutralMsg(@StringRes int msgId, View.OnClickListener listener) {
        mNeutralMsg = ThemeManager.getString(msgId);
        mNeutralClick = listener;
    }

    public void setPositiveTextColorRid(@ColorRes int colorRid) {
        mPositiveTextColorRid = colorRid;
    }

    public void setNegativeTextColorRid(@ColorRes int colorRid) {
        mNegativeTextColorRid = colorRid;
    }
}
