/*
 * Stores custom names for remotes and their keys per device as one JSON object, saved in a
 * shared-preferences file under the device serial plus "_Name". Every read and write loads that
 * object through getCurJson, which wipes it when the stored reset count differs from the one
 * passed to the constructor; writes go back through SetCurJson, which stamps the current count.
 */
package com.galmevo.smartbox.ui.data;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SboxLocalNameHepler extends AbsConfigHelper {
    private static final String FILE_NAME = "sbox_local_name";
    private static final String REMOTEID = "remote_id";
    private static final String KEYID = "key_id";
    private static final String RESETCOUNT = "resetcount";
    private String mCurSn;
    private int mCurCount;

    public SboxLocalNameHepler(String sn,int count){
        super(FILE_NAME);
        mCurSn = sn;
        mCurCount = count;
    }

    public String getRemoteName(int index, int remoteId) {
        JSONObject json = getCurJson();
        // Keys join the prefix and numbers with no separator, so index 1 and remote 23 give
        // "remote_id123".
        String where = REMOTEID + index + remoteId;
        try {
            if (json != null && json.has(where)) {
                return json.getString(where);
            }
        } catch (JSONException e) {
        }
        // Null means no name is stored or the value could not be read.
        return null;
    }

    public String getKeyName(int index, int remoteId, int kid) {
        JSONObject json = getCurJson();
        String where = KEYID + index + remoteId + kid;
        try {
            if (json != null && json.has(where)) {
                return json.getString(where);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    public boolean setRemoteName(int index, int remoteId, String name) {
        JSONObject json = getCurJson();
        String where = REMOTEID + index + remoteId;
        try {
            // Returns true once the object is saved and false if the JSON update throws.
            if (json != null && json.has(where)) json.remove(where);
            json.put(where, name);
            SetCurJson(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean setKeyName(int index, int remoteId, int kid, String name) {
        JSONObject json = getCurJson();
        String where = KEYID + index + remoteId + kid;
        try {
            if (json != null && json.has(where)) json.remove(where);
            json.put(where, name);
            SetCurJson(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }


    private JSONObject getCurJson() {
        JSONObject json = new JSONObject();
        // With no preferences helper an empty object is returned and nothing is read.
        if (mSharedPrfHelper == null) return json;
        String deSs = mSharedPrfHelper.take(mCurSn + "_Name", "");
        try {
            json = new JSONObject(deSs);
            // 重置次数变化时清空已保存的名称
            if (json.has(RESETCOUNT) && mCurCount != json.getInt(RESETCOUNT)) {
                json = new JSONObject();
                json.put(RESETCOUNT, mCurCount);
                mSharedPrfHelper.save(mCurSn + "_Name", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void SetCurJson(JSONObject in) {
        try {
            // The count is added only if absent, so an object already holding one keeps it.
            if (!in.has(RESETCOUNT)) in.put(RESETCOUNT, mCurCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSharedPrfHelper.save(mCurSn + "_Name", in.toString());

    }
}
