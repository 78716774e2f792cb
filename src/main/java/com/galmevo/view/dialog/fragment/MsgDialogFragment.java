/*
 * Shows a centered message dialog with an optional icon and optional text, laid out side by side
 * or stacked. Content comes either from newInstance's bundle, which initArguments copies only into
 * empty fields, or from the setters. initSelfStyle picks the background, line and text colors by
 * style. getContentView reads all these fields once to build and fill the views. After that only
 * dismiss touches state again, cancelling any icon animation.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;

public class MsgDialogFragment extends BaseDialogFragment {
    /** 绑定数据key*/
    private static final String KEY_CONTENT = "key.mdf.content";
    /** 绑定数据key*/
    private static final String KEY_IMAGE = "key.mdf.image";
    /** 内容布局文字字符串*/
    private String mMsgContent = null;
    /** 对话框文本字体大小*/
    private int mMsgTxtSize = 18;
    /** 对话框文本字体颜色*/
    private @ColorInt
    int mMsgTxtColor = 0;
    /** 文字控件布局方式*/
    private int mMsgTxtGravity = Integer.MAX_VALUE;
    /** 内容布局图标图片ID*/
    private @DrawableRes
    int mDrawableRid = 0;
    /** 图标颜色*/
    private int mDrawableColor = 0;
    /** 对话框布局方向：true-水平-左右布局  false-垂直-上下布局*/
    private boolean mHorizontalMode = true;
    /** 图标的动画效果*/
    private Animation mAnimation = null;
    /** imageView图标引用*/
    private ImageView mImgVIcon = null;

    /** 内容布局中心垂直布局*/
    public MsgDialogFragment() {
        mMsgTxtColor = ThemeManager.getColor(R.color.comm_read_gray);
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
    }

    /** 工厂方法，构造本类的对象，每次新建一个对象*/
    static MsgDialogFragment newInstance(String content, int image) {
        MsgDialogFragment fragment = new MsgDialogFragment();

        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(content)) {
            args.putString(KEY_CONTENT, content);
        }
        // An image id of 0 means no icon and is not stored. Bundle.getInt then returns 0 in
        // initArguments, which hides the icon view.
        if (image != 0) {
            args.putInt(KEY_IMAGE, image);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout llRooView = (LinearLayout) inflater.inflate(R.layout.bsvw_dialog_fragment_msg, container, false);
        // mColorBgRid is a base-class field that initSelfStyle switches to comm_black for style 2.
        llRooView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));

        // 主体布局内容和图片
        TextView txtMsg = (TextView) llRooView.findViewById(R.id.bsvw_txt_dialog_msg);
        mImgVIcon = (ImageView) llRooView.findViewById(R.id.bsvw_imgv_dialog_icon);

        // 判断主布局的排版方式并更新
        if (mHorizontalMode) {
            // Horizontal orientation puts the icon to the left of the text; vertical puts it
            // above.
            llRooView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            llRooView.setOrientation(LinearLayout.VERTICAL);
        }
        // 点击消费响应
        llRooView.setClickable(true);

        // 初始化图标布局内容
        if (mDrawableRid != 0) {
            mImgVIcon.setVisibility(View.VISIBLE);
            Drawable drawable1 = ThemeManager.getDrawable(mDrawableRid);
            mImgVIcon.setImageDrawable(drawable1);
            // The icon is tinted only for a nonzero color; otherwise the drawable keeps its own
            // colors.
            if (mDrawableColor != 0) {
                mImgVIcon.setColorFilter(mDrawableColor, PorterDuff.Mode.SRC_IN);
            }
            if (mAnimation != null) {
                // The animation starts as soon as the view is built, and dismiss cancels it.
                mImgVIcon.startAnimation(mAnimation);
            }
        } else {
            mImgVIcon.setVisibility(View.GONE);
        }

        // 文字内容显示
        if (!TextUtils.isEmpty(mMsgContent)) {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(mMsgContent);
            txtMsg.setTextSize(mMsgTxtSize);
            txtMsg.setTextColor(mMsgTxtColor);
            // 默认情况，自动检测居左对齐还是居中对齐，其他情况按照设置的布局样式
            int gravity = Gravity.CENTER;
            // The default is chosen as follows. With no icon the text is centered. With an icon it
            // is START | CENTER_VERTICAL in horizontal mode and CENTER_HORIZONTAL | TOP in
            // vertical mode. A value from setMsgGravity overrides all of these.
            if (mMsgTxtGravity != Integer.MAX_VALUE) {
                gravity = mMsgTxtGravity;
            } else {
                if (mDrawableRid != 0) {
                    gravity = mHorizontalMode ? (Gravity.START | Gravity.CENTER_VERTICAL) : (Gravity.CENTER_HORIZONTAL | Gravity.TOP) ;
                }
            }
            txtMsg.setGravity(gravity);
        } else {
            txtMsg.setVisibility(View.GONE);
        }

        return llRooView;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // Both branches assign mMsgTxtColor, replacing the constructor's value and any value
        // setTextColor stored before this runs. Style 2 uses a black background, the black
        // separator and white text at 0x99 alpha.
        if (getStyle() == 2) {
            mColorBgRid = R.color.comm_black;
            mColorLineRid = R.color.bsvw_dialog_seperator_black;
            mMsgTxtColor = 0x99FFFFFF;
        } else {
            mMsgTxtColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc, 0x99000000);
        }
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // The bundle fills content and icon only while they are still unset, so values from
        // setMsgContent or setDrawableRid take precedence.
        if (TextUtils.isEmpty(mMsgContent)) {
            mMsgContent = args.getString(KEY_CONTENT);
        }
        if (mDrawableRid == 0) {
            mDrawableRid = args.getInt(KEY_IMAGE);
        }
        return true;
    }

    @Override
    public void dismiss() {
        // 消除动画效果
        if (mAnimation != null) {
            // The animation is cancelled before the base class dismisses, so it doesn't keep
            // running on the icon view.
            mAnimation.cancel();
        }
        super.dismiss();
    }

    /**
     * 设置文字颜色
     *
     * @param color 字体颜色
     */
    public void setTextColor(@ColorInt int color) {
        this.mMsgTxtColor = color;
    }

    /**
     * 设置文字大小
     *
     * @param size 字体大小，sp
     */
    public void setTextSize(int size) {
        this.mMsgTxtSize = size;
    }

    /**
     * 为图标控件设置动画效果
     *
     * @param anim 图标动画，不能为空
     */
    public void setAnimation(@NonNull Animation anim) {
        this.mAnimation = anim;
    }

    /**
     * 为图标控件设置颜色
     *
     * @param color 图标着色颜色
     */
    public void setDrawableColor(@ColorInt int color) {
        this.mDrawableColor = color;
    }

    /**
     * 设置图标
     *
     * @param resId 图标Rid
     */
    public void setDrawableRid(@DrawableRes int resId) {
        this.mDrawableRid = resId;
    }

    /**
     * 设置主体内容
     *
     * @param content 设置主体内容
     */
    public void setMsgContent(String content) {
        this.mMsgContent = content;
    }

    public void setMsgContent(@StringRes int resId) {
        // The string is resolved right away through ThemeManager, not when the view is built.
        mMsgContent = ThemeManager.getString(resId);
    }

    /**
     * 设置文字控件布局方式
     *
     * @param gravity 布局方式，参考Gravity
     */
    public void setMsgGravity(int gravity) {
        // Integer.MAX_VALUE in mMsgTxtGravity means unset and selects the automatic gravity; any
        // other value is applied as it is.
        this.mMsgTxtGravity = gravity;
    }

    /**
     * 垂直水平方式切换，默认为水平方式
     *
     * @param mode 切换布局方式
     */
    public void setViewHzMode(boolean mode) {
        this.mHorizontalMode = mode;
        // Besides the orientation, this sets the base class's auto padding: fmwk_dimen_20 for
        // horizontal and fmwk_dimen_64 for vertical. The padding changes only when this method is
        // called, not from the default mode.
        if (mHorizontalMode) {
            // 水平摆放时，需要减小左右padding值
            setAutoPaddingPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        } else {
            setAutoPaddingPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_64));
        }
    }

}
