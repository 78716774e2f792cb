/*
 * Base class for the child rows of a linkage config item. Each row knows its config name and
 * index, one of four check states, an indent and a title, and it reports value changes to a
 * CmtyUiTypeItemListener. A tap on the row goes through onItemClick: first the listener's mutex
 * check, then the subclass's checkDataValid, and only then onClickItem. The nested holder draws
 * the title, check icon and indent from the data. It turns taps on the check icon into either a
 * full row click or a toggle between checked and unchecked, which it reports to the listener.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

public abstract class CmtyUiTypeBaseChildData extends BaseHolderData implements
        IItemClickListener<BaseHolderData> {
    /**
     * The four check states. GONE hides the icon, DISABLE shows the disabled icon, OK means
     * checked and NO means unchecked. setCheck rejects any value outside 0 to 3.
     */
    public static final int CHECK_GONE = 0;
    public static final int CHECK_DISABLE = 1;
    public static final int CHECK_OK = 2;
    public static final int CHECK_NO = 3;

    protected String configName;
    /**
     * Stays at -1 until setConfigIndex is called; it is sent to the listener as is.
     */
    protected int configIndex = -1;

    protected BaseFragment mFragment;
    /**
     * May be null. When it is, value callbacks, the mutex check and icon toggling are all skipped.
     */
    private CmtyUiTypeItemListener mUiTypeItemListener;

    public int indentPx;
    public int checked = CHECK_GONE;
    public String title;

    public CmtyUiTypeBaseChildData(@NonNull BaseFragment fragment) {
        this.mFragment = fragment;
        // The data object acts as its own click listener, so a row tap lands in onItemClick.
        this.mItemClickListener = this;
    }

    void setConfigName(String configName) {
        this.configName = configName;
    }

    void setConfigIndex(int configIndex) {
        this.configIndex = configIndex;
    }

    /**
     * The listener gets the config index before the value. The row is then marked OK unless it is
     * disabled, and this happens even when no listener is set. For example, a NO row becomes OK,
     * while a DISABLE row stays DISABLE.
     */
    protected void invokeSetValue(int... value) {
        if (this.mUiTypeItemListener != null) {
            this.mUiTypeItemListener.onNotifyConfigIndex(this.configName, this.configIndex);
            this.mUiTypeItemListener.onSetValue(this.configName, value);
        }
        if (this.checked != CHECK_DISABLE) {
            setCheck(CHECK_OK);
        }
    }

    /**
     * Same order as invokeSetValue, but the value goes to onSetDefValue.
     */
    void invokeSetDefValue(int... value) {
        if (this.mUiTypeItemListener != null) {
            this.mUiTypeItemListener.onNotifyConfigIndex(this.configName, this.configIndex);
            this.mUiTypeItemListener.onSetDefValue(this.configName, value);
        }
        if (this.checked != CHECK_DISABLE) {
            setCheck(CHECK_OK);
        }
    }

    void setUiTypeItemListener(CmtyUiTypeItemListener uiTypeItemListener) {
        this.mUiTypeItemListener = uiTypeItemListener;
    }

    boolean setCheck(int checked) {
        // An out-of-range value, such as 4 or -1, returns false and leaves the state unchanged.
        if (checked < CHECK_GONE || checked > CHECK_NO) return false;
        this.checked = checked;
        return true;
    }

    /**
     * 重写该方法, 确定选择状态是否合法
     */
    public boolean checkChoseStateValid() {
        return true;
    }

    public void setIndent(@DimenRes int indent) {
        // The dimension resource is resolved to pixels once, when the indent is set; the holder
        // only reads indentPx.
        this.indentPx = ThemeManager.getDimens(indent);
    }

    public boolean isChecked() {
        // Only CHECK_OK counts as checked; a disabled row does not.
        return this.checked == CHECK_OK;
    }

    public abstract void onClickItem(View ibCheck);

    protected abstract boolean checkDataValid();

    public boolean setExtraBundle(Bundle bundle) {
        // The default accepts any bundle, including null. Subclasses override it to require device
        // serials.
        return true;
    }

    @Override
    public final void onItemClick(View v, BaseHolderData bindData) {
        if (mUiTypeItemListener != null) {
            if (!mUiTypeItemListener.onCheckMutex(configName, true)) {
                return;
            }
        }
        if (checkDataValid()) onClickItem(v);
    }

    public static abstract class BaseUiTypeChildHolder<T extends CmtyUiTypeBaseChildData> extends
            BaseHolder<T>
            implements View.OnClickListener {

        private TextView mTxtTitle;
        private View mViewIndent;
        private ImageView mImgVCheck;

        public BaseUiTypeChildHolder(View itemView) {
            super(itemView);
            // Each of these views may be absent from a subclass layout, which is why every use in
            // the holder is null-checked.
            mImgVCheck = (ImageView) findViewById(R.id.imgv_ui_type_check);
            mViewIndent = findViewById(R.id.view_ui_type_indent);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
        }

        /**
         * An enabled title uses the theme's item-title color; a disabled title uses the
         * item-description color.
         */
        private void setTitleEnable(boolean enable) {
            if (mTxtTitle != null) {
                int color;
                if (enable) {
                    color = UiShareData.sThemeManager.getColor(
                            R.styleable.CustomTheme_color_theme_item_title, 0xD9000000);
                } else {
                    color = UiShareData.sThemeManager.getColor(
                            R.styleable.CustomTheme_color_theme_item_desc, 0x99000000);
                }
                mTxtTitle.setTextColor(color);
            }
        }

        @Override
        public void onBindView(T bindData, int abPos) {
            super.onBindView(bindData, abPos);
            // 标题
            if (mTxtTitle != null) mTxtTitle.setText(SysUtils.Text.stringNotNull(bindData.title));

            // 选中状态
            if (mImgVCheck != null) {
                // Only CHECK_NO dims the title. A disabled row still shows its title in the
                // enabled color.
                switch (bindData.checked) {
                    case CHECK_DISABLE:// 禁止点击(选中)
                        mImgVCheck.setVisibility(View.VISIBLE);
                        mImgVCheck.setImageResource(R.drawable.lnkg_ui_type_check_disable);
                        setTitleEnable(true);
                        break;
                    case CHECK_NO:// 未选中
                        mImgVCheck.setVisibility(View.VISIBLE);
                        mImgVCheck.setImageResource(R.drawable.lnkg_ui_type_check_no);
                        setTitleEnable(false);
                        break;
                    case CHECK_OK:// 已经选中
                        mImgVCheck.setVisibility(View.VISIBLE);
                        mImgVCheck.setImageResource(R.drawable.lnkg_ui_type_check_ok);
                        setTitleEnable(true);
                        break;
                    default:// GONE状态不显示
                        mImgVCheck.setVisibility(View.GONE);
                        setTitleEnable(true);
                        break;
                }
                // The holder itself handles icon taps, through onClick.
                mImgVCheck.setOnClickListener(this);
            }

            // 缩进
            if (mViewIndent != null) {
                // indentPx is used as both the layout weight and the height of the spacer, so the
                // spacer's layout params must be LinearLayout.LayoutParams. Zero or a negative
                // value hides the spacer.
                if (bindData.indentPx > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewIndent.getLayoutParams();
                    layoutParams.weight = bindData.indentPx;
                    layoutParams.height = bindData.indentPx;
                    mViewIndent.setLayoutParams(layoutParams);
                    mViewIndent.setVisibility(View.VISIBLE);
                } else {
                    mViewIndent.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only taps on an ImageView, that is the check icon, are handled.
            if (!(v instanceof ImageView)) return;

            CmtyUiTypeBaseChildData localData = getBindData();
            if (localData == null) return;

            // DISABLE ignores the tap. NO runs the full row path: mutex check, checkDataValid,
            // then onClickItem. Any other state toggles: OK becomes NO, and GONE (0) becomes OK
            // through the ternary.
            if (localData.checked == CHECK_DISABLE) {
                // 禁止点击(选中状态)
            } else if (localData.checked == CHECK_NO) {
                // 可以点击
                localData.onItemClick(itemView, localData);
            } else {
                // Without a listener the toggle does nothing, so the state never changes
                // unreported.
                if (localData.mUiTypeItemListener == null) return;
                localData.checked = localData.checked == CHECK_OK ? CHECK_NO : CHECK_OK;
                localData.mUiTypeItemListener.onClickCheck(localData.configName, localData.checked);
                // Rebinds the row so the icon and title color follow the new state.
                localData.notifyDataChanged();
            }
        }
    }
}
