/*
 * Manages Android notification channels on API 26 and above and builds placeholder notifications
 * for them. The constructor keeps the application context and the NotificationManager, then
 * creates the default channel at IMPORTANCE_NONE. Each channel operation checks SDK_INT and does
 * nothing, or returns null, false or 0, below Android O. Subclasses supply createEmptyNotify and
 * clickEmptyNotify. buildDefaultChannelManager lazily creates one LocalDefaultChannelManager on
 * ShareData.sAppContext. Its empty notification starts ClibService as a foreground service when
 * tapped, using the default channel id as the intent action.
 */
package com.galmevo.wukit.protocol.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ClibService;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <h5>通知栏管理类(Android O以上使用)</h5>
 */
public abstract class NotifyChannelManager {
    /**
     * Channel ids; clearInvalidChannelId always keeps these three, whatever list it is given.
     */
    public static final String NOTIFY_CID_DEFAULT = "gwcd.channel_id.default";
    public static final String NOTIFY_CID_DEV_ALARM = "gwcd.channel_id.alarm";
    public static final String NOTIFY_CID_LNKG_SCENE = "gwcd.channel_id.scene";

    /**
     * Importance levels set by the static block below: from NotificationManager constants on N and
     * above, otherwise from fixed integers.
     */
    public static int IMPORTANCE_NONE;
    public static int IMPORTANCE_LOW;
    public static int IMPORTANCE_DEFAULT;
    public static int IMPORTANCE_HIGH;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IMPORTANCE_NONE = NotificationManager.IMPORTANCE_NONE;
            IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
            IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_LOW;
            IMPORTANCE_HIGH = NotificationManager.IMPORTANCE_HIGH;
        } else {
            IMPORTANCE_NONE = 0;
            IMPORTANCE_LOW = 2;
            IMPORTANCE_DEFAULT = 3;
            IMPORTANCE_HIGH = 4;
        }
    }

    /**
     * Cached instance returned by buildDefaultChannelManager after its first call.
     */
    private static NotifyChannelManager sDefChannelManager = null;
    protected Context mContext;
    protected NotificationManager mNotifyManager;

    public NotifyChannelManager(Context context) {
        // The application context is stored instead of the passed one, so this long-lived manager
        // is not tied to the caller's lifecycle.
        mContext = context.getApplicationContext();
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建默认通道
        createOrUpdateChannelId(NOTIFY_CID_DEFAULT, BsLogicUtils.Apk.getAppLabelName(),
                IMPORTANCE_NONE);
    }

    /**
     * <p>创建或更新一个通知渠道</p>
     * <p>Create or update a notification channel.</p>
     *
     * @param channelId    渠道id/channel id
     * @param channelName  渠道名称/channel name
     * @param importance   渠道的重要程度/How important this channel is
     */
    protected void createOrUpdateChannelId(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, importance);
            // Only the default channel is silenced: sound and vibration are cleared before
            // registration, while other channels keep the system defaults.
            if (SysUtils.Text.equals(channelId, NOTIFY_CID_DEFAULT)) {
                notificationChannel.setSound(null, null);
                notificationChannel.setVibrationPattern(null);
            }
            createOrUpdateChannelId(notificationChannel);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected void createOrUpdateChannelId(@NonNull NotificationChannel notificationChannel) {
        // Creating a channel whose id already exists updates that channel rather than adding a
        // second one, so one method serves both create and update.
        mNotifyManager.createNotificationChannel(notificationChannel);
    }

    @Nullable
    public NotificationChannel getNotifyChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mNotifyManager.getNotificationChannel(channelId);
        }
        return null;
    }

    /**
     * Returns true whenever the delete call is made on O and above, whether or not the id existed;
     * returns false below O.
     */
    public boolean delNotifyChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.deleteNotificationChannel(channelId);
            return true;
        }
        return false;
    }

    /**
     * Deletes every channel of this app whose id is not in validChannelIds. The three built-in ids
     * are added to the caller's list first, so the list must be modifiable and is changed for the
     * caller. Duplicate ids do no harm because the list is only searched with contains.
     */
    protected void clearInvalidChannelId(@NonNull List<String> validChannelIds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 内置渠道始终保留
            validChannelIds.add(NOTIFY_CID_DEFAULT);
            validChannelIds.add(NOTIFY_CID_DEV_ALARM);
            validChannelIds.add(NOTIFY_CID_LNKG_SCENE);

            List<NotificationChannel> allChannels = mNotifyManager.getNotificationChannels();
            // A null or empty channel list leaves nothing to delete, so the loop is skipped.
            if (!SysUtils.Arrays.isEmpty(allChannels)) {
                for (NotificationChannel channel : allChannels) {
                    if (channel != null) {
                        if (!validChannelIds.contains(channel.getId())) {
                            // 移除无效渠道
                            mNotifyManager.deleteNotificationChannel(channel.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取指定渠道的活动通知栏数量.
     *
     * @param channelId 指定渠道.
     * @return 被监测到的通知栏数量.
     */
    public int getNotifyNumbers(String channelId) {
        // Returns 0 when the channel does not exist, and always below O because getNotifyChannel
        // then returns null. Otherwise it counts this app's active notifications whose channel id
        // matches. For example, three active notifications with two on this channel give 2.
        NotificationChannel notificationChannel = getNotifyChannel(channelId);
        if (notificationChannel == null) {
            return 0;
        }

        int number = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatusBarNotification[] activeNotifications = mNotifyManager.getActiveNotifications();
            for (StatusBarNotification activeNotification : activeNotifications) {
                Notification notification = activeNotification.getNotification();
                if (notification != null && SysUtils.Text.equals(notification.getChannelId(), channelId)) {
                    number++;
                }
            }
        }
        return number;
    }

    /**
     * 创建一个空的通知.
     *
     * @return 创建结果.
     */
    public final Notification createEmptyNotify() {
        // Convenience form that passes no extras to the subclass implementation.
        return createEmptyNotify(null);
    }

    /**
     * 创建一个空的通知.
     *
     * @param extras 附带的扩展数据.
     * @return 创建结果.
     */
    @NonNull
    public abstract Notification createEmptyNotify(@Nullable Bundle extras);

    /**
     * 空通知栏消息的点击处理
     *
     * @param context 当前的上下文.
     * @param extras  附带的扩展数据.
     */
    public abstract void clickEmptyNotify(@NonNull Context context, @Nullable Bundle extras);

    /**
     * 获取默认的通知渠道管理器.
     */
    public static NotifyChannelManager buildDefaultChannelManager() {
        // Created on the first call; each later call returns the same instance.
        if (sDefChannelManager == null) {
            sDefChannelManager = new LocalDefaultChannelManager();
        }
        return sDefChannelManager;
    }

    private final static class LocalDefaultChannelManager extends NotifyChannelManager {
        LocalDefaultChannelManager() {
            super(ShareData.sAppContext);
        }

        @Override
        @NonNull
        public Notification createEmptyNotify(Bundle extras) {
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Tapping the notification starts ClibService with action NOTIFY_CID_DEFAULT and
                // the given extras. FLAG_UPDATE_CURRENT with request code 0 means a matching
                // existing PendingIntent gets the newest extras.
                Intent startIntent = new Intent(mContext, ClibService.class);
                startIntent.setAction(NOTIFY_CID_DEFAULT);
                if (extras != null) {
                    startIntent.putExtras(extras);
                }
                PendingIntent pd = PendingIntent.getForegroundService(mContext, 0,
                        startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Posted on the silent default channel. Auto-cancel removes it when tapped, and a
                // small icon is set because Android requires one for a valid notification.
                Notification.Builder nb = new Notification.Builder(mContext, NOTIFY_CID_DEFAULT);
                nb.setAutoCancel(true).setContentIntent(pd);
                nb.setSmallIcon(android.R.drawable.ic_dialog_info);
                notification = nb.build();
            } else {
                // Below O a bare Notification with no content, icon or click intent is returned.
                notification = new Notification();
            }
            return notification;
        }

        /**
         * The default manager ignores clicks on its empty notification.
         */
        @Override
        public void clickEmptyNotify(@NonNull Context context, @Nullable Bundle extras) {
            // 什么也不做
        }
    }
}
