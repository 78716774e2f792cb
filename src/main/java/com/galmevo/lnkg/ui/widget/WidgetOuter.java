/*
 * Draws the home-screen widget from the WidgetShellBean held by WidgetHelper, six shortcut slots
 * per page plus refresh and paging buttons. Each button gets a PendingIntent that starts
 * WidgetInner with a command code in "commad": a rule id to run, -100 to query, 900 or 901 to
 * page. Drawing happens on the standard update callback and on the custom UPDATE broadcast. The
 * other custom broadcasts are passed on to WidgetInner as service starts. Enabling and disabling
 * the widget persist a flag and start or stop the service.
 */
package com.galmevo.lnkg.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.lnkg.ui.widget.data.WidgetShellBean;

public class WidgetOuter extends AppWidgetProvider {

    /**
     * Builds a fresh RemoteViews for one widget instance, so no view state carries over from the
     * last render.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.lnkg_main_layout);
        initViewByData(updateViews, context);

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Only reads the shared bean, apart from the page clamp, which writes back into it. An absent
     * bean, absent item array, or fewer than 6 items shows all six slots in their disabled form.
     * Otherwise the current page's six items are drawn.
     */
    private void initViewByData(RemoteViews updateViews, Context context) {
        WidgetShellBean shellInfo = WidgetHelper.getInstance().mShellInfo;
        // Fewer than 6 items cannot fill one page, so the whole grid falls back to the disabled
        // look; the refresh and paging intents below are still attached.
        if (shellInfo == null || shellInfo.mItemDatas == null || shellInfo.mItemDatas.length < 6) {
            //显示空页面
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_1, View.GONE);
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_1_disable, View.VISIBLE);

            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_2, View.GONE);
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_2_disable, View.VISIBLE);

            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_3, View.GONE);
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_3_disable, View.VISIBLE);

            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_4, View.GONE);
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_4_disable, View.VISIBLE);

            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_5, View.GONE);
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_5_disable, View.VISIBLE);

            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_6, View.GONE);
            updateViews.setViewVisibility(R.id.wdgt_shortcat_click_6_disable, View.VISIBLE);

        } else {

            // Forces mCurPage into 1..mTotalPage and stores the result in the shared bean, not
            // just in a local. For example, with 2 pages a value of 0 becomes 1 and a value of 5
            // becomes 2.
            if (shellInfo.mCurPage < 1) {
                shellInfo.mCurPage = 1;
            } else if (shellInfo.mCurPage > shellInfo.mTotalPage) {
                shellInfo.mCurPage = shellInfo.mTotalPage;
            }

            // Slot index is (page - 1) * 6 + slot; on page 2, slot 1 reads index 6 and slot 6
            // reads index 11. Both mItemDatas and WidgetContact.mSerialNum must therefore hold at
            // least mCurPage * 6 entries.
            int itemPos = (shellInfo.mCurPage-1)*6+0;
            // A slot is clickable only when its item exists and is flagged valid. It then shows
            // the rule name and serial label and starts WidgetInner with that rule's id.
            if (shellInfo.mItemDatas[itemPos] != null && shellInfo.mItemDatas[itemPos].isValid) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_1_disable, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_1, View.VISIBLE);

                updateViews.setTextViewText(R.id.wdgt_shortcat_name_a, shellInfo.mItemDatas[itemPos].mRuleName);
                updateViews.setTextViewText(R.id.wdgt_shortcat_enable_1_text, WidgetContact.mSerialNum[itemPos]);
                Intent pendIntent = new Intent(context, WidgetInner.class);
                pendIntent.putExtra("commad", shellInfo.mItemDatas[itemPos].mRuleId);
                // Request codes 1 to 6 keep the slots apart. Intents that differ only in extras
                // count as equal, so with one shared request code FLAG_UPDATE_CURRENT would
                // overwrite a single PendingIntent and every slot would send the last rule id.
                PendingIntent pendingIntent = PendingIntent.getService(context, 1, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_1, pendingIntent);
            } else {
                // A missing or invalid item shows the disabled view with only its serial label and
                // no click intent.
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_1, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_1_disable, View.VISIBLE);
                updateViews.setTextViewText(R.id.wdgt_shortcat_disable_1_text, WidgetContact.mSerialNum[itemPos]);
            }

            // Slots 2 to 6 repeat the slot 1 pattern with offsets 1 to 5, their own view ids and
            // request codes 2 to 6.
            itemPos = (shellInfo.mCurPage-1)*6+1;
            if (shellInfo.mItemDatas[itemPos] != null && shellInfo.mItemDatas[itemPos].isValid) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_2_disable, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_2, View.VISIBLE);

                updateViews.setTextViewText(R.id.wdgt_shortcat_name_b, shellInfo.mItemDatas[itemPos].mRuleName);
                updateViews.setTextViewText(R.id.wdgt_shortcat_enable_2_text, WidgetContact.mSerialNum[itemPos]);
                Intent pendIntent = new Intent(context, WidgetInner.class);
                pendIntent.putExtra("commad", shellInfo.mItemDatas[itemPos].mRuleId);
                PendingIntent pendingIntent = PendingIntent.getService(context, 2, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_2, pendingIntent);
            } else {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_2, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_2_disable, View.VISIBLE);
                updateViews.setTextViewText(R.id.wdgt_shortcat_disable_2_text, WidgetContact.mSerialNum[itemPos]);
            }

            itemPos = (shellInfo.mCurPage-1)*6+2;
            if (shellInfo.mItemDatas[itemPos] != null && shellInfo.mItemDatas[itemPos].isValid) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_3_disable, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_3, View.VISIBLE);

                updateViews.setTextViewText(R.id.wdgt_shortcat_name_c, shellInfo.mItemDatas[itemPos].mRuleName);
                updateViews.setTextViewText(R.id.wdgt_shortcat_enable_3_text, WidgetContact.mSerialNum[itemPos]);
                Intent pendIntent = new Intent(context, WidgetInner.class);
                pendIntent.putExtra("commad", shellInfo.mItemDatas[itemPos].mRuleId);
                PendingIntent pendingIntent = PendingIntent.getService(context, 3, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_3, pendingIntent);
            } else {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_3, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_3_disable, View.VISIBLE);
                updateViews.setTextViewText(R.id.wdgt_shortcat_disable_3_text, WidgetContact.mSerialNum[itemPos]);
            }

            itemPos = (shellInfo.mCurPage-1)*6+3;
            if (shellInfo.mItemDatas[itemPos] != null && shellInfo.mItemDatas[itemPos].isValid) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_4_disable, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_4, View.VISIBLE);

                updateViews.setTextViewText(R.id.wdgt_shortcat_name_d, shellInfo.mItemDatas[itemPos].mRuleName);
                updateViews.setTextViewText(R.id.wdgt_shortcat_enable_4_text, WidgetContact.mSerialNum[itemPos]);
                Intent pendIntent = new Intent(context, WidgetInner.class);
                pendIntent.putExtra("commad", shellInfo.mItemDatas[itemPos].mRuleId);
                PendingIntent pendingIntent = PendingIntent.getService(context, 4, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_4, pendingIntent);
            } else {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_4, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_4_disable, View.VISIBLE);
                updateViews.setTextViewText(R.id.wdgt_shortcat_disable_4_text, WidgetContact.mSerialNum[itemPos]);
            }

            itemPos = (shellInfo.mCurPage-1)*6+4;
            if (shellInfo.mItemDatas[itemPos] != null && shellInfo.mItemDatas[itemPos].isValid) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_5_disable, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_5, View.VISIBLE);

                updateViews.setTextViewText(R.id.wdgt_shortcat_name_e, shellInfo.mItemDatas[itemPos].mRuleName);
                updateViews.setTextViewText(R.id.wdgt_shortcat_enable_5_text, WidgetContact.mSerialNum[itemPos]);
                Intent pendIntent = new Intent(context, WidgetInner.class);
                pendIntent.putExtra("commad", shellInfo.mItemDatas[itemPos].mRuleId);
                PendingIntent pendingIntent = PendingIntent.getService(context, 5, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_5, pendingIntent);
            } else {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_5, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_5_disable, View.VISIBLE);
                updateViews.setTextViewText(R.id.wdgt_shortcat_disable_5_text, WidgetContact.mSerialNum[itemPos]);
            }

            itemPos = (shellInfo.mCurPage-1)*6+5;
            // The last slot; after it all six positions of the current page have been drawn.
            if (shellInfo.mItemDatas[itemPos] != null && shellInfo.mItemDatas[itemPos].isValid) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_6_disable, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_6, View.VISIBLE);

                updateViews.setTextViewText(R.id.wdgt_shortcat_name_f, shellInfo.mItemDatas[itemPos].mRuleName);
                updateViews.setTextViewText(R.id.wdgt_shortcat_enable_6_text, WidgetContact.mSerialNum[itemPos]);
                Intent pendIntent = new Intent(context, WidgetInner.class);
                pendIntent.putExtra("commad", shellInfo.mItemDatas[itemPos].mRuleId);
                PendingIntent pendingIntent = PendingIntent.getService(context, 6, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_6, pendingIntent);
            } else {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_6, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_click_6_disable, View.VISIBLE);
                updateViews.setTextViewText(R.id.wdgt_shortcat_disable_6_text, WidgetContact.mSerialNum[itemPos]);
            }

            // With 0 or 1 page the single-page bar replaces the arrows. Otherwise the left arrow
            // is live unless on page 1, and the right arrow is live unless on the last page.
            if (shellInfo.mTotalPage <= 1) {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_sigle_page, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_pages, View.GONE);
            } else {
                updateViews.setViewVisibility(R.id.wdgt_shortcat_sigle_page, View.GONE);
                updateViews.setViewVisibility(R.id.wdgt_shortcat_pages, View.VISIBLE);
                // Here mTotalPage is at least 2, so page 1 and the last page can't both match.
                // With 3 pages, page 3 enables only left, page 1 only right, and page 2 both.
                if (shellInfo.mCurPage == shellInfo.mTotalPage) {
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_left_enable, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_left_disable, View.GONE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_right_enable, View.GONE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_right_disable, View.VISIBLE);
                } else if (shellInfo.mCurPage == 1){
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_left_enable, View.GONE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_left_disable, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_right_enable, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_right_disable, View.GONE);
                } else {
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_left_enable, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_left_disable, View.GONE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_right_enable, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wdgt_shortcat_click_right_disable, View.GONE);
                }
            }
        }

        // The refresh button sends -100, which WidgetInner treats as a query, under request code
        // 7.
        Intent pendIntent = new Intent(context, WidgetInner.class);
        pendIntent.putExtra("commad", -100);
        PendingIntent pendingIntent = PendingIntent.getService(context, 7, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_refresh, pendingIntent);

        // Left arrow sends 901 (descPage) and right arrow sends 900 (addPage). Only the enabled
        // arrow views get intents, so a disabled arrow does nothing.
        Intent prevPageIntent = new Intent(context, WidgetInner.class);
        prevPageIntent.putExtra("commad", 901);
        PendingIntent prevPagePendingIntent = PendingIntent.getService(context, 8, prevPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_left_enable, prevPagePendingIntent);

        Intent nextPageIntent = new Intent(context, WidgetInner.class);
        nextPageIntent.putExtra("commad", 900);
        PendingIntent nextPagePendingIntent = PendingIntent.getService(context, 9, nextPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_click_right_enable, nextPagePendingIntent);

        // The same intent and request code as the refresh button resolve to the same
        // PendingIntent, so both refresh buttons behave identically.
        PendingIntent singleRefreshPendingIntent = PendingIntent.getService(context, 7, pendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.wdgt_shortcat_sigle_refresh, singleRefreshPendingIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each instance gets its own freshly built views, all from the same shared bean.
        for (int i=0; i<appWidgetIds.length; i++) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Redraws every placed instance of this provider at once from the current shared data.
        if ("android.fastrules.widgets.UPDATE".equals(action)) {
            //对应的命令是:更新界面
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // now get all ids:
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetOuter.class));

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.lnkg_main_layout);
            initViewByData(updateViews, context);

            // The array overload applies one RemoteViews to all given ids.
            appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
        }else if ("android.fastrules.widgets.need.UPDATE".equals(action)) {
            //对应的命令是:查询
            Intent serviceIntent = new Intent(context, WidgetInner.class);
            // Adding the package name to the explicit component leaves only this app's service as
            // the target.
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.putExtra("commad", -100);
            context.startService(serviceIntent);
        } else if("gwcd.com.ACTION_EXEC_NOTI_SCENE".equals(action)) {
            // The rule id moves from "scene_noti_rule_id" into "commad", and the flag makes
            // WidgetInner take its scene branch, which it does only for a nonzero rule id. Missing
            // extras become 0.
            int notiSceneRuleId = intent.getIntExtra("scene_noti_rule_id", 0);
            int sceneHomeId = intent.getIntExtra("scene_home_id", 0);
            int sceneUserId = intent.getIntExtra("scene_user_id", 0);

            Intent serviceIntent = new Intent(context, WidgetInner.class);
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.putExtra("exec_noti_scene", true);
            serviceIntent.putExtra("commad", notiSceneRuleId);
            serviceIntent.putExtra("scene_home_id", sceneHomeId);
            serviceIntent.putExtra("scene_user_id", sceneUserId);
            context.startService(serviceIntent);
        }
        // Called for every action, so the standard widget broadcasts still reach onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Runs when the first instance is placed; the flag is saved before the service is started.
        WidgetHelper.getInstance().saveWidgetEnable(true);
        WidgetHelper.getInstance().startService();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed; stopping WidgetInner triggers its onDestroy,
        // which unregisters its kit events.
        WidgetHelper.getInstance().saveWidgetEnable(false);
        Intent intent = new Intent(context, WidgetInner.class);
        context.stopService(intent);
    }

}
