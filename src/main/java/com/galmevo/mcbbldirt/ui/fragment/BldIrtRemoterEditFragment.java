/*
 * Shows the editing screen for one stored remote: a row of common keys above tabbed key panels
 * chosen by category. The arguments read in initField are copied into mBundle with is_edit set to
 * true, and that bundle is given to every panel fragment. Tapping a common key plays a sound and
 * maps the button to a TvKey ordinal. It then looks up the key's display name and passes
 * everything to BldHelper.onClickEditRemoterKey. Categories 2 to 5 get two or three tabs; any
 * other category gets a pager with no pages.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterDirectionFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterMixFragment;
import com.galmevo.mcbbldirt.ui.fragment.remoterpanels.RemoterNumFragment;

import java.util.ArrayList;
import java.util.List;

public class BldIrtRemoterEditFragment extends BaseFragment {

	/**
	 * setViews fills this list, and the adapter reads it by position, so its order must match the
	 * fragment list.
	 */
	protected List<String> mTitleList = new ArrayList<String>();

	/* UI控件 */
	protected TabLayout mTabLayout;
	protected ViewPager mViewPager;
	protected FragmentManager mFragmentManager;

	// 常用按键
	protected ImageButton mBtnPower;// 开关
	protected ImageButton mBtnMenu;
	protected ImageButton mBtnHome;
	protected ImageButton mBtnUsb;
	protected ImageButton mBtnMute;// 静音

	protected byte mCategory; // 遥控器类型
	protected byte mDevId; // 遥控器索引
	protected String mDevName;
	/**
	 * Built in getExtras and shared as the arguments of all three panel fragments.
	 */
	protected Bundle mBundle;// 用于Fragment参数传递；

	private void getExtras() {
		mHandle = getArguments().getInt("bf.k.handle", 0);
		mCategory = getArguments().getByte("type", (byte) 2);
		// If absent, the device id defaults to 0 and the category defaults to 2.
		mDevId = getArguments().getByte("dev_id", (byte) 0);
		mDevName = getArguments().getString("dev_name");

		mBundle = new Bundle();
		mBundle.putInt("bf.k.handle", mHandle);
		mBundle.putByte("type", mCategory);
		mBundle.putByte("dev_id", mDevId);
		mBundle.putString("dev_name", mDevName);
		// Unlike the incoming arguments, the panels' arguments carry is_edit set to true.
		mBundle.putBoolean("is_edit", true);
	}

	/**
	 * The bundle keys here must match the ones getExtras reads back.
	 */
	public static void showThisPage(Context context, int handle, byte type, byte devId, @NonNull String devName) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", handle);
		bd.putByte("dev_id", devId);
		bd.putByte("type", type);
		bd.putString("dev_name", devName);
		SimpleActivity.startFragment(context, BldIrtRemoterEditFragment.class, bd);
	}

	@Override
	protected void initField() {
		getExtras();
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.bld_remoter_main);
	}

	@Override
	protected void initView() {
		mTabLayout = (TabLayout) findViewById(R.id.remoter_tabs);
		mViewPager = (ViewPager) findViewById(R.id.vp_remoter_view);

		mBtnPower = (ImageButton) findViewById(R.id.btn_power);
		mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
		mBtnHome = (ImageButton) findViewById(R.id.btn_home);
		mBtnUsb = (ImageButton) findViewById(R.id.btn_usb);
		mBtnMute = (ImageButton) findViewById(R.id.btn_mute);

		setOnClickListener(mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
		// setViews uses the tab layout, pager and buttons found above, so it must run after these
		// lookups.
		setViews();
		BldHelper.setViewsStyle(getContext(), mBtnPower, mBtnMenu, mBtnHome, mBtnUsb, mBtnMute);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		CommSoundHelper.getInstance().playSound(6);
		// 公共处理方式
		byte keyId = 0;
		// A click on any other view leaves keyId at 0.
		int id = view.getId();
		if (id == R.id.btn_power) {
			// The key id is the enum ordinal narrowed to a byte, so reordering TvKey changes the
			// ids that are sent.
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_POWER.ordinal();
		} else if (id == R.id.btn_menu) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MENU.ordinal();
		} else if (id == R.id.btn_home) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_HOME.ordinal();
		} else if (id == R.id.btn_usb) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_INPUT.ordinal();
		} else if (id == R.id.btn_mute) {
			keyId = (byte) ClibIrtvConst.TvKey.IV_KEY_MUTE.ordinal();
		}
		RemoterKey mBldTestKey = BldHelper.getRemoterKey(getContext(), mCategory, keyId);
		// If the key has no RemoterKey entry, an empty name is passed.
		BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId, keyId, (null == mBldTestKey) ? "" : mBldTestKey.name);
	}

	// 设置各UI控件的显示样式
	protected void setViews() {
		setTitle(String.valueOf(mDevName));
		// 视图管理
		List<Fragment> mFragments = new ArrayList<Fragment>();
		RemoterDirectionFragment mRemoterDirectionFragment = new RemoterDirectionFragment();
		mRemoterDirectionFragment.setArguments(mBundle);
		RemoterNumFragment mRemoterNumFragment = new RemoterNumFragment();
		mRemoterNumFragment.setArguments(mBundle);
		RemoterMixFragment mRemoterComFragment = new RemoterMixFragment();
		mRemoterComFragment.setArguments(mBundle);

		// Each case adds titles and fragments in the same order. Categories 3 and 5 hide Home, and
		// category 4 hides USB and Mute. The default case leaves both lists empty.
		switch (mCategory) {
			case 2:
				mTitleList.add(getString(R.string.bldirt_remoter_num));
				mTitleList.add(getString(R.string.bldirt_remoter_diret));
				mTabLayout.setTabMode(TabLayout.MODE_FIXED);
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
				mFragments.add(mRemoterNumFragment);
				mFragments.add(mRemoterDirectionFragment);
				break;
			case 3:
				mTitleList.add(getString(R.string.bldirt_remoter_num));
				mTitleList.add(getString(R.string.bldirt_remoter_diret));
				mTitleList.add(getString(R.string.bldirt_remoter_mix));
				mTabLayout.setTabMode(TabLayout.MODE_FIXED);
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
				mBtnHome.setVisibility(View.GONE);

				mFragments.add(mRemoterNumFragment);
				mFragments.add(mRemoterDirectionFragment);
				mFragments.add(mRemoterComFragment);
				break;
			case 4:
				mTitleList.add(getString(R.string.bldirt_remoter_num));
				mTitleList.add(getString(R.string.bldirt_remoter_diret));
				mTabLayout.setTabMode(TabLayout.MODE_FIXED);
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));

				mBtnUsb.setVisibility(View.GONE);
				mBtnMute.setVisibility(View.GONE);
				mFragments.add(mRemoterNumFragment);
				mFragments.add(mRemoterDirectionFragment);
				break;
			case 5:
				mTitleList.add(getString(R.string.bldirt_remoter_num));
				mTitleList.add(getString(R.string.bldirt_remoter_diret));
				mTitleList.add(getString(R.string.bldirt_remoter_mix));
				mTabLayout.setTabMode(TabLayout.MODE_FIXED);
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)));
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
				mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
				mBtnHome.setVisibility(View.GONE);
				mFragments.add(mRemoterNumFragment);
				mFragments.add(mRemoterDirectionFragment);
				mFragments.add(mRemoterComFragment);
				break;
			default:
				break;
		}
		// The child fragment manager makes the panels belong to this fragment rather than to the
		// activity.
		mFragmentManager = getChildFragmentManager();
		MyFragmentPageAdapter mMyFragmentPageAdapter = new MyFragmentPageAdapter(mFragmentManager, mTitleList, mFragments);
		mViewPager.setAdapter(mMyFragmentPageAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		// The tabs are rebuilt from the adapter's page titles, so the title list, not the tabs
		// added in the switch, decides what is shown.
		mTabLayout.setTabsFromPagerAdapter(mMyFragmentPageAdapter);
	}

	/**
	 * Pages come from the fragment list, and titles come from the title list at the same position,
	 * so the title list must be at least as long.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		private List<String> title;
		private List<Fragment> views;

		public MyFragmentPageAdapter(FragmentManager fm, List<String> title, List<Fragment> views) {
			super(fm);
			this.title = title;
			this.views = views;
		}

		@Override
		public Fragment getItem(int position) {
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position);
		}

	}

	/**
	 * No data needs loading, so this simply reports success.
	 */
	@Override
	protected boolean initDatas() {
		// 没有什么需要初始化的
		return true;
	}

}
