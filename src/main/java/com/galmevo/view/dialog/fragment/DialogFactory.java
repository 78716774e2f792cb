/*
 * Static helpers that create and configure the app's dialog fragments. The build methods return a
 * dialog that has not been shown yet, so callers can configure it further before showing it. The
 * show methods build a dialog, fill it with themed strings and colours, and call show on the given
 * BaseFragment. Text typed into input dialogs, and the chosen gateway handle, reach the caller as
 * a View's tag passed to a View.OnClickListener. Menu and strip clicks are routed by comparing the
 * clicked text with localized strings from ThemeManager, so each label in one menu must be
 * distinct.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.CmpgScanQrCodeFragment;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统弹出框工厂类.
 * 通用的弹出框创建通过这个工厂类来构建, 出现频率高的快捷调用封装到本类.
 */
public final class DialogFactory {
    /**
     * 创建每日提示弹出框.
     *
     * @return 控制类 {@link DailyTipsDialogFragment} 实例
     */
    public static DailyTipsDialogFragment buildDailyTipsDialog() {
        return DailyTipsDialogFragment.newInstance();
    }

    /**
     * 创建条目弹出框控制.
     *
     * @param title         标题, 可为null.
     * @param texts         条目内容, 为null或为空时则创建空列表.
     * @param iconRids      条目icon, 默认不显示, 可为null.
     * @return 控制类 {@link StripDialogFragment} 实例
     */
    public static StripDialogFragment buildStripDialog(String title, String[] texts, int[] iconRids) {
        return StripDialogFragment.newInstance(title, texts, iconRids);
    }


    /**
     * 创建普通信息弹出框.
     *
     * @param msg    提示信息
     * @param icon   图像资源id, {@link DrawableRes}, 不显示传0
     * @return 控制类 {@link MsgDialogFragment} 实例
     */
    public static MsgDialogFragment buildMsgDialog(String msg, @DrawableRes int icon) {
        return MsgDialogFragment.newInstance(msg, icon);
    }

    /**
     * 创建滚轮弹窗.
     *
     * @param title         标题, 可为null.
     * @param msg           提示信息, 可为null.
     * @return 控制类 {@link WheelDialogFragment} 实例
     */
    public static WheelDialogFragment buildWheelDialog(String title, String msg) {
        return WheelDialogFragment.newInstance(title, msg);
    }

    /**
     * 创建用于普通文本输入的弹窗.
     *
     * @param title         标题, 可为null.
     * @param wholeDesp     整体描述文字, 如果输入框内没有提示文字这将作为提示文字在输入框的上方, 可为null
     * @return 控制类 {@link TextInputDialogFragment} 实例
     */
    public static TextInputDialogFragment buildInputTextDialog(String title, String wholeDesp) {
        return TextInputDialogFragment.newInstance(title, wholeDesp);
    }

    /**
     * 创建九宫格弹出框.
     *
     * @param title          标题, 可为null.
     * @param iconRids       条目icon.
     * @param texts          条目文字.
     * @return 控制类 {@link GridDialogFragment} 实例
     */
    public static GridDialogFragment buildGridDialog(String title, @DrawableRes int[] iconRids,
                                                     String[] texts) {
        return GridDialogFragment.newInstance(title, iconRids, texts);
    }

    /**
     * 创建底部弹出框.
     *
     * @param iconRids          条目icon, 默认不显示, 可为null.
     * @param texts             条目内容, 为null或为空时则创建空列表.
     * @param themeStyle        主题风格
     * @return 控制类 {@link BottomDialogFragment} 实例
     */
    public static BottomDialogFragment buildBottomDialog(@DrawableRes int[] iconRids,
                                                         String[] texts, int themeStyle) {
        return BottomDialogFragment.buildInstance(iconRids, texts, themeStyle);
    }

    /**
     * 创建密码输入框.
     *
     * @param title     标题, 可为null.
     * @return 控制类 {@link PwdInputDialogFragment} 实例
     */
    public static PwdInputDialogFragment buildInputPwdDialog(@NonNull String title) {
        return PwdInputDialogFragment.newInstance(title);
    }

    /**
     * 创建星期选择弹窗.
     *
     * @param week          已设置的星期.
     * @return 控制类 {@link WeekChoseDialogFragment} 实例
     */
    public static WeekChoseDialogFragment buildWeekChoseDialog(int week) {
        return WeekChoseDialogFragment.buildInstance(week);
    }

    /**
     * 创建等待弹窗.
     * @param msg           加载文字.
     * @return 控制类 {@link WaitDialogFragment} 实例
     */
    public static WaitDialogFragment buildWaitDialog(String msg) {
        return WaitDialogFragment.newInstance(msg);
    }

    /**
     * 创建五星好评弹出框.
     * @return 控制类 {@link PraiseDialogFragment} 实例
     */
    public static PraiseDialogFragment buildPraiseDialog() {
        return PraiseDialogFragment.newInstance();
    }

    /**
     * 创建九宫格居中弹窗.
     * @param gridNum       每行方格的个数.
     * @param texts         每个按钮的文字.
     * @return 控制类 {@link GridCenterDialogFragment } 实例
     */
    public static GridCenterDialogFragment buildGridCenterFragment(int gridNum, String[] texts) {
        return GridCenterDialogFragment.newInstance(gridNum, texts);
    }

    /**
     * 创建手动体检单位名称输入弹窗.
     *
     * @param hint        标题, 可为null.
     * @return 控制类 {@link OrgNameDialogFragment} 实例
     */
    public static OrgNameDialogFragment buildOrgNameDialog(String hint) {
        return OrgNameDialogFragment.newInstance(hint);
    }

    /**
     * 创建加载状态弹窗.
     * @param msg                   提示文字, 传null不显示文字.
     * @param dialogEventListener   弹窗回调.
     * @return 控制类 {@link MsgDialogFragment} 实例
     */
    public static MsgDialogFragment buildLoadingDialog(String msg,
                                                       OnDialogListener dialogEventListener) {
        // Builds on buildMsgDialog with the loading drawable and adds a spinning animation.
        // Callers therefore get an ordinary MsgDialogFragment rather than a separate loading type.
        MsgDialogFragment mdf = buildMsgDialog(msg, R.drawable.comm_loading);
        // Style 1 is the same style buildNotDialog sets on its dialog.
        mdf.setStyle((byte) 1);
        // Turns from 0 to 359 degrees around the drawable's centre. The 0.5f on both axes is
        // relative to the view itself.
        Animation anim = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800);
        // One turn takes 800 ms, so Integer.MAX_VALUE repeats add up to more than 50 years. The
        // icon keeps turning for as long as the dialog is visible.
        anim.setRepeatCount(Integer.MAX_VALUE);
        // Keeps the last rotated frame when the animation ends instead of snapping back to 0
        // degrees.
        anim.setFillAfter(true);
        mdf.setAnimation(anim);
        mdf.setAutoDismiss(true);
        mdf.setDrawableColor(ThemeManager.getColor(R.color.comm_main));
        mdf.setCancelable(true);
        mdf.setOnDialogListener(dialogEventListener);
        return mdf;
    }

    // ***************************以下为封装的一些比较通用的弹出框******************************/

    /**
     * 显示密码为空的弹窗.
     *
     * @param afmt       调用者的fragment
     * @param ssid       路由器ssid
     * @param confirmOcl 确定按钮点击监听器
     */
    public static void showPwdEmptyDialog(@NonNull BaseFragment afmt, String ssid, final View.OnClickListener confirmOcl) {

        // The message has three lines. For example, an ssid of "Home" gives "<ssid label>:Home",
        // then "<password label>:<empty-password text>", then the explanatory description.
        final MsgDialogFragment mdf = buildMsgDialog(ThemeManager.getString(R.string.common_ssid) + ":" +
                        ssid + "\n" +
                        ThemeManager.getString(R.string.common_password) + ":" +
                        ThemeManager.getString(R.string.bsvw_pwd_empty) + "\n" +
                        ThemeManager.getString(R.string.bsvw_null_pwd_msg_desp),
                0);

        mdf.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        // Left gravity keeps the labelled lines aligned instead of centring each one.
        mdf.setMsgGravity(Gravity.LEFT);
        // The wrapper checks confirmOcl for null before forwarding the click, so callers may pass
        // null for the "start search" button.
        mdf.setPositiveMsg(R.string.bsvw_start_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmOcl != null) {
                    confirmOcl.onClick(v);
                }
            }
        });
        // The "re-input" button has no listener of its own.
        mdf.setNegativeMsg(R.string.bsvw_re_input, null);

        mdf.show(afmt);

    }

    /**
     * 显示重启弹窗.
     *
     * @param afmt       调用者的fragment
     * @param confirmOcl 确定按钮点击监听器
     */
    public static void showRebootDialog(@NonNull BaseFragment afmt,
                                        final View.OnClickListener confirmOcl) {

        final MsgDialogFragment mdf = buildMsgDialog(
                ThemeManager.getString(R.string.bsvw_dev_setting_reboot_desc),
                0);

        mdf.setTitle(ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot));
        // Unlike showPwdEmptyDialog, confirmOcl goes to the dialog as given, without a wrapper.
        mdf.setPositiveMsg(R.string.bsvw_comm_reboot, confirmOcl);
        mdf.setNegativeMsg(R.string.bsvw_comm_cancel, null);

        mdf.show(afmt);

    }


    /**
     * 创建时长滚轮弹窗片段并且设置中间项.
     * @param currentTimer      设置的当前时长, 单位: 秒
     * @return                  创建的滚轮弹窗.
     */
    public static WheelDialogFragment ChoseTimeDialog(String title, int currentTimer) {

        // No message is passed; the dialog holds only three wheels, built with ids 1, 2 and 3 for
        // hours, minutes and seconds.
        WheelDialogFragment wheelDialog = buildWheelDialog(title, null);
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(1);
        item1.label(ThemeManager.getString(R.string.fmwk_timeformat_hour)).setDataSource(
                UiUtils.TimeEnh.getHours(true));
        // currentTimer is split into hours, minutes and seconds. For example, 3725 s gives hour
        // index 3725 / 3600 = 1, minute index 3725 % 3600 / 60 = 2 and second index 3725 % 60 = 5.
        item1.currentIndex(currentTimer / 3600);
        wheelDialog.addItems(item1);
        WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(2);
        item2.label(ThemeManager.getString(R.string.fmwk_timeformat_min)).setDataSource(
                UiUtils.TimeEnh.getMinutes(true));
        item2.currentIndex(currentTimer % 3600 / 60);
        wheelDialog.addItems(item2);
        WheelDialogFragment.Item item3 = WheelDialogFragment.buildItem(3);
        // The seconds wheel uses the same getMinutes list as the minutes wheel. Its index is taken
        // as currentTimer % 60.
        item3.label(ThemeManager.getString(R.string.fmwk_timeformat_second)).setDataSource(
                UiUtils.TimeEnh.getMinutes(true));
        item3.currentIndex(currentTimer % 60);
        wheelDialog.addItems(item3);

        return wheelDialog;
    }


    /**
     * 显示添加新设备弹出框,其中有两个子项：添加设备、配置设备
     *
     * @param afmt BaseFragment
     */
    public static void showStripDialog(@NonNull final BaseFragment afmt) {

        // The click handler below compares the clicked text with these same two strings, so the
        // labels and the dispatch must stay in step.
        String[] arr = new String[] {
                ThemeManager.getString(R.string.bsvw_new_device),
                ThemeManager.getString(R.string.bsvw_config_device),
        };
        StripDialogFragment strip = buildStripDialog("", arr, null);
        strip.setColorCancel(ThemeManager.getColor(R.color.comm_red));
        strip.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                // Dispatch is by label text, not by position. A new-device click opens the
                // smart-config page; a config-device click asks the shared manager for the
                // add-device page.
                if (ThemeManager.getString(R.string.bsvw_new_device).equals(text)) {
                    CmpgSmartConfigFragment.showThisPage(afmt);
                } else if (ThemeManager.getString(R.string.bsvw_config_device).equals(text)) {
                    // An empty Bundle is passed, so the add-device page gets no extra arguments
                    // from this entry.
                    UiShareData.sCmpgManager.gotoAddDevPage(afmt.getContext(), new Bundle());
                }

            }
        });
        strip.show(afmt);
    }

    /**
     * 显示弹出菜单，对应文案：添加，配置，扫描等
     *
     * @param afmt BaseFragment
     * @param anchorView 菜单锚点
     * @param requestCode 请求码
     */
    public static void showPopupDialog(@NonNull final BaseFragment afmt, View anchorView, final int requestCode) {
        // Builds a popup menu owned by afmt and fills it below; one listener serves every item and
        // tells them apart by text.
        PopMenuHelper popMenu = PopMenuHelper.buildInstance(afmt);
        PopMenuHelper.ItemClickListener itemListener = new PopMenuHelper.ItemClickListener() {
            @Override
            public void click(String text) {
                // Each branch matches one label added further down. A label not matched here does
                // nothing when clicked.
                if(ThemeManager.getString(R.string.bsvw_comm_add_device).equals(text)) {
                    UiShareData.sCmpgManager.gotoSmartConfigGuidPage(
                            afmt);
                } else if (ThemeManager.getString(R.string.bsvw_config_device).equals(text)) {
                    // 调试用: 在成对的主题之间切换
                    WuThemeStyle wuTheme = UiShareData.sThemeManager.getWuTheme();
                    if (wuTheme == WuThemeStyle.WHITE) {
                        UiShareData.sThemeManager.changeTheme(WuThemeStyle.BLACK);
                    } else if (wuTheme == WuThemeStyle.BLACK) {
                        UiShareData.sThemeManager.changeTheme(WuThemeStyle.WHITE);
                    } else if (wuTheme == WuThemeStyle.LIGHT) {
                        UiShareData.sThemeManager.changeTheme(WuThemeStyle.DARK);
                    } else if (wuTheme == WuThemeStyle.DARK) {
                        UiShareData.sThemeManager.changeTheme(WuThemeStyle.LIGHT);
                    }
                }  else if (ThemeManager.getString(R.string.bsvw_comm_scan).equals(text)) {

                    // Asks for camera permission with the given failure text. The first listener
                    // opens the QR scanner; the second shows a settings dialog with a
                    // camera-failure message.
                    WuPermission.requestDynamicPermissions(afmt,
                            R.string.bsvw_permission_request_camera_fail,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the scanner for a result, so the scan comes back to
                                    // afmt under the caller's requestCode.
                                    CmpgScanQrCodeFragment.showThisPageForResult(afmt,
                                            ThemeManager.getString(R.string.zxing_scan_qr),
                                            ThemeManager.getString(R.string.zxing_scan_desc), true,
                                            requestCode);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WuPermission.defaultSettingDialog(afmt, 0).setMessage(
                                            R.string.bsvw_permission_msg_camera_failed).show();
                                }
                            },
                            null, Permission.CAMERA);
                }
            }
        };

        popMenu.addMenuItem(R.drawable.bsvw_comm_add, ThemeManager.getString(R.string.bsvw_comm_add_device), itemListener);
        // The config-device item, which switches themes in the branch above, is added only when
        // the APK is debuggable. In other builds the menu has just the add and scan items.
        if (BsLogicUtils.Apk.isApkDebuggable()) {
            popMenu.addMenuItem(R.drawable.bsvw_comm_add, ThemeManager.getString(R.string.bsvw_config_device), itemListener);
        }
        popMenu.addMenuItem(R.drawable.bsvw_icon_scan, ThemeManager.getString(R.string.bsvw_comm_scan), itemListener);
        // Items appear in the order they were added, and the menu is anchored to anchorView.
        popMenu.show(anchorView);
    }

    /**
     * 显示分组，房间，情景的修改名称弹出框，最大允许输入长度默认为 32.
     * 其标题为 修改名称
     *
     * @param afmt BaseFragment
     * @param hint 输入框提示文字
     * @param wholeMsg 输入框上方提示内容
     * @param onClickListener 点击监听器，传用户点击确定后输入的值
     */
    public static void showModifyNameDialog(@NonNull final BaseFragment afmt, final String hint,
                                            String wholeMsg, final View.OnClickListener onClickListener) {
        // Fixed default of 32 characters for group, room and scene names; the overload below
        // accepts any limit.
        final int maxLength = 32;
        showModifyNameDialog(afmt, hint, wholeMsg, maxLength, onClickListener);
    }

    /**
     * 显示分组，房间，情景的修改名称弹出框.
     * 其标题为 修改名称
     *
     * @param afmt BaseFragment
     * @param hint 输入框提示文字
     * @param wholeMsg 输入框上方提示内容
     * @param maxLength 最大输入字符长度
     * @param onClickListener 点击监听器，传用户点击确定后输入的值
     */
    public static void showModifyNameDialog(@NonNull final BaseFragment afmt, final String hint,
                                            String wholeMsg, int maxLength, final View.OnClickListener onClickListener) {
        // hint becomes the dialog's title argument and wholeMsg its description. The title is then
        // replaced by the fixed "modify name" string.
        final TextInputDialogFragment dialog = DialogFactory.buildInputTextDialog(hint, wholeMsg);
        dialog.setTextMaxLength(maxLength);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setTitle(R.string.bsvw_modify_name);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read when OK is tapped, not when the dialog is built, so it is
                // whatever the user typed last.
                String text = dialog.getCurrentValue();
                if (onClickListener != null) {
                    // The typed text travels to the caller as the tag of the OK button's view. The
                    // listener must read v.getTag() and cast it to String.
                    v.setTag(text);
                    onClickListener.onClick(v);
                }
            }
        });
        dialog.show(afmt);
    }

    /**
     * 显示设备密码修改弹出框，其标题为：请输入密码
     *
     * @param afmt BaseFragment
     * @param hint 密码输入框的提示内容
     * @param wholeMsg 输入框上方的提示内容
     * @param onClickListener 点击监听器，传用户点击确定后输入的值，使用View.getTag得到的是String类型
     */
    public static void showModifyPwdDialog(@NonNull final BaseFragment afmt, final String hint,
                                           String wholeMsg, final View.OnClickListener onClickListener) {
        final TextInputDialogFragment pif = buildInputTextDialog(hint, wholeMsg);
        pif.setTitle(R.string.bsvw_input_pwd);
        // Device passwords are limited to 24 characters, shorter than the 32 used for names.
        pif.setTextMaxLength(24);
        pif.setNegativeMsg(R.string.bsvw_comm_cancel);
        // The password input type masks the typed characters in the field.
        pif.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pif.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = pif.getCurrentValue();
                if (onClickListener != null) {
                    // As in showModifyNameDialog, the entered string is handed over through the
                    // clicked view's tag.
                    v.setTag(str);
                    onClickListener.onClick(v);
                }
            }
        });
        pif.show(afmt);
    }

    /**
     * 显示网关选择弹出框，用于在配网后手动添加设备时选择一个可用的网关配置
     *
     * @param afmt BaseFragment
     * @param dev 传不带magic的原生设备对象
     * @param onClickListener 点击监听器，传用户点击确定后输入的值，使用View.getTag得到的是的是网关handle
     */
    public static void showBindSlaveDialog(@NonNull final BaseFragment afmt, BaseDev dev,
                                           final View.OnClickListener onClickListener) {
        // When there are no Wi-Fi devices, or no matching gateway is found below, the method
        // returns without showing anything or calling the listener.
        List<WifiDev> wifiDevs = UiShareData.sApiFactory.getWifiDevs();
        if (SysUtils.Arrays.isEmpty(wifiDevs)) {
            return;
        }
        final List<BaseDev> scanMasters = new ArrayList<>();
        // Only Master instances are kept. A master qualifies when one of its slaves has the same
        // serial number as dev and is still unbound.
        for (BaseDev mDev : wifiDevs) {
            if(mDev instanceof Master) {
                Master master = (Master) mDev;
                List<Slave> slaveList = master.getAllSlaves();
                if (SysUtils.Arrays.isEmpty(slaveList)) {
                    continue;
                }
                for(Slave slave : slaveList) {
                    if(slave.getSn() == dev.getSn() && slave.isUnBound()) {
                        scanMasters.add(mDev);
                        // break stops scanning the slaves once a match is found, so each master is
                        // added at most once.
                        break;
                    }
                }
            }
        }
        if (SysUtils.Arrays.isEmpty(scanMasters)) {
            return;
        }

        // iconRids, texts and scanMasters share indices. The grid's click position can therefore
        // be used directly to look up the chosen master.
        int[] iconRids = new int[scanMasters.size()];
        String[] texts = new String[iconRids.length];
        for (int i = 0; i < iconRids.length; i ++) {
            iconRids[i] = scanMasters.get(i).getIconRid();
            texts[i] = UiUtils.Dev.getDevShowName(scanMasters.get(i));
        }

        final GridDialogFragment gdf = buildGridDialog(
                ThemeManager.getString(R.string.bsvw_comm_chose_master), iconRids, texts);
        gdf.setIconColor(ThemeManager.getColor(R.color.comm_main));
        gdf.setOnItemClickListener(new GridDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text, int position) {
                // This local dev is the chosen gateway and hides the method's dev parameter inside
                // the callback.
                BaseDev dev = scanMasters.get(position);
                // A new View is created only to carry the gateway handle as its tag, because the
                // grid click provides no view of its own to pass on.
                View view = new View(afmt.getContext());
                view.setTag(dev.getHandle());
                onClickListener.onClick(view);
            }
        });
        gdf.show(afmt);
    }


    /**
     * 显示简单的提示类弹出框，带确定取消按钮
     *
     * @param afmt BaseFragment
     * @param title 标题
     * @param msg 提示内容
     * @param confirmOcl 确定按钮点击监听器
     */
    public static void showSimpleTipsDialog(@NonNull final BaseFragment afmt,
                                     String title, String msg, final View.OnClickListener confirmOcl) {
        // Passes a null cancel listener, so the cancel button takes the branch without a listener
        // below.
        showSimpleTipsDialog(afmt, title, msg, confirmOcl, null);
    }

    /**
     * 显示简单的提示类弹出框，带确定取消按钮
     *
     * @param afmt BaseFragment
     * @param title 标题
     * @param msg 提示内容
     * @param confirmOcl 确定按钮点击监听器
     * @param cancelOcl 取消按钮点击监听器
     */
    public static void showSimpleTipsDialog(@NonNull final BaseFragment afmt,
                                     String title, String msg,
                                     final View.OnClickListener confirmOcl,
                                     final View.OnClickListener cancelOcl) {

        final MsgDialogFragment mdf = buildMsgDialog(msg,
                0);

        mdf.setTitle(title);
        // With a cancel listener the button calls it; otherwise the button is set up with the text
        // alone.
        if (cancelOcl != null) {
            mdf.setNegativeMsg(R.string.bsvw_comm_cancel, cancelOcl);
        } else {
            mdf.setNegativeMsg(R.string.bsvw_comm_cancel);
        }
        mdf.setNegativeTextColorRid(R.color.bsvw_color_state_gray_or_white);
        mdf.setPositiveMsg(R.string.bsvw_comm_ok, confirmOcl);
        mdf.setPositiveTextColorRid(R.color.bsvw_color_state_red_or_white);
        // The dialog can be closed with the back key and by touching outside it, not only with the
        // two buttons.
        mdf.setCancelable(true);
        mdf.setTouchCancelEnable(true);

        mdf.show(afmt);
    }

    /**
     * 创建不再提醒弹窗.
     * @param title         标题, 可为null.
     * @param msg           提示信息, 可为null.
     * @param hasNot        是否可取消并显示取消按钮.
     * @param listener      回调监听器.
     * @return 控制类 {@link NotDialogFragment} 实例
     */
    public static NotDialogFragment buildNotDialog(String title, String msg,
                                                   boolean hasNot,
                                                   View.OnClickListener listener) {
        // Only msg goes to newInstance; the title and buttons are set afterwards on the returned
        // instance.
        NotDialogFragment dialog = NotDialogFragment.newInstance(msg);
        dialog.setTitle(title);
        dialog.setStyle((byte) 1);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, listener);
        // When hasNot is true the dialog gets a cancel button and can be closed by back or an
        // outside touch. When false only the OK button remains, and back and outside touches do
        // not close it.
        if (hasNot) {
            dialog.setCancelable(true);
            dialog.setTouchCancelEnable(true);
            dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        } else {
            dialog.setCancelable(false);
            dialog.setTouchCancelEnable(false);
        }
        return dialog;
    }

    /**
     * 创建隐私政策弹窗.
     * @param terms         用户协议跳转的协议类型 {@link com.galmevo.base.enums.EnumPadTerms}
     * @param privacy       隐私协议跳转的协议类型 {@link com.galmevo.base.enums.EnumPadTerms}
     * @return 控制类 {@link PolicyConfirmDialogFragment} 实例
     */
    public static PolicyConfirmDialogFragment buildPolicyConfirmDialog(int terms, int privacy) {
        // Both arguments are passed straight to the fragment's own builder.
        return PolicyConfirmDialogFragment.buildPolicyConfirmDialog(terms, privacy);
    }
}
