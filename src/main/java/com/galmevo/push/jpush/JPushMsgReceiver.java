/*
 * An empty JPushMessageReceiver subclass, so all behaviour comes from the JPush SDK.
 */
package com.galmevo.push.jpush;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushMsgReceiver extends JPushMessageReceiver {
}
