/*
 * LocalNotificationManager is a process-wide singleton that posts local notifications grouped by
 * device sn. Each group keeps a fixed notification id and a counter, so repeated messages for one
 * sn replace a single notification that shows the running count. Registered decorators can change
 * a message before it is shown. On tap, the notification broadcasts ACTION_LOCAL_NOTIFY to the
 * receiver added by register(), which opens the target page and resets that group's count. On
 * Android O and later, a message whose device has a ring item is posted on a channel whose id is
 * the ring URI; without one, it uses the alarm channel.
 */
package com.galmevo.base.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ClibService;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LocalNotificationManager extends NotifyChannelManager {
    /**
     * Initial capacity of the decoration list.
     */
    private static final int DEF_DEC_SIZE = 3;
    /** Context.RECEIVER_NOT_EXPORTED (API 33) */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * API level from which registerReceiver is given the not-exported flag.
     */
    private static final int SDK_RECEIVER_EXPORT_FLAGS = 33;
    private static volatile LocalNotificationManager sInstance;
    /**
     * Last id handed out; it is shared by all groups, each of which takes one id when created.
     */
    private static int sNotificationId = 0;

    /**
     * Groups are only ever added; clearing one resets its count, so an sn keeps the same
     * notification id for the life of this instance.
     */
    private List<NotificationGroup> mNotifyList = new LinkedList<>();
    private NotificationBroadcastReceiver mReceiver = new NotificationBroadcastReceiver();
    /**
     * Uses mContext from the superclass, which the super constructor sets before field
     * initializers run.
     */
    private String mPackageName = mContext.getPackageName();
    private List<DecorateMessage> mDecorationList = new ArrayList<>(DEF_DEC_SIZE);

    public interface DecorateMessage {
        void onDecorate(NotificationMessage message);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static LocalNotificationManager getInstance() {
        if (sInstance == null) {
            synchronized (LocalNotificationManager.class) {
                if (sInstance == null) {
                    // Always built with the application context from ShareData, whatever context
                    // the caller has.
                    sInstance = new LocalNotificationManager(ShareData.sAppContext);
                }
            }
        }
        return sInstance;
    }

    private LocalNotificationManager(Context context) {
        super(context);

        createOrUpdateChannelId("gwcd.channel_id.alarm",
                mContext.getString(R.string.bsvw_comm_dev_alarm), IMPORTANCE_HIGH);
        createOrUpdateChannelId("gwcd.channel_id.scene",
                mContext.getString(R.string.bsvw_comm_scene), IMPORTANCE_DEFAULT);
        // Ring-URI channels are created on demand in compatBuilder; the current set of ring URIs
        // is passed here so channels outside that set can be dropped.
        clearInvalidChannelId(CommRingHelper.getInstance().getAllRingUri());
    }

    @Override
    @NonNull
    public Notification createEmptyNotify(@Nullable Bundle extras) {
        Notification notification;
        // Before O, a bare Notification is returned with no channel, icon or intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent intent = new Intent(mContext, ClibService.class);
            intent.setAction("gwcd.channel_id.default");
            if (extras != null) {
                intent.putExtras(extras);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one pending intent
            // and replaces its extras with the latest ones.
            PendingIntent pintent = PendingIntent.getForegroundService(mContext, 0, intent,
                                                                        PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder messageNotify;
            messageNotify = new Notification.Builder(mContext, "gwcd.channel_id.default");
            messageNotify.setAutoCancel(true).setContentIntent(pintent);
            messageNotify.setSmallIcon(R.drawable.bsvw_notification_com_ic);
            messageNotify.setContentTitle(ThemeManager.getString(R.string.bsvw_comm_notify_desc,
                                                                ThemeManager.getString(R.string.app_name)));
            notification = messageNotify.build();
        } else {
            notification = new Notification();
        }

        return notification;
    }

    @Override
    public void clickEmptyNotify(@NonNull Context context, @Nullable Bundle extras) {
        /* 尝试启动栈顶Activity */
        if (!ActivityManager.getInstance().startTopSelfPage(context)) {
            // Reached only when no page of this app is on the task stack; the start page then gets
            // the extras instead.
            Log.Activity.i("start top activity failed, prepare to start app.");
            /* 找不到栈顶Activity，直接启动app */
            UiShareData.sCmpgManager.gotoStartPage(context, extras);
        }
    }

    /**
     * Must be called before taps can be handled, because notification content intents are
     * broadcasts to this receiver.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(NotificationBroadcastReceiver.ACTION_LOCAL_NOTIFY);
        if (Build.VERSION.SDK_INT >= SDK_RECEIVER_EXPORT_FLAGS) {
            mContext.registerReceiver(mReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Also clears the singleton, so the next getInstance builds a fresh manager with no groups;
     * sNotificationId is static and keeps counting.
     */
    public void unregister() {
        if (mReceiver != null) {
            ShareData.sAppContext.unregisterReceiver(mReceiver);
            mReceiver = null;
            sInstance = null;
        }
    }

    @NonNull
    private NotificationGroup getGroupBySn(long sn) {
        for (NotificationGroup group : mNotifyList) {
            if (group.mSn == sn) {
                return group;
            }
        }

        // 从未上报过该sn对应的消息
        NotificationGroup group = new NotificationGroup(sn);
        mNotifyList.add(group);
        return group;
    }

    public void addMessageDecoration(DecorateMessage message) {
        // Null and already-registered decorators are ignored, so each one runs at most once per
        // message.
        if (message != null && !mDecorationList.contains(message)) {
            mDecorationList.add(message);
        }
    }

    public void removeMessageDecoration(DecorateMessage message) {
        mDecorationList.remove(message);
    }

    public void clearNotificationBySn(long sn) {
        NotificationGroup group = getGroupBySn(sn);
        group.clear();
    }

    private Uri getRingUri(long sn) {
        // sn 0 never looks up a ring and always yields null, which leads to the default
        // notification sound.
        if (sn != 0) {
            RingItem ring = CommRingHelper.getInstance().getRingItemBySn(sn);
            if (ring != null && ring.uri != null) {
                return Uri.parse(ring.uri);
            }
        }
        return null;
    }

    public void pushNotify(@NonNull NotificationMessage message) {
        // Decorators run before the message is copied into the bundle and read, so their changes
        // reach the notification and the tap handling.
        if (mDecorationList.size() > 0) {
            for (DecorateMessage concrete : mDecorationList) {
                concrete.onDecorate(message);
            }
        }

        /* Activity启动 */
        Bundle bundle = new Bundle();
        // The receiver reads the message back under this key when the notification is tapped.
        bundle.putSerializable(NotificationBroadcastReceiver.SF_DATA_LOCAL_MESSAGE, message);

        NotificationGroup group = getGroupBySn(message.mSn);
        // The count is raised before the view is built; the third message for one sn shows 3 and
        // replaces the earlier notification because the group id is reused.
        group.nextCount();

        RemoteViews remoteViews = buildCustomView(group.mCount, message.mIconRes, message.mTitle, message.mMsg);
        showCustomNotification(group.mNotifyId, remoteViews, bundle,
                                                    message.mTitle, message.mIconRes, message.mMsg, message.mSn);
    }

    @SuppressWarnings("deprecation")
    private void showCustomNotification(int notifyId, RemoteViews remote, Bundle bundle, String title, int iconRes, String msg, long sn) {
        Uri ringUri = getRingUri(sn);

        NotificationCompat.Builder messageNotify;
        messageNotify = compatBuilder(sn);
        messageNotify.setContent(remote);
        messageNotify.setSmallIcon(iconRes);
        messageNotify.setTicker(title);
        messageNotify.setContentTitle(title);
        messageNotify.setContentText(msg);

        Intent resultIntent = new Intent(NotificationBroadcastReceiver.ACTION_LOCAL_NOTIFY);
        resultIntent.putExtras(bundle);
        // The group's notification id is the request code, so groups get separate pending intents,
        // and FLAG_UPDATE_CURRENT makes a tap carry the newest message.
        PendingIntent pintent = PendingIntent.getBroadcast(mContext, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        messageNotify.setContentIntent(pintent);

        messageNotify.setDefaults(Notification.DEFAULT_VIBRATE);
        messageNotify.setAutoCancel(true);
        // With no ring, DEFAULT_ALL replaces DEFAULT_VIBRATE; with a ring, the custom sound is set
        // and vibrate stays the only default.
        if (ringUri == null) {
            messageNotify.setDefaults(Notification.DEFAULT_ALL);
        } else {
            messageNotify.setSound(ringUri, Notification.STREAM_DEFAULT);
        }
        mNotifyManager.notify(notifyId, messageNotify.build());

    }

    /**
     * Picks the builder's channel by ring: on O and later, a device without a ring URI uses the
     * alarm channel; otherwise the ring URI is the channel id.
     */
    private NotificationCompat.Builder compatBuilder(long sn) {
        NotificationCompat.Builder messageNotify;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            RingItem ring = CommRingHelper.getInstance().getRingItemBySn(sn);
            if (ring == null || SysUtils.Text.isEmpty(ring.uri)) {
                messageNotify = new NotificationCompat.Builder(mContext, "gwcd.channel_id.alarm");
                return messageNotify;
            }

            // A channel is built only when none exists for this URI; an existing one is reused
            // unchanged, including the user's vibrate setting it was created with.
            NotificationChannel channelNode = getNotifyChannel(ring.uri);
            if (channelNode == null) {
                channelNode = new NotificationChannel(ring.uri, ring.name, IMPORTANCE_HIGH);
                /* 设置通知铃声 */
                channelNode.setSound(Uri.parse(ring.uri), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                channelNode.enableLights(true);
                // 设置自定义振动(只有新建时设置，修改无效)
                channelNode.setVibrationPattern(new long[] { 20, 20, 50, 50 });
                channelNode.enableVibration(ShareData.sUserConfigHelper.getVibrateEnable());
                createOrUpdateChannelId(channelNode);
            }
            messageNotify = new NotificationCompat.Builder(mContext, ring.uri);
        } else {
            // Before O there are no channels, so the builder takes only the context.
            messageNotify = new NotificationCompat.Builder(mContext);
        }

        return messageNotify;
    }

    @SuppressWarnings("deprecation")
    private RemoteViews buildCustomView(int count, int iconRes, String title, String msg) {
        RemoteViews remote = new RemoteViews(mPackageName, R.layout.bsvw_notification_layout_item);

        // Time of posting, as hours and minutes in the default locale, shown in the custom layout.
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);

        // The badge is capped: a count of 42 shows "42", while 100 or more, such as 150, shows
        // "99".
        if (count < 100) {
            remote.setTextViewText(R.id.bsvw_text_list_defualt_num, String.valueOf(count));
        } else {
            remote.setTextViewText(R.id.bsvw_text_list_defualt_num, "99");
        }

        Bitmap bmp = null;
        // The app's launcher icon is preferred; the message's own icon is used only when no
        // launcher icon can be read or converted to a bitmap.
        Drawable launcherIcon = BsLogicUtils.Apk.getAppLauncherIcon();
        if (launcherIcon != null) {
            bmp = SysUtils.BitmapTrs.drawableToBitmap(launcherIcon);
        }
        if (bmp != null) {
            remote.setImageViewBitmap(R.id.bsvw_img_list_defualt, bmp);
        } else {
            remote.setImageViewResource(R.id.bsvw_img_list_defualt, iconRes);
        }
        remote.setTextViewText(R.id.bsvw_txt_list_defualt_desp1, title);
        remote.setTextViewText(R.id.bsvw_txt_list_defualt_desp2, msg);
        remote.setTextViewText(R.id.bsvw_txt_list_defualt_state, time);
        return remote;
    }

    /**
     * Ids start at 1. When the counter passes Integer.MAX_VALUE and turns negative, it is reset to
     * 0, and that 0 is returned.
     */
    private static int generateNotificationId() {
        sNotificationId += 1;
        if (sNotificationId < 0) {
            sNotificationId = 0;
        }
        return sNotificationId;
    }

    /**
     * Per-sn state: the fixed notification id and how many messages have come in since the last
     * clear.
     */
    private static class NotificationGroup {
        long mSn;
        int mCount;
        int mNotifyId;

        NotificationGroup(long sn) {
            mSn = sn;
            mNotifyId = generateNotificationId();
        }

        void nextCount() {
            mCount += 1;
        }

        void clear() {
            mCount = 0;
        }

        /**
         * Equality depends on sn alone, matching how getGroupBySn finds groups.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof NotificationGroup) && ((NotificationGroup) o).mSn == mSn;
        }
    }
}
