/*
 * Builds the settings page as an ordered list of row data and hands it to the parent fragment to
 * render. Sections come in a fixed order: feedback, display, temperature unit, language, network
 * check, gesture lock, other, then the exit button. Most rows come from builder methods that may
 * return null, and a null row is simply left out. The fragment also holds the speech wake-up
 * toggle flow and a microphone permission request whose grant path turns that toggle on.
 */
package com.galmevo.shqb.ui;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.CmtyAppSettingsFragment;
import com.galmevo.shqb.ShqbConfigHelper;
import com.galmevo.sos.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

public class ShqbSettingsFragment extends CmtyAppSettingsFragment {
    /**
     * Request code given to the permission settings dialog, so that the screen's result can be
     * matched to this audio request.
     */
    private static final int REQ_CODE_SETTING_AUDIO = 0x2301;

    @Override
    public void refreshPageUi() {
        // Rows appear in the order they are added here, so moving an add moves the row on screen.
        List<BaseHolderData> datas = new LinkedList<>();


        // Section headers are added unconditionally, so a header still shows when both builders
        // after it return null.
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_control_feedback)));
        SimpleCheckData voice =  buildVoiceItem();
        if (null != voice) {
            datas.add(voice);
        }
        SimpleCheckData vibrate = buildVibrateItem();
        if (null != vibrate) {
            datas.add(vibrate);
        }

        // 显示设置
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_display)));
        // The checkbox starts from the stored org-name flag, and its listener writes each change
        // straight back to the user config, with no save step.
        datas.add(buildCheckItem(ThemeManager.getString(R.string.bsvw_dev_use_org_name),
                ThemeManager.getString(R.string.bsvw_dev_use_org_name_desc),
                ShareData.sUserConfigHelper.getOrgNameEnable(),
                new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click from any view other than a CheckBox stores false.
                boolean isCheck = v instanceof CheckBox ? ((CheckBox) v).isChecked() : false;
                ShareData.sUserConfigHelper.setOrgNameEnable(isCheck);
            }
        }));

        // 温度单位设置
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_temp_unit)));
        SimpleExpChildData tempCen = buildTempCenItem();
        if (null != tempCen) {
            datas.add(tempCen);
        }
        SimpleExpChildData tempFah = buildTempFahItem();
        if (null != tempFah) {
            datas.add(tempFah);
        }

        // 语言设置
        List<SimpleExpChildData> langDatas = buildLanguageItems();
        // The language header and its rows are added only when there are two or more choices. For
        // example, a list holding one language leaves the whole section out.
        if (!SysUtils.Arrays.isEmpty(langDatas) && langDatas.size() > 1) {
            datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_language)));
            datas.addAll(langDatas);
        }

        // 网络权限检测
        List<BaseHolderData> netwDetectDatas = buildNetworkDetectItems();
        // Network check rows come with no header added here.
        if (!SysUtils.Arrays.isEmpty(netwDetectDatas)) {
            datas.addAll(netwDetectDatas);
        }

        // 手势锁
        SimpleNextData gestureData = buildGestureItem();
        if (null != gestureData) {
            datas.add(gestureData);
        }

        // 其他选项
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_other)));
        SimpleNextData aboutUs = buildAboutUsItem();
        if (null != aboutUs) {
            datas.add(aboutUs);
        }
        
        // 注销按钮
        SimpleBtnData exitBtn = buildExitBtnItem();
        if (null != exitBtn) {
            datas.add(exitBtn);
        }

        // The finished list replaces the page contents in one call, so every refresh rebuilds all
        // rows from the current stored values.
        updateListDatas(datas);
    }

    private void doSetSpeechWakeUp(boolean checked) {
        // The enable flag is saved before any dialog is shown. It stays on even if the user
        // dismisses the reminder without pressing a button.
        ShqbConfigHelper.getInstance().setSpeechWakeUpEnable(checked);
       // Turning the option on shows a reminder first while the remind flag is still set, else it starts wake-up at once.
       // Turning it off stops wake-up at once.
       if (checked) {
           if (ShqbConfigHelper.getInstance().getSpeechWakeUpRemind()) {
               MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(
                       getString(com.galmevo.oem.shqb.R.string.beld_speech_tip_remind), 0);
               msgDialogFragment.setTitle(getString(com.galmevo.oem.shqb.R.string.beld_speech_tip));
               // The "next" button starts wake-up but keeps the remind flag, so the reminder
               // appears again the next time the option is turned on.
               msgDialogFragment.setNegativeMsg(com.galmevo.oem.shqb.R.string.beld_speech_tips_next, new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       msgDialogFragment.dismiss();
                       ShqbConfigHelper.getInstance().startSpeechWakeUp();
                   }
               });
               msgDialogFragment.setNegativeTextColorRid(R.color.comm_main);
               // The "know" button clears the remind flag before starting wake-up, so later
               // enables start at once with no dialog.
               msgDialogFragment.setPositiveMsg(com.galmevo.oem.shqb.R.string.beld_speech_tips_know, new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       msgDialogFragment.dismiss();
                       ShqbConfigHelper.getInstance().setSpeechWakeUpRemind(false);
                       ShqbConfigHelper.getInstance().startSpeechWakeUp();
                   }
               });
               msgDialogFragment.setPositiveTextColorRid(R.color.comm_main);
               // Closing the dialog with back or an outside touch runs neither button. Wake-up is
               // not started, yet the enable flag saved above stays true.
               msgDialogFragment.setCancelable(true);
               msgDialogFragment.setTouchCancelEnable(true);
               msgDialogFragment.show(this);
           } else {
               ShqbConfigHelper.getInstance().startSpeechWakeUp();
           }
       } else {
           ShqbConfigHelper.getInstance().stopSpeechWakeUp();
       }
    }


    private void requestDynamicPermission() {
        // Asks for the microphone permission. The first listener turns wake-up on through
        // doSetSpeechWakeUp(true). The second opens a settings dialog tagged with
        // REQ_CODE_SETTING_AUDIO that explains the audio failure. The third does nothing.
        WuPermission.requestDynamicPermissions(this, R.string.bsvw_permission_request_audio_fail,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSetSpeechWakeUp(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WuPermission.defaultSettingDialog(ShqbSettingsFragment.this, REQ_CODE_SETTING_AUDIO)
                                .setMessage(R.string.bsvw_permission_msg_audio_failed)
                                .setNegativeButton(R.string.bsvw_permission_cancel, null)
                                .show();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, Permission.MICROPHONE);
    }
}
