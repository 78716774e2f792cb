/*
 * Lets the user name a remote sub-channel and enter a value of up to three digits, then writes the
 * updated channel list for one bound remote to the device. showThisPage packs the arguments and
 * initField unpacks them. initDatas then resolves the device and its info from the handle.
 * initView wires three single-digit fields that pass focus forward as digits are typed and back on
 * delete. On OK, onClickOK builds the value, picks the channel record via findChannelByDevId, adds
 * or renames an item and calls jniConfigChannelList2Dev; success closes the page, and a failure
 * shows a toast.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.ui.view.PwdEditText;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.ClibIrtChannelItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class BldRemoterChannelEditFragment extends BaseFragment implements KitEventHandler {

	public static final byte ACTION_ADD = 0;
	public static final byte ACTION_EDIT = 1;

	/**
	 * mHandle both looks up the device in UiShareData.sApiFactory and is passed to the JNI call,
	 * so both act on the same device.
	 */
	private int mHandle;
	private byte mAction;
	private byte mCategory;
	private byte mDevId;
	private byte mChannelId;
	private String mChannelName;
	private String mChannelValue;
	private String strEditName;

	private McbBldIrtInfo mBldIrtInfo;
	private McbBldIrtSlave mBldIrtSlave;

	private ClearableLinedEditText mEditName;
	private PwdEditText mPwdValue;
	private EditText mEditValue1;
	private EditText mEditValue2;
    private EditText mEditValue3;
	private Button mBtnOk;

	public static final int NAME_LEN_MAX = 32;

	@Override
	protected void initField() {
		// getExtras fills mHandle and the channel fields from the arguments; initDatas, initView
		// and onClickOK all read them.
		getExtras();
		setTitle(ThemeManager.getString(R.string.bldirt_remoter_name_title));
		// Resizes the layout for the soft keyboard and keeps the keyboard hidden when the page
		// opens.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * The keys written here must match those read in getExtras; a channelId of 0 makes onClickOK
	 * append a new item instead of editing one.
	 */
	public static void showThisPage(Context context, int handle, byte action,
									byte category, byte devId, byte channelId,
									@NonNull String channelName, String channelValue) {
		Bundle args = new Bundle();
		args.putInt("bf.k.handle", handle);
		args.putByte("action", action);
		args.putByte("type", category);
		args.putByte("dev_id", devId);
		args.putByte("type", category);
		args.putByte("channel_id", channelId);
		args.putString("channel_name", channelName);
		args.putString("channel_value", channelValue);
		SimpleActivity.startFragment(context, BldRemoterChannelEditFragment.class, args);
	}

	private void getExtras() {
		// Missing keys fall back to defaults: action ACTION_ADD, category 2, ids 0 and empty
		// strings, so a page opened without a channel id adds an item.
		mHandle = getArguments().getInt("bf.k.handle", 0);
		mAction = getArguments().getByte("action", ACTION_ADD);
		mCategory = getArguments().getByte("type", (byte)2);
		mDevId = getArguments().getByte("dev_id", (byte)0);
		mChannelId = getArguments().getByte("channel_id", (byte)0);
		mChannelName = getArguments().getString("channel_name", "");
		mChannelValue = getArguments().getString("channel_value", "");
	}
	
	@Override
	protected boolean initDatas(){
		// Returns true only when the handle maps to an McbBldIrtSlave whose slave info is
		// non-null; findChannelByDevId dereferences mBldIrtInfo, so onClickOK relies on this
		// having succeeded.
		BaseDev baseDev = UiShareData.sApiFactory
				.getDev(mHandle);
		if (null != baseDev && baseDev instanceof McbBldIrtSlave) {
			mBldIrtSlave = (McbBldIrtSlave) baseDev;
			mBldIrtInfo = mBldIrtSlave.getBldSlaveInfo();
			if (null != mBldIrtInfo) {
				return true; 
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bld_remoter_menu_edit);
	}

	@Override
	protected void initView() {
		mEditName = (ClearableLinedEditText) findViewById(R.id.clear_edit_name);
		mEditName.setInputTextSize(18);
		mEditName.setColorLenText(ThemeManager.getColor(R.color.comm_black_40));
		mEditName.setMaxLength(NAME_LEN_MAX);
		mEditValue1 = (EditText) findViewById(R.id.edit_num1);
		mEditValue2 = (EditText) findViewById(R.id.edit_num2);
		mEditValue3 = (EditText) findViewById(R.id.edit_num3);
		mPwdValue = (PwdEditText) findViewById(R.id.pwd_edit);
		mPwdValue.setTextLength(3);
		mPwdValue.setSpace(ThemeManager
				.getDimens(R.dimen.fmwk_dimen_8));
		mPwdValue.setdefaultColorColor(ThemeManager.getColor(R.color.comm_black_40));
		mPwdValue.setPwd(false);
		mBtnOk = (Button) findViewById(R.id.btn_edit_ok);

		// Prefills the editor with the current name; with the default argument it starts empty.
		if (null != mChannelName) {
			mEditName.setInputText(String.valueOf(mChannelName));
		}
		
		setOnClickListener(mBtnOk);
		
		// Typing a digit here enables the second field and moves focus to it, and afterTextChanged
		// then disables this filled field, so digits go in left to right one field at a time;
		// clearing it re-enables it and disables the next field.
		mEditValue1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if (s.length() > 0) {
					mEditValue2.setEnabled(true);
					mEditValue1.clearFocus(); 
					mEditValue2.requestFocus(); 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mEditValue1.setEnabled(false);
				} else {
					mEditValue1.setEnabled(true);
					mEditValue2.setEnabled(false);
				}
			}
		});
		
		// Same forward chaining, from the second field to the third.
		mEditValue2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					mEditValue3.setEnabled(true);
					mEditValue2.clearFocus();
					mEditValue3.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mEditValue2.setEnabled(false);
				} else {
					mEditValue2.setEnabled(true);
					mEditValue3.setEnabled(false);
				}
			}
		});
		
		// Delete pressed in an empty second field re-enables, focuses and clears the first field;
		// clearing fires the first watcher, which disables the second field again. Returning false
		// lets the key still reach the default handling.
		mEditValue2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (mEditValue2.getText().length() <= 0) {
							mEditValue1.setEnabled(true);
							mEditValue1.requestFocus();
							mEditValue2.clearFocus();
							mEditValue1.setText("");
						} 
					}
				}
				return false;
			}
		});
		
		// Same backward step, from an empty third field to the second.
		mEditValue3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (mEditValue3.getText().length() <= 0) {
							mEditValue2.setEnabled(true);
							mEditValue2.requestFocus();
							mEditValue3.clearFocus();
							mEditValue2.setText("");
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
			case R.id.btn_edit_ok: {
				onClickOK();
			}
			break;
			default:
			break;
		}
	}

	private void onClickOK() {
		
		strEditName = mEditName.getInputText();
		// An empty name stops here with an alert and nothing is sent.
		if ("".equals(strEditName)) {
			AlertToast.showAlert(getString(R.string.bldirt_remoter_name_alert));
			return;
		}
		
	    if (! "".equals(strEditName)) {
			byte action = mAction;
			String strValue1 = mEditValue1.getText().toString();
			String strValue2 = mEditValue2.getText().toString();
			String strValue3 = mEditValue3.getText().toString();
            // Each field holds one digit and an empty field counts as 0; a non-numeric string
            // would make Byte.valueOf throw NumberFormatException.
            byte hundredBit = (strValue1.isEmpty())?0:(Byte.valueOf(strValue1));
            byte tenBit = (strValue2.isEmpty())?0:(Byte.valueOf(strValue2));
            byte oneBit = (strValue3.isEmpty())?0:(Byte.valueOf(strValue3));
            // The value depends on which fields are filled: "1","2","3" gives 123; "1","2",""
            // gives 12; "1","","" gives 1; all empty gives 0. When the third field is filled, an
            // empty second counts as 0, so "1","","3" gives 103.
            short value = hundredBit;
            if (strValue3.isEmpty()) {
            	if (!strValue2.isEmpty()) {
                    value = (short) (hundredBit*10 + tenBit);
				}

            } else {
                value = (short) (hundredBit*100 + tenBit * 10 + oneBit);

            }

			// Always non-null: it is either the channel already bound to mDevId or a fresh record.
			// The bind id is set on it so a fresh record belongs to this remote.
			ClibIrtChannelData irtChannelData = findChannelByDevId();
			/** 绑定设备 */
			irtChannelData.mBindRemoteId = mDevId;

			// Channel id 0 means add: the existing items are copied into an array one longer with
			// the new item last, or a one-element array is made when there are none.
			if(mChannelId == 0) {

				ClibIrtChannelItem item = new ClibIrtChannelItem();
				item.mName = strEditName;
				item.mValue = value;

				/** 通道包含的子通道数 */
				ClibIrtChannelItem[] items;
				if(irtChannelData.mItems == null) {
					items = new ClibIrtChannelItem[1];
					items[0] = item;
				} else {
					items = new ClibIrtChannelItem[irtChannelData.mItems.length + 1];
					for(int i = 0; i < irtChannelData.mItems.length; i ++) {
						items[i] = irtChannelData.mItems[i];
					}
					items[irtChannelData.mItems.length] = item;
				}
				irtChannelData.mItems = items;
			}else if(irtChannelData.getItems() != null){
				ClibIrtChannelItem[] irtChannelItems = irtChannelData.getItems();
				for (ClibIrtChannelItem clibIrtChannelItem : irtChannelItems) {
					if(clibIrtChannelItem.mId == mChannelId){
						clibIrtChannelItem.mName = strEditName;
						if (!strValue1.isEmpty()) {
							clibIrtChannelItem.mValue = value;
						}
					}
				}

			}else{
				ClibIrtChannelItem item = new ClibIrtChannelItem();
				item.mName = strEditName;
				item.mValue = value;

				irtChannelData.mItems = new ClibIrtChannelItem[1];
				irtChannelData.mItems[0] = item;
			}

			// Sends the whole channel record, not just the changed item. A nonzero mapped result
			// keeps the page open with an alert, and zero closes it.
			int ret = ClibIrtChannelInfo.jniConfigChannelList2Dev(mHandle,
					JniUtil.toJniClassName(ClibIrtChannelData.class), irtChannelData);

			if(KitRs.clibRsMap(ret) != 0){
				AlertToast.showAlert(ThemeManager.getString(R.string.bldirt_space_out));
			}else{
				finish();
			}
		}
	}
	
	/**
	 * Returns the first non-null, valid channel bound to mDevId that already has items; otherwise
	 * it returns a new empty record, so callers never get null.
	 */
	private ClibIrtChannelData findChannelByDevId() {
		ClibIrtChannelData[] datas = mBldIrtInfo.getChannels();

		if (!SysUtils.Arrays.isEmpty(datas)) {
			for (ClibIrtChannelData clibIrtChannelData : datas) {
				if(clibIrtChannelData != null &&
						clibIrtChannelData.isValid() &&
						clibIrtChannelData.getBindRemoteId() == mDevId &&
						clibIrtChannelData.getItems() != null){
					return clibIrtChannelData;
				}
			}
		}
		return new ClibIrtChannelData(); // 没有找到相同的返回空的
	}


	@Override
	public void onKitEventReceived(int event, int handle, int param) {
		UiUtils.Dev.logKitEvent(this, event, handle, param);
	}
}
