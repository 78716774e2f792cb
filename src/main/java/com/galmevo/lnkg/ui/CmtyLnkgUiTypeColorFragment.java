/*
 * Lets the user pick a light colour and a brightness, packs both into one int and returns it to
 * the calling fragment. showThisPage puts the starting colour, style, config name, index and title
 * into a bundle and opens this fragment through SimpleActivity for a result. initField reads those
 * extras back, setContent creates the colour view, and initView loads the view by splitting the
 * int into its low 24 bits and its top byte. The OK button joins the view's panel value and
 * progress in the same layout and sends the result back with the config name and index.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.view.LinkageLightColorView;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @className: CmtyLnkgUiTypeColorFragment
 * @packageName: com.galmevo.lnkg.ui
 * @description: 彩灯选择Fragment
 */

public class CmtyLnkgUiTypeColorFragment extends BaseFragment {
    // 彩灯格式
    public static final int STYLE_RGB = 0;
    /* 单色范围 */
    public static final int STYLE_WARM = 1;

    // 颜色
    private static final String KEY_COLOR = "lcf.k.color";
    // 格式
    private static final String KEY_STYLE = "lcf.k.style";
    // 颜色View
    private LinkageLightColorView mLightColorView;
    // 彩灯颜色
    private int mLightColor = 0;
    // 彩灯格式 单色或者彩色
    private int mViewStyle = STYLE_RGB;
    // 配置名称
    private String mConfigName;
    // 联动索引
    private int mConfigIndex;

    /**
     * 启动彩灯UI配置页面
     *
     * @param fragment       需要拉起ui配置页面的fragment指针
     * @param uiTitle        UI配置页面标题
     * @param configName     联动插件配置标志名称
     * @param uiTypeIndex    UI序号，如果页面上有多个UI配置则标识从0开始表示的第几个UI配置
     * @param color          彩灯颜色
     * @param viewStyle      彩灯格式  {@link com.galmevo.lnkg.ui.CmtyLnkgUiTypeColorFragment#STYLE_RGB}   {@link com.galmevo.lnkg.ui.CmtyLnkgUiTypeColorFragment#STYLE_WARM}
     * @param requestCode    拉起页面传入的请求码
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String uiTitle, String configName,
                                    int uiTypeIndex, int color, int viewStyle, int requestCode) {
        // These keys must match the ones initField reads; the config name and index keys are also
        // used in the result intent, so the caller can tell which entry the returned colour
        // belongs to.
        Bundle bundle = new Bundle();
        // 使用activity标题栏
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", uiTitle);
        bundle.putString("k.ui_type.config", configName);
        bundle.putInt("k.ui_index.config", uiTypeIndex);
        bundle.putInt(KEY_COLOR, color);
        bundle.putInt(KEY_STYLE, viewStyle);
        SimpleActivity.startFragmentForResult(fragment, CmtyLnkgUiTypeColorFragment.class,
                bundle, requestCode);
    }

    @Override
    protected void initField() {
        // getInt gives 0 for a missing key, so without extras the page starts at colour 0 with
        // zero brightness and in STYLE_RGB.
        mLightColor = mExtra.getInt(KEY_COLOR);
        mViewStyle = mExtra.getInt(KEY_STYLE);
        mConfigName = mExtra.getString("k.ui_type.config");
        mConfigIndex = mExtra.getInt("k.ui_index.config", -1);// 如果没有传入index 则默认-1

        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            if (!SysUtils.Text.isEmpty(title)) {
                // The title is replaced only when it is non-empty; otherwise the control bar keeps
                // the title it already has.
                mCtrlBarHelper.setTitle(title);
            }
        }
        // 添加右侧确定按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            // The result puts brightness in bits 24-31 and the colour in bits 0-23. Because &
            // binds tighter than |, the panel value is masked before the shifted progress is ORed
            // in. For example, panel 0xFF8000 with progress 200 (0xC8) gives 0xC8FF8000.
            @Override
            public void onClick(View v) {
                // 最高位为亮度，这里需要左移24位  Xrgb
                int color = mLightColorView.getPanelValue() & 0x00ffffff
                        | (mLightColorView.getProgress() << 24);

                Intent intent = new Intent();
                intent.putExtra("k.ui_type.config", mConfigName);
                intent.putExtra("k.ui_index.config", mConfigIndex);
                // "k.ui_type.single" carries the packed value; the switch-line page returns its
                // value under the same key.
                intent.putExtra("k.ui_type.single", color);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        // The view must be created here before initView runs, because initView calls into
        // mLightColorView without a null check.
        mLightColorView = new LinkageLightColorView(getContext());
        setContentView(mLightColorView);
    }

    @Override
    protected void initView() {
        // 设置style，彩色或者单色
        mLightColorView.setPanelStyle(mViewStyle);
        // Both styles decode the stored int the same way; only setPanelStyle differs between them.
        // Any other style value leaves the panel and progress at the view's own defaults.
        if (mViewStyle == STYLE_RGB) {
            // 不保留透明位 掩码取得R/G/B
            int color = mLightColor & 0x00ffffff;
            mLightColorView.setPanelValue(color);
            // mLightColor>>24&0xff 取得透明位
            int progress = Color.alpha(mLightColor);
            mLightColorView.setProgress(progress);


        } else if (mViewStyle == STYLE_WARM) {
            // 不保留透明位 掩码取得R/G/B
            int color = mLightColor & 0x00ffffff;
            mLightColorView.setPanelValue(color);
            // 设置调光环
            int progress = Color.alpha(mLightColor);
            mLightColorView.setProgress(progress);
        }
    }
}
