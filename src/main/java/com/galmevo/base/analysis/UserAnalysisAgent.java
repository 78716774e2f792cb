/*
 * Forwards the app's analytics calls to the shared UiShareData.sAnalysisManager, but only after an
 * asynchronous init reports success. The helpers in the nested Click, Dev, Speech and Count
 * classes each map one call to a fixed event id string. They send it through the private onEvent
 * overloads, which drop the event while the init flag is false. LifeCycle turns fragment resume
 * and pause into page start and end reports, using a shared counter so that at most one page is
 * open at a time, and it fires the one-off launch count on the first counted resume. Sign-in and
 * process-kill reporting skip the init check and go straight to the manager.
 */
package com.galmevo.base.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wukit.tools.Log;

import java.util.HashMap;
import java.util.Map;

public final class UserAnalysisAgent {
    // 数据统计 SDK 初始化状态
    private static boolean initialized = false;
    // 首次启动
    private static boolean isFirstTime = true;
    /**
     * Starts the manager's initialization and stores the success flag that its callback reports.
     * Until that callback delivers true, checkInit returns false and every gated event and page
     * report is thrown away, not queued. Each callback overwrites the flag, so a later false
     * result turns reporting off again.
     */
    public static void init(Context context) {
        UiShareData.sAnalysisManager.init(context, new AnalysisManager.AnalysisInitCallBack() {
            @Override
            public void onInitResult(boolean result) {
                initialized = result;
            }
        });
    }

    /**
     * 统计检查
     */
    private static boolean checkInit() {
        // Only reads the flag set by init's callback and never starts initialization itself, so
        // init has to run before any tracking call can count.
        return initialized;
    }

    /**
     * Gated path for helpers that send no attributes. The id is logged only after the gate passes,
     * so events dropped before init leave no log line.
     */
    private static void onEvent(Context context, String eventId) {
        if (!checkInit()) {
            return;
        }
        Log.Tools.d("onEvent : %s", eventId);
        UiShareData.sAnalysisManager.onEvent(context, eventId);
    }

    /**
     * Attribute-carrying path used by Click.homeType and Count.smartConfigOk. It has the same init
     * gate, but it writes no debug log, so these two events never show in the Log.Tools output.
     */
    private static void onEvent(Context context, String eventId, Map<String,String> hashMap) {
        if (!checkInit()) {
            return;
        }
        UiShareData.sAnalysisManager.onEvent(context, eventId, hashMap);
    }

    /**
     * @param profileId 用户标识
     */
    public static void onAppUserSignIn(String profileId) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so neither one reaches
        // the manager. There is no init check here, so a valid id is forwarded even before init's
        // callback has reported success.
        if (!TextUtils.isEmpty(profileId)) {
            Log.Tools.d("UserAnalysisAgent onAppUserSignIn ID=%s", profileId);
            UiShareData.sAnalysisManager.onProfileSignIn(profileId);
        }
    }

    /**
     * 用户登出
     */
    private static void onAppUserSignOut() {
        // Private, and its only caller is onKillProcess, so sign-off is reported only as part of
        // process shutdown.
        UiShareData.sAnalysisManager.onProfileSignOff();
    }

    /**
     * The sign-off is sent before the kill notice. Neither call checks the init flag, so both
     * reach the manager even if initialization never succeeded.
     */
    public static void onKillProcess(Context context) {
        onAppUserSignOut();
        UiShareData.sAnalysisManager.onKillProcess(context);
    }

    /**---------------- 普通界面点击事件 ----------------*/
    private static final String CLICK_CREATE_HOME = "click_create_home";
    /**
     * These values are passed unchanged as event ids to sAnalysisManager, so editing a string
     * changes the id the manager receives. The constant names are private and only matter inside
     * this class.
     */
    private static final String CLICK_DEF_HOME_TYPE = "click_def_home_type";
    private static final String CLICK_HOME_TYPE = "click_home_type";
    private static final String CLICK_TAG_TAB = "click_tag_tab";
    private static final String CLICK_LINKAGE_TAB = "click_linkage_tab";
    private static final String CLICK_SCENE_EXEC = "click_scene_exec";
    private static final String CLICK_LINKAGE_EXEC = "click_linkage_exec";
    private static final String CLICK_TAG_ITEM = "click_tag_item";
    private static final String CLICK_SCENE_CREATE = "click_scene_create";
    private static final String CLICK_LINKAGE_CREATE = "click_linkage_create";
    private static final String CLICK_HISTORY_TAB = "click_history_tab";
    private static final String CLICK_ABOUT = "click_about";
    private static final String CLICK_HELP = "click_help";
    private static final String CLICK_DIAGNOSE = "click_diagnose";
    private static final String CLICK_DIAGNOSE_UPLOAD = "click_diagnose_upload";
    private static final String CLICK_LANG_CN = "click_lang_cn";
    private static final String CLICK_LANG_EN = "click_lang_en";
    private static final String CLICK_VIBRATION_FEEDBACK = "click_vibration_feedback";
    private static final String CLICK_SOUND_FEEDBACK = "click_sound_feedback";
    private static final String CLICK_FAH_SETTING = "click_fah_setting";
    private static final String CLICK_CENTI_SETTING = "click_centi_setting";
    private static final String CLICK_SPEECH = "click_speech";

    /**
     * Each method reports one fixed CLICK_* id through the gated onEvent, so clicks made before
     * init succeeds are lost. Only homeType attaches an attribute.
     */
    public static final class Click {

        public static void createHome(Context context) {
            onEvent(context, CLICK_CREATE_HOME);
        }

        public static void defHomeType(Context context) {
            onEvent(context, CLICK_DEF_HOME_TYPE);
        }

        /**
         * Builds a fresh map per call with the single key "type". For example, homeType(ctx,
         * "apartment") sends click_home_type with {type=apartment}. A null type is stored as a
         * null value, because HashMap accepts one.
         */
        public static void homeType(Context context, String type) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type);
            onEvent(context, CLICK_HOME_TYPE, map);
        }

        public static void tagTab(Context context) {
            onEvent(context, CLICK_TAG_TAB);
        }

        public static void linkageTab(Context context) {
            onEvent(context, CLICK_LINKAGE_TAB);
        }

        public static void sceneExec(Context context) {
            onEvent(context, CLICK_SCENE_EXEC);
        }

        public static void linkageExec(Context context) {
            onEvent(context, CLICK_LINKAGE_EXEC);
        }

        public static void tagItem(Context context) {
            onEvent(context, CLICK_TAG_ITEM);
        }

        public static void sceneCreate(Context context) {
            onEvent(context, CLICK_SCENE_CREATE);
        }

        public static void linkageCreate(Context context) {
            onEvent(context, CLICK_LINKAGE_CREATE);
        }

        public static void historyTab(Context context) {
            onEvent(context, CLICK_HISTORY_TAB);
        }

        public static void about(Context context) {
            onEvent(context, CLICK_ABOUT);
        }

        public static void help(Context context) {
            onEvent(context, CLICK_HELP);
        }

        public static void diagnose(Context context) {
            onEvent(context, CLICK_DIAGNOSE);
        }

        public static void diagnoseUpload(Context context) {
            onEvent(context, CLICK_DIAGNOSE_UPLOAD);
        }

        /**
         * Chinese and English selections are reported under two separate ids, not as one id with a
         * language attribute, so a new language needs its own constant and method.
         */
        public static void langCn(Context context) {
            onEvent(context, CLICK_LANG_CN);
        }

        public static void langEn(Context context) {
            onEvent(context, CLICK_LANG_EN);
        }

        public static void vibrationFeedback(Context context) {
            onEvent(context, CLICK_VIBRATION_FEEDBACK);
        }

        public static void soundFeedback(Context context) {
            onEvent(context, CLICK_SOUND_FEEDBACK);
        }

        /**
         * The Fahrenheit and Celsius settings are likewise two separate ids with no attribute, so
         * each temperature-unit click counts on its own.
         */
        public static void fahSetting(Context context) {
            onEvent(context, CLICK_FAH_SETTING);
        }

        public static void centiSetting(Context context) {
            onEvent(context, CLICK_CENTI_SETTING);
        }

        public static void speech(Context context) {
            onEvent(context, CLICK_SPEECH);
        }
    }

    /**---------------- 设备使用事件 ----------------*/
    private static final String DEV_WUNENG = "dev_wuneng";
    /**
     * Device-use event ids, grouped by the section comments. Many share the dev_mcb_ prefix, but
     * every string in this block is distinct, so each constant reaches the manager as its own id.
     */
    private static final String DEV_WIFI_86WUNENG = "dev_wifi_86wuneng";
    private static final String DEV_WUKONG = "dev_wukong";
    private static final String DEV_GATEWAY = "dev_gateway";
    private static final String DEV_HOME_SERVER = "dev_home_server";
    // 单品
    private static final String DEV_MCB_LIGHT = "dev_mcb_light";
    private static final String DEV_MCB_LIGHT_RC = "dev_mcb_light_rc";
    private static final String DEV_MCB_CP_PANEL = "dev_mcb_cp_panel";
    private static final String DEV_MCB_MINI_WUKONG = "dev_mcb_mini_wukong";
    private static final String DEV_MCB_JD_IRT = "dev_mcb_jd_irt";
    private static final String DEV_MCB_SMART_BOX = "dev_mcb_smart_box";
    // WIFI设备
    private static final String DEV_MCB_JD_WUNENG = "dev_mcb_jd_wuneng";
    private static final String DEV_MCB_JD_3IN1 = "dev_mcb_jd_3in1";
    private static final String DEV_MCB_JD_4IN1 = "dev_mcb_jd_4in1";
    private static final String DEV_MCB_2IN1 = "dev_mcb_2in1";
    private static final String DEV_MCB_86WUNENG = "dev_mcb_86wuneng";
    private static final String DEV_MCB_6IN1 = "dev_mcb_6in1";
    // 窗帘电机
    private static final String DEV_MCB_CURTIN = "dev_mcb_curtin";
    // 门锁
    private static final String DEV_MCB_DOOR_LOCK = "dev_mcb_door_lock";
    // 面板
    private static final String DEV_MCB_T10_PANEL = "dev_mcb_t10_panel";
    private static final String DEV_MCB_SWITCH_PANEL = "dev_mcb_switch_panel";
    private static final String DEV_MCB_JD_PANNEL = "dev_mcb_jd_pannel";
    // 杂项
    private static final String DEV_KXM_THERMOST = "dev_kxm_thermost";
    private static final String DEV_YMT_THERMOST = "dev_ymt_thermost";
    private static final String DEV_LEDE_LIGHT = "dev_lede_light";
    private static final String DEV_LEDE_LIGHT_L5 = "dev_lede_light_l5";
    private static final String DEV_LK_AIRCON = "dev_lk_aircon";
    private static final String DEV_YS_LIGHT = "dev_ys_light";
    private static final String DEV_MUSIC = "dev_music";
    // 红外遥控器、温度传感器、人体传感器、门磁、燃气 / 水浸/ 烟雾 / 一氧化碳 / 甲醛等智慧空间传感器、紧急呼叫器
    private static final String DEV_MCB_HM_REMOTER = "dev_mcb_hm_remoter";
    private static final String DEV_MCB_YS_REMOTER = "dev_mcb_ys_remoter";
    private static final String DEV_MCB_TEMP_HUM = "dev_mcb_temp_hum";
    private static final String DEV_MCB_BODY_SENSOR = "dev_mcb_body_sensor";
    private static final String DEV_MCB_DOOR_MAGNET = "dev_mcb_door_magnet";
    private static final String DEV_MCB_GAS = "dev_mcb_gas";
    private static final String DEV_MCB_WATER = "dev_mcb_water";
    private static final String DEV_MCB_SMOKE = "dev_mcb_smoke";
    private static final String DEV_MCB_CH2O = "dev_mcb_ch2o";
    private static final String DEV_MCB_CO = "dev_mcb_co";
    private static final String DEV_MCB_SOS = "dev_mcb_sos";
    private static final String DEV_MCB_SOUND_LIGHT = "dev_mcb_sound_light";
    private static final String DEV_IFAN_BOX = "dev_ifan_box";
    private static final String DEV_CAMERA = "dev_camera";
    private static final String DEV_CURTAIN = "dev_curtain";
    // 电力模块设备
    private static final String DEV_MCB_HTL_LOCK = "dev_mcb_htl_lock";
    private static final String DEV_MCB_YT_LOCK = "dev_mcb_yt_lock";
    private static final String DEV_MCB_HEATING_VALVE = "dev_mcb_heating_valve";
    private static final String DEV_MCB_LIGHT_SENSOR = "dev_mcb_light_sensor";
    private static final String DEV_MCB_HM_LOCK = "dev_mcb_hm_lock";
    private static final String DEV_MCB_HLS_LOCK = "dev_mcb_hls_lock";
    private static final String DEV_MCB_BATH_HEATER = "dev_mcb_bath_heater";
    private static final String DEV_MCB_LIGHT_ENV = "dev_mcb_light_env";


    /**
     * Each method sends one DEV_* id through the gated onEvent. Method names don't always match
     * their constants: mcbWukong sends DEV_MCB_MINI_WUKONG, mcbIrrt sends DEV_MCB_JD_IRT, and
     * mcbMul3in1 and mcbMul4in1 send the JD ids. Check the constant, not the method name, when
     * matching reports.
     */
    public static final class Dev {
        public static void wuneng(Context context) {
            onEvent(context, DEV_WUNENG);
        }

        public static void wifi86wuneng(Context context) {
            onEvent(context, DEV_WIFI_86WUNENG);
        }

        public static void wukong(Context context) {
            onEvent(context, DEV_WUKONG);
        }

        public static void gateway(Context context) {
            onEvent(context, DEV_GATEWAY);
        }

        public static void homeServer(Context context) {
            onEvent(context, DEV_HOME_SERVER);
        }

        public static void mcbLight(Context context){
            onEvent(context,DEV_MCB_LIGHT);
        }

        public static void mcbLightRc(Context context){
            onEvent(context,DEV_MCB_LIGHT_RC);
        }

        public static void mcbCpPanel(Context context){
            onEvent(context,DEV_MCB_CP_PANEL);
        }

        public static void mcbWukong(Context context){
            onEvent(context,DEV_MCB_MINI_WUKONG);
        }

        public static void mcbIrrt(Context context){
            onEvent(context,DEV_MCB_JD_IRT);
        }

        public static void mcbSmartBox(Context context){
            onEvent(context,DEV_MCB_SMART_BOX);
        }

        /**
         * Sends DEV_WUNENG, the same id that wuneng sends, so calls to either method end up under
         * one event id.
         */
        public static void mcbWuneng(Context context){
            onEvent(context, DEV_WUNENG);
        }

        /**
         * Unlike mcbWuneng, this sends its own dev_mcb_jd_wuneng id.
         */
        public static void mcbJdWuneng(Context context){
            onEvent(context,DEV_MCB_JD_WUNENG);
        }

        public static void mcbMul3in1(Context context){
            onEvent(context,DEV_MCB_JD_3IN1);
        }

        public static void mcbMul4in1(Context context){
            onEvent(context,DEV_MCB_JD_4IN1);
        }

        /**
         * Sends DEV_MCB_2IN1, which has no JD in its name, unlike the 3in1 and 4in1 ids.
         */
        public static void mcbMul2in1(Context context){
            onEvent(context,DEV_MCB_2IN1);
        }

        public static void mcb86Wuneng(Context context){
            onEvent(context,DEV_MCB_86WUNENG);
        }

        public static void mcb6in1(Context context){
            onEvent(context,DEV_MCB_6IN1);
        }

        /**
         * Its constant is listed in the power-module group, even though the method sits among the
         * Wi-Fi device helpers. The position changes nothing about what is sent.
         */
        public static void mcbLightSensor(Context context){
            onEvent(context,DEV_MCB_LIGHT_SENSOR);
        }

        public static void kxmThermost(Context context) {
            onEvent(context, DEV_KXM_THERMOST);
        }

        public static void ymtThermost(Context context) {
            onEvent(context, DEV_YMT_THERMOST);
        }

        public static void ledeLight(Context context) {
            onEvent(context, DEV_LEDE_LIGHT);
        }

        public static void ledeLightL5(Context context) {
            onEvent(context, DEV_LEDE_LIGHT_L5);
        }

        /**
         * Sends dev_mcb_curtin, which is a different id from the dev_curtain that curtain sends,
         * so the two are counted separately.
         */
        public static void mcbCurtin(Context context){
            onEvent(context,DEV_MCB_CURTIN);
        }

        public static void mcbDoorLock(Context context){
            onEvent(context,DEV_MCB_DOOR_LOCK);
        }

        public static void lkAircon(Context context) {
            onEvent(context, DEV_LK_AIRCON);
        }

        public static void ysLight(Context context) {
            onEvent(context, DEV_YS_LIGHT);
        }

        public static void mcbHmRemoter(Context context){
            onEvent(context,DEV_MCB_HM_REMOTER);
        }

        public static void mcbYsRemoter(Context context){
            onEvent(context,DEV_MCB_YS_REMOTER);
        }

        public static void mcbTempHum(Context context){
            onEvent(context,DEV_MCB_TEMP_HUM);
        }

        /**
         * Reports dev_curtain, kept apart from mcbCurtin's dev_mcb_curtin.
         */
        public static void curtain(Context context){
            onEvent(context,DEV_CURTAIN);
        }

        public static void ifanBox(Context context){
            onEvent(context,DEV_IFAN_BOX);
        }

        /**
         * The method name differs from its constant: it reports DEV_MUSIC.
         */
        public static void padMusic(Context context){
            onEvent(context,DEV_MUSIC);
        }

        public static void camera(Context context){
            onEvent(context,DEV_CAMERA);
        }

        public static void mcbBodySensor(Context context){
            onEvent(context,DEV_MCB_BODY_SENSOR);
        }

        public static void mcbDoorMagnet(Context context){
            onEvent(context,DEV_MCB_DOOR_MAGNET);
        }

        public static void mcbGas(Context context){
            onEvent(context,DEV_MCB_GAS);
        }

        public static void mcbWater(Context context){
            onEvent(context,DEV_MCB_WATER);
        }

        public static void mcbSmoke(Context context){
            onEvent(context,DEV_MCB_SMOKE);
        }

        public static void mcbCh2o(Context context){
            onEvent(context,DEV_MCB_CH2O);
        }

        public static void mcbCo(Context context){
            onEvent(context,DEV_MCB_CO);
        }

        public static void mcbSos(Context context){
            onEvent(context,DEV_MCB_SOS);
        }

        public static void mcbSoundLight(Context context){
            onEvent(context,DEV_MCB_SOUND_LIGHT);
        }

        /**
         * The YT and HTL lock methods are listed in reverse order to their constants, but each
         * sends its own id.
         */
        public static void mcbYtLock(Context context){
            onEvent(context,DEV_MCB_YT_LOCK);
        }

        public static void mcbHtlLock(Context context){
            onEvent(context,DEV_MCB_HTL_LOCK);
        }

        public static void mcbHeatingValve(Context context){
            onEvent(context,DEV_MCB_HEATING_VALVE);
        }

        public static void mcbT10Panel(Context context) {
            onEvent(context, DEV_MCB_T10_PANEL);
        }

        public static void mcbSwitchPanel(Context context) {
            onEvent(context, DEV_MCB_SWITCH_PANEL);
        }

        public static void mcbJdPannel(Context context) {
            onEvent(context, DEV_MCB_JD_PANNEL);
        }

        public static void mcbHmLock(Context context){
            onEvent(context,DEV_MCB_HM_LOCK);
        }
        public static void mcbHlsLock(Context context){
            onEvent(context,DEV_MCB_HLS_LOCK);
        }
        /**
         * Written on one line, but it takes the same gated path as every other Dev helper.
         */
        public static void mcbBathHeater(Context context){onEvent(context,DEV_MCB_BATH_HEATER);}

        public static void mcbLightEnv(Context context){onEvent(context,DEV_MCB_LIGHT_ENV);}
    }

    /**---------------- 语音控制事件 ----------------*/
    private static final String CNT_SPEECH_ALL = "cnt_speech_all";
    /**
     * Speech-control count ids. Each is a plain counter with no attributes.
     */
    private static final String CNT_SPEECH_SCENE = "cnt_speech_scene";
    private static final String CNT_SPEECH_NICKNAME = "cnt_speech_nickname";
    private static final String CNT_SPEECH_LIGHT = "cnt_speech_light";
    private static final String CNT_SPEECH_SOCKET = "cnt_speech_socket";
    private static final String CNT_SPEECH_MINI_AIRCON = "cnt_speech_mini_aircon";
    private static final String CNT_SPEECH_AIRCON = "cnt_speech_aircon";
    private static final String CNT_SPEECH_TV_STB = "cnt_speech_tv_stb";
    private static final String CNT_SPEECH_BODY_SENSOR = "cnt_speech_body_sensor";
    private static final String CNT_SPEECH_LIGHT_RC = "cnt_speech_light_rc";
    private static final String CNT_SPEECH_LIGHT_GROUP = "cnt_speech_light_group";
    private static final String CNT_SPEECH_SWITCH_PANNEL = "cnt_speech_switch_pannel";
    private static final String CNT_SPEECH_SMART_BOX = "cnt_speech_smart_box";
    private static final String CNT_SPEECH_CAMERA = "cnt_speech_camera";
    private static final String CNT_SPEECH_CURTAIN = "cnt_speech_curtain";
    private static final String CNT_SPEECH_SOUND_LIGHT = "cnt_speech_sound_light";
    private static final String CNT_SPEECH_CTRL_OK = "cnt_speech_ctrl_ok";
    private static final String CNT_SPEECH_LOCK = "cnt_speech_lock";
    private static final String CNT_SPEECH_HEATING_VALVE = "cnt_speech_heating_valve";
    private static final String CNT_SPEECH_MAGNET = "cnt_speech_magnet";
    private static final String CNT_SPEECH_GW = "cnt_speech_gw";
    private static final String CNT_SPEECH_CH2O = "cnt_speech_ch2o";

    /**
     * Methods are ordered alphabetically, not in constant order, and each sends one CNT_SPEECH_*
     * id through the gated onEvent. speechAll and speechCtrlOk are separate ids, so reporting both
     * means two calls.
     */
    public static class Speech {

        public static void speechAircon(Context context) {
            onEvent(context, CNT_SPEECH_AIRCON);
        }

        public static void speechAll(Context context) {
            onEvent(context, CNT_SPEECH_ALL);
        }

        public static void speechBodySensor(Context context) {
            onEvent(context, CNT_SPEECH_BODY_SENSOR);
        }

        public static void speechCamera(Context context) {
            onEvent(context, CNT_SPEECH_CAMERA);
        }

        public static void speechCh2o(Context context) {
            onEvent(context, CNT_SPEECH_CH2O);
        }

        /**
         * A separate id from speechAll, sent with no device information attached.
         */
        public static void speechCtrlOk(Context context) {
            onEvent(context, CNT_SPEECH_CTRL_OK);
        }

        public static void speechCurtain(Context context) {
            onEvent(context, CNT_SPEECH_CURTAIN);
        }

        public static void speechGw(Context context) {
            onEvent(context, CNT_SPEECH_GW);
        }

        public static void speechHeatingValve(Context context) {
            onEvent(context, CNT_SPEECH_HEATING_VALVE);
        }

        public static void speechLight(Context context) {
            onEvent(context, CNT_SPEECH_LIGHT);
        }

        public static void speechLightGroup(Context context) {
            onEvent(context, CNT_SPEECH_LIGHT_GROUP);
        }

        public static void speechLightRc(Context context) {
            onEvent(context, CNT_SPEECH_LIGHT_RC);
        }

        public static void speechLock(Context context) {
            onEvent(context, CNT_SPEECH_LOCK);
        }

        public static void speechMagnet(Context context) {
            onEvent(context, CNT_SPEECH_MAGNET);
        }

        public static void speechMiniAircon(Context context) {
            onEvent(context, CNT_SPEECH_MINI_AIRCON);
        }

        public static void speechNickname(Context context) {
            onEvent(context, CNT_SPEECH_NICKNAME);
        }

        public static void speechScene(Context context) {
            onEvent(context, CNT_SPEECH_SCENE);
        }

        public static void speechSmartBox(Context context) {
            onEvent(context, CNT_SPEECH_SMART_BOX);
        }

        public static void speechSocket(Context context) {
            onEvent(context, CNT_SPEECH_SOCKET);
        }

        public static void speechSoundLight(Context context) {
            onEvent(context, CNT_SPEECH_SOUND_LIGHT);
        }

        public static void speechSwitchPannel(Context context) {
            onEvent(context, CNT_SPEECH_SWITCH_PANNEL);
        }

        public static void speechTvStb(Context context) {
            onEvent(context, CNT_SPEECH_TV_STB);
        }
    }

    /**---------------- 计数事件 ----------------*/
    private static final String CNT_SMART_CONFIG_OK = "cnt_smart_config_ok";
    /**
     * Counting ids. The launch id is sent only from inside this class, through the lifecycle path.
     */
    private static final String CNT_SMART_CONFIG_FAIL = "cnt_smart_config_fail";
    private static final String CNT_APP_LAUNCH = "cnt_app_launch";

    /**
     * Success carries a time-cost attribute, while failure and launch send the bare id.
     */
    public static final class Count {

        /**
         * "" + timeCost turns the int into its decimal text, so 1500 is sent as "1500" and -1 as
         * "-1". There is no range check, and the unit is whatever the caller measured.
         */
        public static void smartConfigOk(Context context, int timeCost) {
            HashMap<String, String> map = new HashMap<>();
            map.put("time_cost", "" + timeCost);
            onEvent(context, CNT_SMART_CONFIG_OK, map);
        }

        /**
         * Sends no attribute, so a failed attempt records no time cost.
         */
        public static void smartConfigFail(Context context) {
            onEvent(context, CNT_SMART_CONFIG_FAIL);
        }

        /**
         * Private, so only LifeCycle.onCompatResume can trigger it. Together with the static
         * isFirstTime flag, the launch id goes out at most once while this class stays loaded.
         */
        private static void appLaunch(Context context) {
            onEvent(context, CNT_APP_LAUNCH);
        }
    }

    //页面统计
    private static int sResumePauseNum = 0;
    /**
     * sResumePauseNum only moves between 0 and 1. Resume increments it only from 0, and pause
     * decrements it only from 1, so it works as a single open-page flag shared by every fragment.
     */
    public static final class LifeCycle{

        public static void onCompatResume(BaseFragment f) {
            if (!checkInit()) {
                return;
            }

            // Null fragments and those implementing IPageNotAnalysis are skipped before the
            // counter is touched, so they neither open a page nor block one.
            if (f != null && !(f instanceof IPageNotAnalysis)) {

                // fragment和activity强制校验resume/pause是否匹配
                if (sResumePauseNum > 0) {
                    // A page is already open, so this resume is dropped entirely. Example: resume
                    // A opens A (0→1). Resume B arrives before A pauses and is ignored. Pause A
                    // closes it (1→0). Pause B then finds 0 and is ignored too, so B is never
                    // reported.
                    return;
                }
                // The counter is bumped before the manager calls, so a resume arriving during them
                // is already treated as a duplicate.
                sResumePauseNum ++;

                // 统计页面的开始
                UiShareData.sAnalysisManager.onPageStart(f.getClass().getName());
                // Page start is reported with the fragment's fully qualified class name, and
                // onResume with its context.
                UiShareData.sAnalysisManager.onResume(f.getContext());
                // 启动统计只触发一次
                if (isFirstTime) {
                    // isFirstTime is cleared only after a counted resume. If resumes happen before
                    // init succeeds, the launch is counted at the first resume after it does.
                    Count.appLaunch(f.getContext());
                    isFirstTime = false;
                }
                Log.Tools.i("onCompatResume : %s.", f.getClass());
            }
        }

        public static void onCompatPause(BaseFragment f) {
            if (!checkInit()) {
                return;
            }
            if (f != null && !(f instanceof IPageNotAnalysis) ) {

                // fragment和activity强制校验resume/pause是否匹配
                if (sResumePauseNum == 0) {
                    // No page is open, so a pause without a counted resume is ignored instead of
                    // driving the counter below zero.
                    return;
                }
                // The counter stores no page identity. The end report below names whichever
                // non-excluded fragment pauses first, even if a different fragment opened the
                // page.
                sResumePauseNum --;

                // 统计页面的结束
                UiShareData.sAnalysisManager.onPageEnd(f.getClass().getName());
                // Mirrors the resume side: page end by class name first, then the context-based
                // onPause.
                UiShareData.sAnalysisManager.onPause(f.getContext());
                // Logged at warn level, while the matching resume line uses info.
                Log.Tools.w("onCompatPause : %s.", f.getClass());
            }
        }
    }

}
