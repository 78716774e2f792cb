/*
 * Lists lock keys as a checkable list and binds or releases them for one admin key, in one of
 * three modes read from KEY_EDIT_TYPE. initField reads the mode and the admin id from the extras,
 * initDatas looks up the McbBldLockSlave for mHandle, and refreshPageUi rebuilds tempList from
 * getLockUsers on every refresh. Tapping an editable row flips its chose flag. The OK button,
 * added in every mode but show, walks tempList and calls bindLockKey for each chosen item, then
 * closes the page. tempList is shared between the refresh and the OK handler, so OK acts on the
 * rows built by the last refresh.
 */
package com.galmevo.bldlock.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bldlock.R;
import com.galmevo.bldlock.data.ClibBldLockKey;
import com.galmevo.bldlock.dev.McbBldLockSlave;
import com.galmevo.bldlock.ui.data.KeyItemData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class McbBldLockBindKeyFragment extends BaseListFragment {

    // 添加门锁用户
    public static final int TYPE_KEY_ADD   = 1;
    // 删除门锁用户
    public static final int TYPE_KEY_DEL   = 2;
    // 只查看门锁子用户,不编辑
    public static final int TYPE_KEY_SHOW  = 3;
    // 操作门锁密钥的类型
    public static final String KEY_EDIT_TYPE = "bldlock.k.type";

    private McbBldLockSlave mcbBldLockSlave;
    private int mType;
    /**
     * Rows shown in the list, rebuilt by refreshPageUi and read by the OK handler.
     */
    private List<BaseHolderData> tempList = new ArrayList<>();
    /**
     * Key id of the admin whose keys are edited or shown; also the parent id that child keys are
     * matched against.
     */
    private int mUserId;

    /**
     * Attached only to editable rows. It flips the chose flag and calls notifyDataChanged so the
     * row redraws with its new check state.
     */
    private IItemClickListener iItemClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if(data instanceof KeyItemData){
                ((KeyItemData)data).chose = !((KeyItemData)data).chose;
                data.notifyDataChanged();
            }
        }
    };

    @Override
    protected void initField() {
        mUserId = mExtra.getInt("bldlock.k.user_id");
        // A missing type falls back to add mode. Any value other than 1 or 2 gets the bind-key
        // title, so show mode (3) uses it.
        mType = mExtra.getInt(KEY_EDIT_TYPE, TYPE_KEY_ADD);
        if(mType == TYPE_KEY_ADD){
            setTitle(R.string.bldl_add_key);
        }else if (mType == TYPE_KEY_DEL){
            setTitle(R.string.bldl_del_key);
        }else{
            setTitle(R.string.bldl_bind_key);
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle does not resolve to a McbBldLockSlave.
        if(!(dev instanceof McbBldLockSlave)){
            return false;
        }
        mcbBldLockSlave = (McbBldLockSlave) dev;
        if(mcbBldLockSlave == null){
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // 初始化列表相关参数
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(decoration);
        setEmptyListText(getString(R.string.bldl_key_empty));

        // 初始化控件条数据
        mCtrlBarHelper.clearRightAdded();
        // Show mode is read-only, so it gets no confirm button.
        if(mType != TYPE_KEY_SHOW){
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (BaseHolderData data : tempList) {
                        if(data instanceof KeyItemData){
                            KeyItemData keyItemData = (KeyItemData) data;
                            if(keyItemData.chose){
                                // In add mode a chosen key is bound to mUserId, and in delete mode
                                // it is bound with 0. For example, with mUserId 5, choosing key 7
                                // calls bindLockKey(7, 5) when adding and bindLockKey(7, 0) when
                                // deleting.
                                if(mType == TYPE_KEY_ADD){
                                    mcbBldLockSlave.bindLockKey(keyItemData.keyId, mUserId);
                                }else{
                                    mcbBldLockSlave.bindLockKey(keyItemData.keyId, 0);
                                }
                            }
                        }
                    }
                    // Closes the page whether or not any row was chosen.
                    finish();
                }
            });
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Cleared first so repeated refreshes do not stack duplicate rows.
        tempList.clear();
        ClibBldLockKey[] keyInfos = mcbBldLockSlave.getLockUsers();
        if(mType == TYPE_KEY_ADD){
            if (keyInfos != null && keyInfos.length > 0){
                for (ClibBldLockKey keyInfo : keyInfos) {
                    // 该管理员为根节点用户,并且不是当前用户
                    if(keyInfo.checkCreateIdValid() && keyInfo.mParentId == 0 && keyInfo.mKeyId != mUserId){
                        // Only keys for which getLockKeyById returns an empty list are offered.
                        // They start unchecked.
                        if(mcbBldLockSlave.getLockKeyById(keyInfo.mKeyId).size() == 0){
                            KeyItemData keyItemData = new KeyItemData();
                            keyItemData.title = keyInfo.getIdName(mcbBldLockSlave.getSn());
                            keyItemData.desc = ClibBldLockKey.getDefaultName(keyInfo.getKeyType(), keyInfo.getKeyId());
                            keyItemData.keyId = keyInfo.mKeyId;
                            keyItemData.chose = false;
                            keyItemData.mItemClickListener = iItemClickListener;
                            tempList.add(keyItemData);
                        }
                    }
                }
            }
        }else{
            if (keyInfos != null && keyInfos.length > 0){
                for (ClibBldLockKey keyInfo : keyInfos) {
                    // 当前管理员
                    if(keyInfo.mKeyId == mUserId){
                        if(mType == TYPE_KEY_SHOW){
                            KeyItemData keyItemData = new KeyItemData();
                            keyItemData.desc = ClibBldLockKey.getDefaultName(keyInfo.getKeyType(), keyInfo.getKeyId());
                            keyItemData.keyId = keyInfo.mKeyId;
                            keyItemData.isCheckShow = false;
                            tempList.add(keyItemData);
                        }
                    }
                    // 添加该管理员的用户
                    if(keyInfo.mParentId == mUserId){
                        KeyItemData child = new KeyItemData();
                        child.title = keyInfo.getIdName(mcbBldLockSlave.getSn());
                        child.desc = ClibBldLockKey.getDefaultName(keyInfo.getKeyType(), keyInfo.getKeyId());
                        child.keyId = keyInfo.mKeyId;
                        if(mType == TYPE_KEY_SHOW){
                            child.isCheckShow = false;
                        }else{
                            child.chose = true;
                            child.mItemClickListener = iItemClickListener;
                        }
                        tempList.add(child);
                    }
                }
            }
        }
        // An empty list shows the bldl_key_empty text set in initView.
        updateListDatas(tempList);
    }
}
