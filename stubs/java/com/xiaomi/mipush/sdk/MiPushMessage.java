/*
 * Stand-in for the Xiaomi push SDK (not served by any public registry): a pushed message.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only topic, alias and extra; Xiaomi's class also carries content, message id, title and
 * description.
 */
public class MiPushMessage implements Serializable {
    private String mTopic;
    private String mAlias;
    private HashMap<String, String> mExtra = new HashMap<>();

    public String getTopic() {
        return mTopic;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "topic={" + mTopic + "}, alias={" + mAlias + "}, extra={" + mExtra + "}";
    }
}
