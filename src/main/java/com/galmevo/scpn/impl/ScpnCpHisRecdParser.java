/*
 * Turns scene-panel history records of three types (execute, edit, rename) into list rows, plain
 * descriptions and background colours. setHandle must run first, because it resolves the device
 * passed along when list rows build key names. The plain description uses default key names only
 * and does not need the device. checkHisItem rejects records of any other type, and list rows for
 * those types are built by the parent.
 */
package com.galmevo.scpn.impl;

import android.text.SpannableString;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

public class ScpnCpHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Record type codes compared against item.mType; only these three get custom handling here.
     */
    private static final int TYPE_EXE = 0;
    private static final int TYPE_EDIT = 4;
    private static final int TYPE_RENAME = 5;

    /**
     * Set by setHandle. The cast throws a ClassCastException if the handle resolves to a device of
     * another class.
     */
    private ScpnCpSlave mSlave;

    @Override
    public void setHandle(int handle) {
        super.setHandle(handle);
        mSlave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // Chinese text joins the prefix and key name with no space; other languages insert one
        // space.
        final boolean isChinsese = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
        final String spaceStr = isChinsese ? "" : " ";
        StringBuilder builder = new StringBuilder();
        HisRecordLvItemData lvItemData = null;
        // Each known type builds a row with its own title, description prefix and colour.
        // item.mValue is truncated to a byte and used as the key index, so a value of 260 becomes
        // 4.
        switch (item.mType) {
            case TYPE_EXE:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                lvItemData.itemTypeDesc = ThemeManager.getString(R.string.scpn_cp_his_exe_title);

                builder.append(ThemeManager.getString(R.string.scpn_cp_his_exe_desc));
                builder.append(spaceStr).append(ScpnCpSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                lvItemData.itemDesc = new SpannableString(builder.toString());
                lvItemData.itemTypeColor = ThemeManager.getColor(R.color.scpn_cp_his_exe_color);
                break;
            case TYPE_EDIT:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                lvItemData.itemTypeDesc = ThemeManager.getString(R.string.scpn_cp_his_edit_title);

                builder.append(ThemeManager.getString(R.string.scpn_cp_his_edit_desc));
                builder.append(spaceStr).append(ScpnCpSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                lvItemData.itemDesc = new SpannableString(builder.toString());
                lvItemData.itemTypeColor = ThemeManager.getColor(R.color.scpn_cp_his_edit_color);
                break;
            case TYPE_RENAME:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                lvItemData.itemTypeDesc = ThemeManager.getString(R.string.scpn_cp_his_rename_title);

                builder.append(ThemeManager.getString(R.string.scpn_cp_his_rename_desc));
                builder.append(spaceStr).append(ScpnCpSlave.getRealOrDefaultKeyName(mSlave, (byte) item.mValue));
                lvItemData.itemDesc = new SpannableString(builder.toString());
                lvItemData.itemTypeColor = ThemeManager.getColor(R.color.scpn_cp_his_rename_color);
                break;
            default:
                // Unknown types fall back to the parent's row building, unchanged.
                lvItemData = super.parseHisItemLv(item);
                break;
        }
        return lvItemData;
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Unlike the list row, this text uses ScpnCpSlave.getDefaultKeyName and never touches
        // mSlave. An unknown type yields an empty string.
        final boolean isChinsese = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
        final String spaceStr = isChinsese ? "" : " ";
        StringBuilder builder = new StringBuilder();
        switch (item.mType) {
            case TYPE_EXE:
                builder.append(ThemeManager.getString(R.string.scpn_cp_his_exe_desc));
                builder.append(spaceStr).append(ScpnCpSlave.getDefaultKeyName((byte) item.mValue));
                break;
            case TYPE_EDIT:
                builder.append(ThemeManager.getString(R.string.scpn_cp_his_edit_desc));
                builder.append(spaceStr).append(ScpnCpSlave.getDefaultKeyName((byte) item.mValue));
                break;
            case TYPE_RENAME:
                builder.append(ThemeManager.getString(R.string.scpn_cp_his_rename_desc));
                builder.append(spaceStr).append(ScpnCpSlave.getDefaultKeyName((byte) item.mValue));
                break;
        }
        return builder.toString();
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        // Starts with the execute colour, so an unknown type still gets a colour.
        int color = ThemeManager.getColor(R.color.scpn_cp_his_exe_color);
        switch (item.mType) {
            case TYPE_EXE:
                color = ThemeManager.getColor(R.color.scpn_cp_his_exe_color);
                break;
            case TYPE_EDIT:
                color = ThemeManager.getColor(R.color.scpn_cp_his_edit_color);
                break;
            case TYPE_RENAME:
                color = ThemeManager.getColor(R.color.scpn_cp_his_rename_color);
                break;
        }
        return color;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem historyItem) {
        // Only the three handled types go on to the parent's check. Any other type returns null
        // before the parent sees it.
        switch (historyItem.mType) {
            case TYPE_EXE:
            case TYPE_EDIT:
            case TYPE_RENAME:
                break;
            default:
                return null;
        }
        return super.checkHisItem(historyItem);
    }
}
