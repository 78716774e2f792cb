/*
 * Gathers the signed-in user's name and, for each of that user's communities, the serial number
 * and display name of every device in it. It builds one JSON document from this data and writes it
 * to a file in outer storage whose name starts with the user name. The caller gets back the file's
 * absolute path, or an empty string when there is no API factory or the save fails. The single
 * instance comes from getUtils and holds no state, so collectionInfo can be called repeatedly and
 * overwrites nothing but the stored file.
 */
package com.galmevo.community.ui.menu.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * <P/>
 * 采集社区
 */
public class CmtyInfoUtils {

    private static final String FILE_NAME = "_dev_info.txt";
    private static final String USER_NAME = "account";
    private static final String CMNTY_NAME = "cmntyList";
    private static final String DEV_SN = "sn";
    private static final String DEV_NICK = "nick";

    private static CmtyInfoUtils instance = null;

    private CmtyInfoUtils() {}

    /**
     * Creates the instance lazily; the second null check inside the lock stops two racing first
     * callers from each building one.
     */
    public static CmtyInfoUtils getUtils() {
        if (instance == null) {
            synchronized (CmtyInfoUtils.class) {
                if (instance == null) {
                    instance = new CmtyInfoUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Result shape: {"account": user, "cmntyList": [{communityName: [{"sn": ..., "nick": ...}]}]};
     * the path returned is the one from saveFile.
     */
    public String collectionInfo() {
        // 用户名
        JSONObject userObj = new JSONObject(true);
        CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
        if (null == factory) {
            // The empty string here matches the failure value of saveFile, so callers test a
            // single case.
            return  "";
        }
        String user = factory.getLnkgInterface().getUserName();
        userObj.put(USER_NAME, user);
        List<CmntyUiInfo> cmntyUiList = factory.getLnkgInterface().getCmntyList();
        // 社区
        JSONArray cmntyArray = new JSONArray();
        for (CmntyUiInfo cmntyUi : cmntyUiList) {
            // Each community gets its own one-key map, so two communities with the same name stay
            // as separate array entries instead of merging.
            HashMap<String, JSONArray> cmntyMap = new HashMap<>();
            JSONArray devArray = new JSONArray();
            List<BaseDev> devsByCommntyHandle = factory.getDevsByCmntyHandle(cmntyUi.getHandle());
            for (BaseDev dev : devsByCommntyHandle) {
                JSONObject devObj = new JSONObject();
                devObj.put(DEV_SN, dev.getSn());
                // The nick is the name shown in the UI for the device, not a raw field of the
                // device.
                devObj.put(DEV_NICK, UiUtils.Dev.getDevShowName(dev));
                devArray.add(devObj);
            }
            cmntyMap.put(cmntyUi.getName(), devArray);
            cmntyArray.add(cmntyMap);
        }
        userObj.put(CMNTY_NAME, cmntyArray);
        return saveFile(user, userObj.toJSONString());
    }

    /**
     * 文件保存
     * @return 文件路径
     * @param fileName 文件名
     * @param content 内容
     */
    private String saveFile(String fileName, String content) {
        StringBuilder builder = new StringBuilder();
        // The file name is the user name plus the suffix, e.g. user "u1" gives "u1_dev_info.txt",
        // so each account has its own file.
        builder.append(fileName).append(FILE_NAME);
        IFileStore fileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        // The content is encoded with the platform default charset, and the path is built only
        // after a successful save.
        if (fileStore.saveBytes(builder.toString(), content.getBytes())) {
            File file = new File(fileStore.getCurrentFile(), builder.toString());
            return file.getAbsolutePath();
        }
        return "";
    }
}
