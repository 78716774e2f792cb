package com.galmevo.base.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.List;
import java.util.Map;

/**
 * Description 部分功能特化接口定义.
 * 该类功能旨在封装项目中的私有页面跳转, 如个人中心页, 项目FAQ页, 网络诊断页. 同时具备无差异化的展示与跳转.
 * 但是不排除某些功能的特异化展示。
 */
public interface PrivProvider {
    /**
     * getCloudRoomUrl takes these codes to pick which cloud room URL to build; 0 belongs to none
     * of them.
     */
    int TYPE_CLOUD_ROOM_OBTAIN = 0x01;
    int TYPE_CLOUD_ROOM_UPLOAD = 0x02;
    int TYPE_CLOUD_DELETE_ROOM = 0x03;

    /**
     * 跳转到邮件管理界面
     * @param baseFgm       当前父界面, 用意在于跳转界面
     * @param bundle        参数携带实例
     */
    void gotoEmailManagePage(@NonNull BaseFragment baseFgm, @NonNull Bundle bundle);

    /**
     * 跳转到找回密码界面
     * @param baseFgm       当前父界面, 用意在于跳转界面
     * @param bundle        参数携带实例
     * @param requestCode   startActivityForResult请求码
     */
    void gotoRetrievePwdPage(@NonNull BaseFragment baseFgm, @Nullable Bundle bundle, int requestCode);

    /**
     * 跳转到修改手机号码界面
     * @param baseFgm       当前父界面, 用意在于跳转界面
     * @param bundle        参数携带实例
     */
    void gotoModifyPhonePage(@NonNull BaseFragment baseFgm, @NonNull Bundle bundle);

    /**
     * 获取绑定的邮箱
     * @return              邮箱地址
     */
    @Nullable
    String getBoundEmail();

    /**
     * 清空用户邮箱信息, 比如设置为空字符串
     */
    void cleanLocalEmail();

    /**
     * 获取服务器信息, 签到, 清空用户信息后保留
     * @return              服务器地址
     */
    String getDefaultSeverAddress();

    /**
     * 获取用户绑定的手机号码
     * @return 手机号码
     */
    @Nullable
    String getUserPhoneNum();

    /**
     * 展示好评弹窗
     */
    void showPraiseDialog(@NonNull BaseFragment fgm);

    /**
     * 网络诊断页面的条目
     */
    @Nullable
    List<BaseHolderData> getDetectNetworkItems(@NonNull Context context, @Nullable View.OnClickListener listener);

    /**
     * 个人中心界面"通知开关"选项
     * @return 返回None时, 不展示
     */
    @Nullable
    SimpleCheckData getNotifyDailyItem();

    /**
     * 个人中心界面"意见反馈"条目
     * @return 返回None时, 不展示
     */
    @Nullable
    SimpleNextData getFeedBackItem(@NonNull Context context);

    /**
     * 个人中心界面"好评"条目
     */
    @Nullable
    SimpleNextData getPraiseItem(@NonNull Context context);

    /**
     * 展示WuYun跳转弹框
     */
    void showWuYunJumpDialog(@NonNull BaseFragment fgm, long sn);

    /**
     * 获取服务器名称不显示的界面
     */
    @Nullable
    SimpleNextData getServerDoNameHideItem(@NonNull Context context);

    /**
     * 获取排行榜界面类名
     */
    Class<? extends BaseFragment> getRankListClass();

    /**
     * 获取应用FAQ的地址
     */
    @Nullable
    String getAppFaqUrl(boolean isEn);

    /**
     * 获取日常设备的FAQ的地址
     */
    @Nullable
    String getDailyFaqUrl(int type);

    /**
     * 获取设备的FAQ的地址
     */
    @Nullable
    String getDevFaqUrl(@NonNull BaseDev baseDev);

    /**
     * @return 爆料服务器的链接
     */
    String getUploadFileUrl(@NonNull CommUploadHelper.UrlBuilder builder);

    /**
     * @return 爆料库的链接
     */
    String getUploadCrashUrl();

    /**
     * @note 由于社区类型在全局的单例的中, 不便于封装OM判断, 故通过args传递在外自行判断
     */
    String getCommunityTypeUrl(@NonNull Map<String, String> args);


    /**
     * @return 获取用户条款的url
     */
    String getPolicyTermsUrl();

    /**
     * @return 获取ad的url
     */
    String getReqAdUrl(@NonNull Map<String, String> args);

    /**
     * The caller receives the policy confirmation dialog to show.
     */
    PolicyConfirmDialogFragment getPolicyDialog();

    /**
     * @return 返回小知库的地址
     */
    String getLiteKnowRootUrl();

    /**
     * @return 返回云房间的地址
     * @param type 详见PrivProvider TYPE_CLOUD_ROOM_X, 眼于区分不同接口
     * @param args 根据URL的规则, 格式化URL
     */
    String getCloudRoomUrl(int type, String args);

    /**
     * 邮箱是否已经解绑
     */
    String KEY_EMAIL_UNBOUND = "k.is_unbound_email";
    /**
     * These keys are matched by their exact text, so changing a value breaks any reader that uses
     * the old text.
     */
    String KEY_EMAIL_CHANGE = "k.is_change_email";
    /**
     * 是否支持用手机找回密码
     */
    String KEY_SUPPORT_PHONE_RETRIEVE = "k.support.phone.retrieve";
    String KEY_USER_NAME = "k.user.name";
    String KEY_NAME_MODIFY = "k.user.name.modify";

    /**
     * 通过二维码字符串内容, 获取其适配的枚举类型
     * ADD_4G_GW_DEV是4G网关二维码
     *
     * @param dataUrl ？之前的内容识别类型
     */
    @NonNull
    ScanQrType getParseScanQrType(String dataUrl);

    enum ScanQrType {
        /**
         * Constant names are used as spelled; renaming one changes its name() and affects anything
         * that matches on it.
         */
        INVALID_UNKNOW, JOIN_COMMUNITY, SHARE_COMMUNITY, AUTU_LNKG_DEV, ADD_NORMAL_DEV, ADD_4G_GW_DEV
    }
}
