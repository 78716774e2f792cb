/*
 * Registers the speech feature with the app: a module entry that marks speech as supported, a
 * main-screen tab, and a floating ball shown over the main tab page. Both the tab and the ball are
 * tied to the app language through LangAssociator callbacks that turn them on for Chinese and off
 * otherwise, and each is applied once at registration for the current language. The tab click and
 * the ball click both go through showSpeechPage, which asks for the microphone permission before
 * opening SpeechCtrlFragment. The ball lives in the shared sFloatBallManager, which the main page
 * callback creates, the speech page callback hides while open, and sLocationListener persists the
 * position of.
 */
package com.galmevo.speech;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseFragmentLifeCycle;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.ui.SpeechCtrlFragment;
import com.galmevo.speech.ui.SpeechSpaceFragment;
import com.galmevo.speech.utils.SpeechTestUtils;
import com.galmevo.view.floatview.FloatBallCfg;
import com.galmevo.view.floatview.FloatBallManager;
import com.galmevo.view.floatview.LocationListener;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>智能语音模块</p>
 *
 */
public class SpeechModule implements ModuleInterface {
    private final static String NAME = "module_speech";
    private static final String SF_FLOAT_BALL_POS = "spch_ball_pos";
    /**
     * Holds the ball of the current main tab page; null until that page's view is initialized and
     * again after its view is destroyed. Mirrored in UiShareData.sSpeechBallManager.
     */
    private static FloatBallManager sFloatBallManager; // 浮动球管理器

    /**
     * 智能语音测试是否已初始化，默认关闭。
     */
    public static boolean sSpeechTest = false;

    @Override
    public int init() {
        // Flags speech support in the shared app config and returns 0; run, procCompatible and
        // release do nothing.
        ShareData.sAppConfigHelper.setSupportSpeech();
        return 0;
    }

    @Override
    public void run() {

    }

    @Override
    public void procCompatible(String oldVersion) {

    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return null;
    }

    /** 注册智能语音页面Tab项 */
    public static void registerSpeechPageTab() {
        LanguageManager.LangAssociator langAssociator = new LanguageManager.LangAssociator() {
            @Override
            public void switchLanguage(LanguageManager.LanguageId languageId, boolean isUserReq) {
                if (languageId == LanguageManager.LanguageId.LANG_ZH) {
                    registerSpeechUi();
                } else {
                    // Every language other than LANG_ZH unregisters tab item 65 instead of
                    // registering the speech tab.
                    CmpgMainTabFragment.unRegisterTabItem(65);
                }
            }
        };
        ShareData.sLanguageManager.registerAssociator(langAssociator);
        // Called once right away with the current language and isUserReq false, so the tab matches
        // the language at registration time.
        langAssociator.switchLanguage(ShareData.sLanguageManager.getCurLanguage(), false);
    }

    /** 注册智能语音页面 Tab项 */
    private static void registerSpeechUi() {
        // The tab names SpeechSpaceFragment, but its click listener calls showSpeechPage and
        // returns true, and isSupport reports support only while the current language is Chinese.
        CmpgMainTabFragment.registerTabItem(new MainTabData(new BaseTabFragment.TabItemData(SpeechSpaceFragment.class,
                                                                            R.drawable.spch_tab,
                                                                            R.string.spch_tab))
                .buildClickListener(new MainTabData.OnItemClickListener() {
                    @Override
                    public boolean onClick(BaseFragment fragment, View view, int position, @Nullable String tag) {
                        showSpeechPage(fragment);
                        return true;
                    }
                })
                .buildIntercept(true).buildWeight(MainTabData.WEIGHT_C0)
                .setSupportImpg(new MainTabData.Support() {
                    @Override
                    public boolean isSupport() {
                        return ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
                    }
                }));
    }

    private static void showSpeechPage(final BaseFragment fragment) {
        // Asks for Permission.MICROPHONE with three callbacks. The first opens SpeechCtrlFragment
        // from the given fragment. The second shows a settings dialog with the audio-failure
        // message, whose cancel button finishes the activity holding SpeechCtrlFragment. The third
        // finishes that activity at once.
        WuPermission.requestDynamicPermissions(fragment,
                R.string.bsvw_permission_msg_audio_failed,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpeechCtrlFragment.showThisPage(fragment);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WuPermission.defaultSettingDialog(fragment, 0)
                                .setMessage(R.string.bsvw_permission_msg_audio_failed)
                                .setNegativeButton(R.string.bsvw_permission_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityManager.getInstance().finishSingleFragmentActivity(SpeechCtrlFragment.class);
                                    }
                                }).show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.getInstance().finishSingleFragmentActivity(SpeechCtrlFragment.class);
                    }
                },
                Permission.MICROPHONE);
    }

    /** 智能语音浮动球 */
    public static void registerSpeechFloatball() {
        LanguageManager.LangAssociator langAssociator = new LanguageManager.LangAssociator() {
            @Override
            public void switchLanguage(LanguageManager.LanguageId languageId, boolean isUserReq) {
                if (languageId == LanguageManager.LanguageId.LANG_ZH) {
                    // Registers both lifecycle callbacks for Chinese and unregisters both for any
                    // other language, so the ball appears only on Chinese main pages.
                    BaseFragment.registerPageInitCallback(sMainPageCallback);
                    BaseFragment.registerPageInitCallback(sSpeechPageCallback);
                } else {
                    BaseFragment.unregisterPageInitCallback(sMainPageCallback);
                    BaseFragment.unregisterPageInitCallback(sSpeechPageCallback);
                }
            }
        };
        ShareData.sLanguageManager.registerAssociator(langAssociator);
        // Run once immediately with the current language, as in registerSpeechPageTab.
        langAssociator.switchLanguage(ShareData.sLanguageManager.getCurLanguage(), false);
    }

    /** 智能语音浮动球位置监听器 */
    private static LocationListener sLocationListener = new LocationListener() {
        @Override
        public void start(Context context) {

        }

        @Override
        public void onLocationChanged(int x, int y) {
            // Stores the position as one string, x and y joined by an underscore; for x 120 and y
            // 340 it saves 120_340.
            StoreManager.getInstance()
                    .getDefaultSharedPrfInterface()
                    .save(SF_FLOAT_BALL_POS, x + "_" + y);
        }

        @Override
        public int[] onRestoreLocation() {
            String value = StoreManager.getInstance()
                    .getDefaultSharedPrfInterface()
                    .take(SF_FLOAT_BALL_POS, "");

            // An empty value returns null. 120_340 restores as {120, 340}. A value with no
            // underscore fails at xy[1], and a non-numeric part fails in valueOf; both are caught,
            // so null is returned.
            if (SysUtils.Text.isNotEmpty(value)) {
                String[] xy = value.split("_");
                int[] re = new int[2];

                try {
                    re[0] = Integer.valueOf(xy[0]);
                    re[1] = Integer.valueOf(xy[1]);
                    return re;
                } catch (Exception e) {
                    // do nothing
                }
            }

            return null;
        }
    };

    /** 主页生命周期回调 */
    private static BaseFragmentLifeCycle sMainPageCallback = new BaseFragmentLifeCycle() {
        @Override
        protected String careForFragment() {
            return CmpgMainTabFragment.class.getName();
        }

        @Override
        public void onInitView(BaseFragment baseFragment) {
            // A non-Chinese language skips the ball even when this callback runs.
            if (ShareData.sLanguageManager.getCurLanguage() != LanguageManager.LanguageId.LANG_ZH) {
                return;
            }

            int size = ThemeManager.getDimens(R.dimen.fmwk_dimen_48);
            FloatBallCfg config = new FloatBallCfg(size,
                    ThemeManager.getDrawable(R.drawable.spch_bitmap_float_bg))
                    .setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.spch_shape_main_color_circle))
                    .setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_12))
                    .setOffset(
                            ThemeManager.getDimens(R.dimen.fmwk_dimen_24),
                            ThemeManager.getDimens(R.dimen.fmwk_dimen_64));

            // A ball left by an earlier main page is hidden and detached from the position
            // listener before it is replaced, so only the new ball shows and saves its position.
            if (sFloatBallManager != null) {
                sFloatBallManager.hide();
                sFloatBallManager.setOnLocationListener(null);
            }

            sFloatBallManager = new FloatBallManager(baseFragment.getActivity(), config);
            sFloatBallManager.setOnLocationListener(sLocationListener);
            sFloatBallManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
                @Override
                public void onFloatBallClick() {
                    // Uses the main page fragment captured here for the permission request.
                    showSpeechPage(baseFragment);

                }
            });
            sFloatBallManager.show();
            // Published so code outside this module can reach the current ball.
            UiShareData.sSpeechBallManager = sFloatBallManager;
        }

        @Override
        public void onDestroyView(BaseFragment baseFragment) {
            // Clears both references, so later callbacks see no ball until the next onInitView.
            if(sFloatBallManager != null) {
                sFloatBallManager.hide();
                sFloatBallManager = null;
                UiShareData.sSpeechBallManager = null;
            }
        }

        @Override
        public void onLifeCustomStatues(BaseFragment baseFragment, Object object) {
            // Only a Boolean status switches the ball's stroke style; other objects, or no ball,
            // are ignored.
            if (object instanceof Boolean && sFloatBallManager != null) {
                sFloatBallManager.setStrokeStyle((boolean) object);
            }
        }
    };

    /** 语音控制页生命周期回调 */
    private static BaseFragmentLifeCycle sSpeechPageCallback = new BaseFragmentLifeCycle() {
        @Override
        protected String careForFragment() {
            return SpeechCtrlFragment.class.getName();
        }

        @Override
        protected void onInitField(BaseFragment baseFragment) {
            // Hides the ball while the speech control page is open and shows it again when that
            // page's view is destroyed. Both steps do nothing if no main page has created a ball.
            if (sFloatBallManager != null) {
                sFloatBallManager.hide();
            }
        }

        @Override
        protected void onDestroyView(BaseFragment baseFragment) {
            if (sFloatBallManager != null) {
                sFloatBallManager.show();
            }
        }
    };


    /** 初始化智能语音测试 */
    public static void initTest() {
        // sSpeechTest makes SpeechTestUtils.initTest run only on the first call; it is never reset
        // here.
        if (!sSpeechTest) {
            sSpeechTest = true;
            SpeechTestUtils.initTest();
        }
    }

    /** 开始智能语音测试 */
    public static void doTest() {
        SpeechTestUtils.doTest();
    }

    /** 智能语音测试 */
    public static void testSpeech(List<ResultData> datas) {
        SpeechTestUtils.testSpeech(datas);
    }
}
