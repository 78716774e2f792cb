/*
 * Stand-in for the OPPO push SDK (not served by any public registry): a message for the app.
 */
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return "AppMessage{content=" + mContent + "}";
    }
}
