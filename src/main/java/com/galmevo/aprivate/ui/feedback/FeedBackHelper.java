/*
 * Builds the option lists for a two-level feedback form and turns chosen option codes back into
 * text. buildPageItemDatas gives the clickable rows of a page (the main page or the bug page).
 * buildPageSeltItems gives the checkable choices shown under one of two row codes. The parse
 * methods map a code to a localized label or, for parseTypeDesc, to a fixed English tag. All
 * labels come from ThemeManager string resources, and every row carries its byte code through
 * setType so a listener can tell rows apart; the class keeps no state and every call builds fresh
 * lists.
 */
package com.galmevo.aprivate.ui.feedback;

import android.support.annotation.Nullable;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public final class FeedBackHelper {

    /**
     * Keys accepted by buildPageItemDatas; any other value makes it return null. The option codes
     * below fall in four groups (0x4x, 0x5x, 0x6x, 0x7x) that do not overlap, so one byte names
     * one option. buildPageSeltItems depends on this because its cases 0x60 and 0x74 come from
     * different groups.
     */
    public static final byte TYPE_PAGE_MAIN = 0x01;
    public static final byte TYPE_PAGE_BUG = 0x02;

    //页面1选项
    public static final byte TYPE_ITEM_FB_BUG = 0x70;//Bug反馈
    public static final byte TYPE_ITEM_NEW_FUNC = 0x71;// 新功能建议
    public static final byte TYPE_ITEM_DEV_SEARCH = 0x72;//搜索不到设备
    public static final byte TYPE_ITEM_DEV_OFFLINE = 0x73;//设备离线
    /**
     * TYPE_ITEM_DEV_PROBLEM is also a key of buildPageSeltItems, where it opens the device choice
     * list.
     */
    public static final byte TYPE_ITEM_DEV_PROBLEM = 0x74;//设备故障
    public static final byte TYPE_ITEM_FB_OTHER = 0x75;//其他问题

    //页面2选项
    public static final byte TYPE_ITEM_PAGE_FUNC = 0x60;//功能异常
    /**
     * Of the bug-page rows, only the one above, TYPE_ITEM_PAGE_FUNC, is expanded by
     * buildPageSeltItems; these three have no choice list and get null there.
     */
    public static final byte TYPE_ITEM_PAGE_SHOW = 0x61;//显示异常
    public static final byte TYPE_ITEM_PAGE_CTRL = 0x62;//操作异常
    public static final byte TYPE_ITEM_PAGE_OTHER = 0x63;//其他问题

    //选项3选项
    public static final byte TYPE_SELT_EXIT = 0x40;//退出异常
    /**
     * Choices listed, in this order, under TYPE_ITEM_PAGE_FUNC by buildPageFuncSeltItems.
     */
    public static final byte TYPE_SELT_BLOCK = 0x41;//卡顿异常
    public static final byte TYPE_SELT_BLACK = 0x42;//黑屏异常
    public static final byte TYPE_SELT_CRASH = 0x43;//崩溃异常
    public static final byte TYPE_SELT_MISC = 0x44;//杂项异常
    public static final byte TYPE_SELT_OTHER_PG = 0x45;//其他界面问题
    //选项4选项
    public static final byte TYPE_SELT_APPEARANCE = 0x50;//外观异常
    /**
     * Choices listed under TYPE_ITEM_DEV_PROBLEM by buildDevProblemSeltItems.
     */
    public static final byte TYPE_SELT_RUNNING = 0x51;//运行异常
    public static final byte TYPE_SELT_STARTED = 0x52;//启动异常
    public static final byte TYPE_SELT_NOISE = 0x53;//噪音很大
    public static final byte TYPE_SELT_POWER = 0x54;//插电重启
    public static final byte TYPE_SELT_OTHER_DV = 0x55;//其他硬件问题


    // 最大可选日期为一百天
    public static final int MAX_SELT_DAY = 100;
    /**
     * 构建反馈二级页面具体问题的反馈描述
     */
    static String parseProblemDesc(byte type) {
        // Codes outside the twelve choice codes fall through the switch and return this empty
        // string, so callers get "" rather than null.
        String desc = "";
        switch (type){
            case FeedBackHelper.TYPE_SELT_EXIT:
                desc =  ThemeManager.getString(R.string.priv_feedback_exit);break;
            case FeedBackHelper.TYPE_SELT_BLOCK:
                desc =  ThemeManager.getString(R.string.priv_feedback_block);break;
            case FeedBackHelper.TYPE_SELT_BLACK:
                desc =  ThemeManager.getString(R.string.priv_feedback_black);break;
            case FeedBackHelper.TYPE_SELT_CRASH:
                desc =  ThemeManager.getString(R.string.priv_feedback_crash);break;
            case FeedBackHelper.TYPE_SELT_MISC:
                desc =  ThemeManager.getString(R.string.priv_feedback_misc);break;
            case FeedBackHelper.TYPE_SELT_OTHER_PG:
                desc =  ThemeManager.getString(R.string.priv_feedback_other_problem);break;
            case FeedBackHelper.TYPE_SELT_APPEARANCE:
                desc =  ThemeManager.getString(R.string.priv_feedback_appearance);break;
            case FeedBackHelper.TYPE_SELT_RUNNING:
                desc =  ThemeManager.getString(R.string.priv_feedback_running);break;
            case FeedBackHelper.TYPE_SELT_STARTED:
                desc =  ThemeManager.getString(R.string.priv_feedback_started);break;
            case FeedBackHelper.TYPE_SELT_NOISE:
                desc =  ThemeManager.getString(R.string.priv_feedback_noise);break;
            case FeedBackHelper.TYPE_SELT_POWER:
                desc =  ThemeManager.getString(R.string.priv_feedback_power);break;
            // TYPE_SELT_OTHER_PG and TYPE_SELT_OTHER_DV share one label, so the returned text
            // alone cannot tell a page problem from a device problem.
            case FeedBackHelper.TYPE_SELT_OTHER_DV:
                desc =  ThemeManager.getString(R.string.priv_feedback_other_problem);break;
        }
        return desc;
    }

    /**
     * 构建反馈二级页场景描述
     */
    static String parseSceneDesc(byte type) {
        // Only the four bug-page row codes 0x60 to 0x63 have a label; any other code, main-page
        // codes included, returns the empty string.
        String desc = "";
        switch (type){
            case FeedBackHelper.TYPE_ITEM_PAGE_FUNC:
                desc =  ThemeManager.getString(R.string.priv_feedback_page_func);break;
            case FeedBackHelper.TYPE_ITEM_PAGE_SHOW:
                desc =  ThemeManager.getString(R.string.priv_feedback_page_show);break;
            case FeedBackHelper.TYPE_ITEM_PAGE_CTRL:
                desc =  ThemeManager.getString(R.string.priv_feedback_page_ctrl);break;
            case FeedBackHelper.TYPE_ITEM_PAGE_OTHER:
                desc =  ThemeManager.getString(R.string.priv_feedback_other_problem);break;
        }
        return desc;
    }

    /**
     * Returns the single-choice list for a row code: 0x60 gives six page choices and 0x74 gives
     * six device choices. Every other code, including the other bug-page rows, returns null, so
     * callers must check before use. curType is the previously chosen code: the choice whose code
     * equals it starts checked and the rest unchecked, so a curType that matches none of them,
     * such as 0, leaves the whole list unchecked.
     */
    @Nullable
    static List<FeedBackItemData> buildPageSeltItems(byte pageType, byte curType,
                                                     ICheckListener iCheckListener) {
        switch (pageType) {
            case TYPE_ITEM_PAGE_FUNC:
                return buildPageFuncSeltItems(curType, iCheckListener);
            case TYPE_ITEM_DEV_PROBLEM:
                return buildDevProblemSeltItems(curType, iCheckListener);
            default:
                break;
        }
        return null;
    }

    /**
     * Each choice is built the same way: label from resources, code via setType, the shared check
     * listener, then its checked state. The order of the adds is the display order.
     */
    private static List<FeedBackItemData> buildPageFuncSeltItems(byte curType, ICheckListener iCheckListener) {
        List<FeedBackItemData> items = new ArrayList<>();

        FeedBackItemData itemDataExit = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_exit))
                .setType(TYPE_SELT_EXIT);
        itemDataExit.setCheckListener(iCheckListener);
        // Only an exact byte match checks a row, so at most one row starts checked; for example,
        // curType 0x42 checks only the TYPE_SELT_BLACK row.
        itemDataExit.setChecked(curType==TYPE_SELT_EXIT?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataExit);

        FeedBackItemData itemDataBlock = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_block))
                .setType(TYPE_SELT_BLOCK);
        itemDataBlock.setCheckListener(iCheckListener);
        itemDataBlock.setChecked(curType==TYPE_SELT_BLOCK?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataBlock);

        FeedBackItemData itemDataBlack = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_black))
                .setType(TYPE_SELT_BLACK);
        itemDataBlack.setCheckListener(iCheckListener);
        itemDataBlack.setChecked(curType==TYPE_SELT_BLACK?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataBlack);

        FeedBackItemData itemDataCrash = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_crash))
                .setType(TYPE_SELT_CRASH);
        itemDataCrash.setCheckListener(iCheckListener);
        itemDataCrash.setChecked(curType==TYPE_SELT_CRASH?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataCrash);

        FeedBackItemData itemDataMisc = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_misc))
                .setType(TYPE_SELT_MISC);
        itemDataMisc.setCheckListener(iCheckListener);
        itemDataMisc.setChecked(curType==TYPE_SELT_MISC?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataMisc);

        // This row uses the generic other-problem label but the page-specific code 0x45, which is
        // what keeps it apart from the device list's 0x55 row.
        FeedBackItemData itemDataOther = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem))
                .setType(TYPE_SELT_OTHER_PG);
        itemDataOther.setCheckListener(iCheckListener);
        itemDataOther.setChecked(curType==TYPE_SELT_OTHER_PG?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataOther);

        return items;
    }

    /**
     * Same pattern as buildPageFuncSeltItems, applied to the six device choices 0x50 to 0x55 in
     * code order.
     */
    private static List<FeedBackItemData> buildDevProblemSeltItems(byte curType, ICheckListener iCheckListener) {
        List<FeedBackItemData> items = new ArrayList<>();

        FeedBackItemData itemDataAppearance = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_appearance))
                .setType(TYPE_SELT_APPEARANCE);
        itemDataAppearance.setCheckListener(iCheckListener);
        itemDataAppearance.setChecked(curType== TYPE_SELT_APPEARANCE?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataAppearance);

        FeedBackItemData itemDataRunning = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_running))
                .setType(TYPE_SELT_RUNNING);
        itemDataRunning.setCheckListener(iCheckListener);
        itemDataRunning.setChecked(curType==TYPE_SELT_RUNNING?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataRunning);

        FeedBackItemData itemDataStarted = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_started))
                .setType(TYPE_SELT_STARTED);
        itemDataStarted.setCheckListener(iCheckListener);
        itemDataStarted.setChecked(curType==TYPE_SELT_STARTED?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataStarted);

        FeedBackItemData itemDataNoise = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_noise))
                .setType(TYPE_SELT_NOISE);
        itemDataNoise.setCheckListener(iCheckListener);
        itemDataNoise.setChecked(curType==TYPE_SELT_NOISE?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataNoise);

        FeedBackItemData itemDataPower = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_power))
                .setType(TYPE_SELT_POWER);
        itemDataPower.setCheckListener(iCheckListener);
        itemDataPower.setChecked(curType==TYPE_SELT_POWER?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataPower);

        FeedBackItemData itemDataOther = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem))
                .setType(TYPE_SELT_OTHER_DV);
        itemDataOther.setCheckListener(iCheckListener);
        itemDataOther.setChecked(curType==TYPE_SELT_OTHER_DV?CheckState.ALL_CHECKED:CheckState.ALL_UNCHECKED);
        items.add(itemDataOther);

        return items;
    }

    /**
     * Returns the clickable rows of a page: TYPE_PAGE_MAIN gives six rows and TYPE_PAGE_BUG four,
     * while any other page type returns null. Unlike the choice lists, these rows take the click
     * listener through the constructor and are given no checked state.
     */
    @Nullable
    static List<FeedBackItemData> buildPageItemDatas(byte pageType, IItemClickListener<BaseHolderData> listener) {
        switch (pageType) {
            case TYPE_PAGE_MAIN:
                return buildMainPageItems(listener);
            case TYPE_PAGE_BUG:
                return buildBugPageItems(listener);
            default:
                break;
        }
        return null;
    }


    /**
     * Four rows with codes 0x60 to 0x63; the first, 0x60, is the one buildPageSeltItems can expand
     * into choices.
     */
    private static List<FeedBackItemData> buildBugPageItems(IItemClickListener<BaseHolderData> listener) {
        List<FeedBackItemData> items = new ArrayList<>();

        FeedBackItemData itemDataPageFunc = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_page_func), listener)
                .setType(TYPE_ITEM_PAGE_FUNC);
        items.add(itemDataPageFunc);

        FeedBackItemData itemDataPageShow = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_page_show), listener)
                .setType(TYPE_ITEM_PAGE_SHOW);
        items.add(itemDataPageShow);

        FeedBackItemData itemDataPageCtrl = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_page_ctrl), listener)
                .setType(TYPE_ITEM_PAGE_CTRL);
        items.add(itemDataPageCtrl);

        FeedBackItemData itemDataNew = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem), listener)
                .setType(TYPE_ITEM_PAGE_OTHER);
        items.add(itemDataNew);

        return items;
    }


    /**
     * Six main-page rows in code order 0x70 to 0x75; the 0x74 row is the one buildPageSeltItems
     * can expand into device choices.
     */
    private static List<FeedBackItemData> buildMainPageItems(IItemClickListener<BaseHolderData> listener) {
        List<FeedBackItemData> items = new ArrayList<>();

        FeedBackItemData itemDataBug = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_bug), listener)
                .setType(TYPE_ITEM_FB_BUG);
        items.add(itemDataBug);

        FeedBackItemData itemDataNew = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_new_func), listener)
                .setType(TYPE_ITEM_NEW_FUNC);
        items.add(itemDataNew);

        FeedBackItemData itemDataSearch = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_search_device), listener)
                .setType(TYPE_ITEM_DEV_SEARCH);
        items.add(itemDataSearch);

        FeedBackItemData itemDataOffline = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_device_offline), listener)
                .setType(TYPE_ITEM_DEV_OFFLINE);
        items.add(itemDataOffline);

        FeedBackItemData itemDataProblem = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_device_problem), listener)
                .setType(TYPE_ITEM_DEV_PROBLEM);
        items.add(itemDataProblem);

        FeedBackItemData itemDataOther = new FeedBackItemData(ThemeManager.getString(R.string.priv_feedback_other_problem), listener)
                .setType(TYPE_ITEM_FB_OTHER);
        items.add(itemDataOther);

        return items;
    }

    /**
     * 构建反馈类型描述
     */
    static String parseTypeDesc(byte type) {
        // Starts at "Other", so any unknown code maps to the same tag as TYPE_ITEM_FB_OTHER; for
        // example, 0x74 gives "Error" and 0x01 gives "Other". Unlike the other parse methods,
        // these tags are fixed text, not resources.
        String desc = "Other";
        switch (type){
            case FeedBackHelper.TYPE_ITEM_FB_BUG:
                desc = "Bug";break;
            case FeedBackHelper.TYPE_ITEM_NEW_FUNC:
                desc = "Feature";break;
            case FeedBackHelper.TYPE_ITEM_DEV_SEARCH:
                desc = "Search";break;
            case FeedBackHelper.TYPE_ITEM_DEV_OFFLINE:
                desc = "Offline";break;
            case FeedBackHelper.TYPE_ITEM_DEV_PROBLEM:
                desc = "Error";break;
            case FeedBackHelper.TYPE_ITEM_FB_OTHER:
                desc = "Other";break;
        }
        return desc;
    }


}
