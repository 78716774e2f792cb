package com.galmevo.base.ui;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 底部的错误信息条帮助类
 *
 */
public final class ErrorInfoBarHelper {

    /** Fragment 对象 */
    private BaseFragment mBaseFragment;
    /** 整套控件 */
    private ViewGroup mVgErrInfo;
    /** 错误信息文本 */
    private TextView mTvErrInfo;
    /** 错误信息条显示时用于将页面变灰的背景 */
    private View mViewBgErrInfo;

    private boolean mErrInfoEnable = true;
    private boolean mDimEnable = false;
    private String mFixErrInfo;
    private String mCurErrInfo;
    private View.OnClickListener mDimViewClick;

    ErrorInfoBarHelper() {
    }

    /**
     * <p>
     * 查找当前 fragment 布局中 errInfoBar 相关的控件并初始化。
     *
     * @param fb 要使用当前 helper 类的 fb 对象
     * @param itemRoot 包含错误信息条控件的根布局
     */
    void attachToRootView(@NonNull BaseFragment fb, @NonNull ViewGroup itemRoot) {
        mBaseFragment = fb;
        mVgErrInfo = (ViewGroup) itemRoot.findViewById(R.id.fmwk_fl_err_info);
        mTvErrInfo = (TextView) itemRoot.findViewById(R.id.fmwk_tv_err_info);
        mViewBgErrInfo = itemRoot.findViewById(R.id.fmwk_view_bg);

        // Replays flags and text set before the views existed.
        initErrInfoViews();
    }

    /**
     * <p>
     * 重设底部错误信息条的 padding：左右为 0，底部为标签栏高度。
     *
     */
    void resetDimViewPadding() {
        if (mVgErrInfo != null) {
            mVgErrInfo.setPadding(0, mVgErrInfo.getPaddingTop(), 0, ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        }
    }

    /**
     * <p>
     * 隐藏/显示 底部错误信息条。
     *
     * @param errorInfoEnable true，显示底部错误信息条；false，隐藏错误信息条。
     */
    public void setErrorInfoEnable(boolean errorInfoEnable) {
        // Before attachToRootView the flag is only stored, since the fragment is not known yet. The stored
        // flag also drops to false when the fragment forbids the bar, and that stored value is
        // what initErrInfoViews replays.
        mErrInfoEnable = errorInfoEnable && (mBaseFragment == null || !mBaseFragment.isForbiddenErrInfo());
        if (mVgErrInfo != null) {
            mVgErrInfo.setVisibility(mErrInfoEnable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * <p>
     * 更新底部的错误信息条的字符描述。
     *
     * @param fixErrInfo 固定的错误描述，优先级高于 {@link #setErrorInfo(String)} 设置的描述，把 fixErrInfo 置为空后，使用 {@link #setErrorInfo(String)} 的值
     */
    public void setFixErrorInfo(String fixErrInfo) {
        mFixErrInfo = fixErrInfo;
        refreshErrorText();
    }

    /**
     * <p>
     * 更新底部的错误信息条的字符描述。
     *
     * @param curErrInfo 错误描述
     */
    public void setErrorInfo(String curErrInfo) {
        mCurErrInfo = curErrInfo;
        refreshErrorText();
    }

    private void refreshErrorText() {
        // Fixed text wins whenever it is non-null, even if empty. For example, fixed null and
        // current "x" shows "x", while fixed "y" shows "y".
        String fixErrInfo = mFixErrInfo == null ? mCurErrInfo : mFixErrInfo;
        // Before attach, text is only stored and is applied later by initErrInfoViews.
        if (mVgErrInfo == null) {
            return;
        }

        if (fixErrInfo != null) { // 仅在有错误描述时，显示
            mTvErrInfo.setVisibility(View.VISIBLE);
            mTvErrInfo.setText(fixErrInfo);

            // 显示错误信息时，只有需要变灰时才显示背景
            mViewBgErrInfo.setVisibility(mDimEnable ? View.VISIBLE : View.INVISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's layout space while hidden.
            mTvErrInfo.setVisibility(View.INVISIBLE);
            // 隐藏错误信息时，隐藏背景
            mViewBgErrInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * <p>
     * 设置底部的错误信息条的区域是否将页面背景变灰，默认不变灰。
     *
     * @param dimEnable true 表示将页面的背景变灰；false 表示不将页面背景变灰。默认不变灰。
     * @param l 变灰区域的点击监听器，可传 null，null 表示点击后关闭当前页面
     */
    public void setErrorInfoDimEnable(boolean dimEnable, View.OnClickListener l) {
        mDimEnable = dimEnable;
        mDimViewClick = l;

        if (mVgErrInfo == null) {
            return;
        }

        if (dimEnable) {
            if (mDimViewClick == null) {
                // The default listener is kept in mDimViewClick, so a later re-attach reuses it
                // instead of building another.
                mViewBgErrInfo.setOnClickListener(mDimViewClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBaseFragment.finish();
                    }
                });
            } else {
                mViewBgErrInfo.setOnClickListener(l);
            }
        }
        refreshErrorText();

    }

    /**
     * <p>
     * 初始化底部 ErrorInfoBar 相关的控件的属性，并刷新错误信息条。
     *
     */
    private void initErrInfoViews() {
        // 设置是否显示底部错误信息条
        setErrorInfoEnable(mErrInfoEnable);

        // 设置底部错误信息条是否需要变灰
        setErrorInfoDimEnable(mDimEnable, mDimViewClick);

        // 设置底部错误信息条的错误描述
        refreshErrorText();
    }

}
