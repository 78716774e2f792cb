/*
 * Stand-in for the vivo push SDK (not served by any public registry): a notification and its
 * custom parameters.
 */
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage implements Serializable {
    private HashMap<String, String> mParams = new HashMap<>();

    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{params=" + mParams + "}";
    }
}
