/*
 * Helpers for the private settings screens, with no state kept between calls. getAllDevTypes
 * writes each device from UiShareData.sApiFactory as hex subType_extType, with _extraType added
 * when it is not 0, joined by commas. showLaServerDonameSetting shows a single-choice dialog over
 * two parallel string arrays, marks the stored domain as checked and applies the picked one
 * through PrivShareData.sDataManager. The two build methods fill list row data objects.
 */
package com.galmevo.aprivate.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class PrivLogicUtil {

    public static PrivLogicUtil newInstance() {
        return new PrivLogicUtil();
    }

    private PrivLogicUtil() {
    }
    /**
     * 获取全部设备类型
     * 类型格式: subType_extType[_extraType], 以逗号分隔
     */
    public String getAllDevTypes() {
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        StringBuilder sb = new StringBuilder();
        int type;
        // Example: a device with subType 26, extType 3 and extraType 0 gives "1a_3", and one with
        // extraType 5 added gives "1a_3_5". Together they make "1a_3,1a_3_5" once the last comma
        // is removed.
        for (BaseDev dev : devs) {
            sb.append(Integer.toHexString(dev.getSubType()));
            sb.append("_");
            sb.append(Integer.toHexString(dev.getExtType()));
            type = dev.getExtraType();
            if (type != 0) {
                sb.append("_");
                sb.append(Integer.toHexString(type));
            }
            sb.append(",");
        }
        // Removes the trailing comma; with no devices the result is an empty string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Dns 域名设置管理
     *
     * @param context
     */
    public void showLaServerDonameSetting(Context context) {
        // 服务器设置
        final String[] donames = ThemeManager.getStringArray(R.array.priv_server_doname);
        final String[] names = ThemeManager.getStringArray(R.array.priv_server_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(R.string.priv_setting_la_dns);
        // -1 leaves no item checked, which is the case when the stored domain is empty or not in
        // the array.
        int select = -1;
        String donameInfo = PrivShareData.sDataManager.getLaServerDoName();
        if (SysUtils.Text.isNotEmpty(donameInfo)) {
            // 检查选择状态
            for (int i = 0; i < donames.length; i++) {
                if (donames[i].equals(donameInfo)) {
                    select = i;
                    break;
                }
            }
        }
        builder.setSingleChoiceItems(names, select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which is a position in names and is used to index donames, so the two arrays
                    // must keep the same order and length. A return of 0 means success; any other
                    // value shows the generic failure toast.
                    int err = PrivShareData.sDataManager.resetLaServerDoname(donames[which]);
                    // 异常映射为页面提示
                    if (err == 0) {
                        String suc = ThemeManager.getString(R.string.bsvw_comm_apply_success_tips);
                        AlertToast.showAlert(suc);
                    } else {
                        String fail = ThemeManager.getString(R.string.bsvw_comm_fail);
                        AlertToast.showAlert(fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes after every pick, including one that threw.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 创建复选项
     *
     * @param title 标题内容
     * @param checked 是否选中
     * @param listener 状态选择回调
     * @return
     */
    public SimpleCheckData buildCheckItem(String title, boolean checked,
                                          View.OnClickListener listener) {
        SimpleCheckData data = new SimpleCheckData();
        data.title = title;
        data.checked = checked;
        data.checkListener = listener;
        return data;
    }

    /**
     * 创建下一页
     *
     * @param title 标题内容
     * @param listener 页面跳转回调
     * @return
     */
    public SimpleNextData buildNextItem(String title,
                                        IItemClickListener<SimpleNextData> listener) {
        SimpleNextData data = new SimpleNextData();
        data.title = title;
        // Next-arrow tint from the theme, with comm_gray passed as the fallback.
        data.arrowColorRid = UiShareData.sThemeManager.getThemeResId(
                R.styleable.CustomTheme_color_next_icon_tint, R.color.comm_gray);
        data.mItemClickListener = listener;
        return data;
    }
}
