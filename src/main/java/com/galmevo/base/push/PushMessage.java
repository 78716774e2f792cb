/*
 * Holds the navigation target parsed from a push: a device handle plus an optional tab name, page
 * class name and child page class name. Builder writes straight into one PushMessage instance.
 * create hands that same instance back only when the handle is non-zero; otherwise it logs and
 * returns null.
 */
package com.galmevo.base.push;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.wukit.tools.Log;

import java.io.Serializable;

/**
 * <p>推送消息，该消息用于存放从推送中解析出来的所有跳转信息，参考 {@link Builder} 中的参数说明</p>
 */
public final class PushMessage implements Serializable {

    /** 必须参数，需要处理的设备句柄，为 0 时消息无效 */
    public int mHandle;
    /** 被选中的tab页面的名称 */
    public String mGotoTabItemName;
    /** 跳转的tab页面对应的类名 */
    public String mGotoPage;
    /** 跳转的tab页面的片段页面(子级)对应的类名 */
    public String mGotoChildPage;

    /**
     * Private so that messages are only produced through Builder.
     */
    private PushMessage() {}

    /** 该报警消息是否无效 */
    boolean isInvalid() {
        // Zero is the only value treated as invalid; any negative or positive handle passes.
        return mHandle == 0;
    }

    @Override
    public String toString() {
        return ", handle=" + mHandle
                + ", page=" + mGotoPage
                + ", pageChild=" + mGotoChildPage
                + ", pageTabName=" + mGotoTabItemName;
    }

    /** 报警消息的  Builder 辅助类，可以使用 Builder(PushMessage) 在原有的报警消息的基础上继续构建 */
    public static class Builder {
        private PushMessage mMessage;

        private Builder() {
            mMessage = new PushMessage();
        }

        public Builder(PushMessage message) {
            // The given message is written into directly rather than copied, so setters here
            // change the caller's object; null starts a fresh empty message.
            mMessage = message == null ? new PushMessage() : message;
        }

        /**
         * 必须参数构造函数
         * @param dev 需要处理的设备
         */
        public Builder(@NonNull BaseDev dev) {
            this();
            // The handle is read once here; later changes on the device are not reflected in the
            // message.
            mMessage.mHandle = dev.getHandle();
        }

        /** 设置需要处理的设备句柄，参考 {@link BaseDev#getHandle} */
        public Builder setHandle(int handle) {
            mMessage.mHandle = handle;
            return this;
        }

        public int getHandle() {
            return mMessage.mHandle;
        }

        /**
         * 设置跳转页面
         * @return 返回 Builder
         * @param page 跳转页面
         * */
        public Builder setGotoPage(Class page) {
            // Only the class name is stored, and a null class clears a page set earlier.
            mMessage.mGotoPage = page != null ? page.getName() : null;
            return this;
        }

        /**
         * 设置跳转页面中的子页面
         * @return 返回 Builder
         * @param pageChild 子页面
         */
        public Builder setGotoTabChildPage(Class pageChild) {
            mMessage.mGotoChildPage = pageChild != null ? pageChild.getName() : null;
            return this;
        }

        /** 设置跳转到主页之后，需要显示的tab页面的名称，tab页面名称参考 Tab 模块相关逻辑 */
        public Builder setGotoTabItemName(String pageTabName) {
            mMessage.mGotoTabItemName = pageTabName;
            return this;
        }

        /**
         * 生成报警消息对象
         * @return 返回报警消息对象，消息无效时返回 null
         */
        public PushMessage create() {
            // Example: a builder made with Builder(null) and no setHandle call keeps handle 0, so
            // create logs and returns null.
            if (mMessage.isInvalid()) {
                Log.Clib.e("invalid alarm message:" + mMessage.toString());
                return null;
            }
            // The builder keeps its reference, so setter calls made after create still modify the
            // returned message.
            return mMessage;
        }
    }
}
