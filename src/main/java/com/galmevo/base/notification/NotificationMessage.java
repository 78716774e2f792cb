/*
 * NotificationMessage is the serializable value that carries one local notification, from building
 * it to the tap broadcast. Instances come only from its Builder. The Builder pre-fills the default
 * icon and a formatted alarm title but no message text. create() returns null unless an icon, a
 * title and a message text are all present.
 */
package com.galmevo.base.notification;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public final class NotificationMessage implements Serializable {

    public long mSn;
    public int mHandle;
    public String mTitle;
    @DrawableRes
    public int mIconRes;
    public String mMsg;
    public String mGotoPage;
    public String mGotoChildPage;
    public String mGotoTabItemName;

    private NotificationMessage() {}

    /**
     * Invalid when the icon is 0 or the title or message text is empty, so setMsg must be called,
     * because no text is filled in by default.
     */
    boolean isInvalid() {
        return mIconRes == 0 ||
                SysUtils.Text.isEmpty(mTitle) ||
                SysUtils.Text.isEmpty(mMsg);
    }

    @Override
    public String toString() {
        return "sn=" + mSn + ", handle=" + mHandle + ", title=" + mTitle + ", iconRes=" + mIconRes + ", msg=" +
                mMsg + ", page=" + mGotoPage + ", pageChild=" + mGotoChildPage + ", pageTabName=" + mGotoTabItemName;
    }

    public static class Builder {
        private NotificationMessage mMessage;

        /**
         * Used only by the device constructor, which adds sn and handle after the defaults.
         */
        private Builder() {
            mMessage = new NotificationMessage();
            mMessage.mIconRes = R.drawable.bsvw_notification_com_ic;
            mMessage.mTitle = String.format(ThemeManager.getString(R.string.bsvw_notification_alarm_format_title), ThemeManager.getString(R.string.bsvw_notification_alarm_title));
        }

        /**
         * Edits the given message in place, so setters change the caller's object; null instead
         * starts a message with the default icon and title.
         */
        public Builder(NotificationMessage message) {
            if (message == null) {
                message = new NotificationMessage();
                message.mIconRes = R.drawable.bsvw_notification_com_ic;
                message.mTitle = String.format(ThemeManager.getString(R.string.bsvw_notification_alarm_format_title), ThemeManager.getString(R.string.bsvw_notification_alarm_title));
            }
            mMessage = message;
        }

        /**
         * Takes the sn and handle from the device; the sn later selects the notification group and
         * the ring.
         */
        public Builder(@NonNull BaseDev dev) {
            this();
            mMessage.mSn = dev.getSn();
            mMessage.mHandle = dev.getHandle();
        }

        public Builder setSn(long sn) {
            mMessage.mSn = sn;
            return this;
        }

        public Builder setHandle(int handle) {
            mMessage.mHandle = handle;
            return this;
        }

        /**
         * Getters let callers inspect the message while building it.
         */
        public int getHandle() {
            return mMessage.mHandle;
        }

        public Builder setTitle(String title) {
            mMessage.mTitle = title;
            return this;
        }

        public Builder setIcon(@DrawableRes int resIcon) {
            mMessage.mIconRes = resIcon;
            return this;
        }

        public Builder setMsg(String msg) {
            mMessage.mMsg = msg;
            return this;
        }

        public String getMsg() {
            return mMessage.mMsg;
        }

        public Builder setGotoPage(Class cls) {
            // Stores the full class name that the receiver passes on when starting the page; null
            // removes the target, so a tap opens nothing.
            mMessage.mGotoPage = cls != null ? cls.getName() : null;
            return this;
        }

        public Builder setGotoTabChildPage(Class cls) {
            mMessage.mGotoChildPage = cls != null ? cls.getName() : null;
            return this;
        }

        public Builder setGotoTabItemName(String itemName) {
            mMessage.mGotoTabItemName = itemName;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after create still change the
         * returned message.
         */
        public NotificationMessage create() {
            if (mMessage.isInvalid()) {
                Log.Clib.e("invalid alarm message:" + mMessage.toString());
                return null;
            }
            return mMessage;
        }
    }
}
