/*
 * Android screen that shows and controls a music device found by its handle: a strip of song
 * groups, the current group's songs listed by song, singer or album, a play/pause button,
 * play-mode cycling and a volume popup. initDatas fetches the PadMusicDev and its
 * ClibPadMusicStat. refreshPageUi then reads that stat to rebuild the group strip, the list, the
 * mode icon, the play state and the volume. Most user actions only call the device and do not
 * redraw anything. Redrawing comes from the kit events registered in onCompatResume, which call
 * refreshPageUi(true) to re-fetch the device data first.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.padmusic.data.ClibPadMusicStat;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.padmusic.helper.CircleAnimHelper;
import com.galmevo.padmusic.theme.PadMusicThemeProvider;
import com.galmevo.padmusic.ui.data.MusicItemData;
import com.galmevo.padmusic.ui.data.MusicTopGroupData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.progress.CustomVerRoundProgressBar;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PadMusicControlFragment extends BaseListFragment implements KitEventHandler {

	private ImageView mImgPlayCd;
	private ImageView mImgPlayBtn;
	private ImageView mImgRound;
	private ImageView mImgVolume;
	private TextView mTxtTagSingle;
	private TextView mTxtTagSinger;
	private TextView mTxtTagAblum;
	private TextView mTxtDescMain;
	private TextView mTxtDescMore;
	private RecyclerView mRecycleGroupList;

	private String[] mLoopDescs;
	private int[] mModeRes;

	private BaseRecyclerAdapter mGroupAdapter;
	private CustomVerRoundProgressBar mVolumeProgressBar;// 音量进度条

	/** 显示歌手或单曲或专辑 */
	private int mSongTag = 1;
	/** 当前播放或者显示的列表 */
	private int mLocalGroupId;
	private int mColorBlack40;
	private int mColorBlack85;

	private PadMusicDev mPadMusicDev;
	private ClibPadMusicStat mMusicStat;
	private EnhBitSet mSwipeBitSet = new EnhBitSet();


	/**
	 * Starts this fragment inside SimpleActivity, with the device handle in its argument bundle.
	 */
	public static void showThisPage(Context context, int handle) {
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", handle);
		bundle.putBoolean("bf.k.st", true);
		SimpleActivity.startFragment(context, PadMusicControlFragment.class, bundle);
	}

	@Override
	protected void initField() {
		// The fallback colours are ARGB values: alpha 0x66 is 102/255, about 40%, and 0xD9 is
		// 217/255, about 85%. They are used for unselected and selected tag text.
		mCtrlBarHelper.setVisibility(false);
		mColorBlack40 = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc_extra, 0x66000000);
		mColorBlack85 = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xD9000000);
		mLoopDescs = ThemeManager.getStringArray(R.array.pdmc_loop_modes_all);
		mGroupAdapter = SimpleAdapterHelper.recyclerAdapter();
		// Indexed by play mode minus one, so modes 1 to 5 map to these five icons; refreshMode
		// rejects any mode outside that range.
		mModeRes = new int[] { R.drawable.pdmc_order_single, R.drawable.pdmc_order_single_loop,
				R.drawable.pdmc_order_play, R.drawable.pdmc_order_loop, R.drawable.pdmc_order_random };
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		if (!(dev instanceof PadMusicDev)) {
			return false;
		}
		mPadMusicDev = (PadMusicDev) dev;

		mMusicStat = mPadMusicDev.getMusicStat();
		return mMusicStat != null;
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.pdmc_fragment_control);
	}

	@Override
	protected void initView() {
		super.initView();

		mTxtTagSingle = (TextView) findViewById(R.id.txt_tag_1);
		mTxtTagSinger = (TextView) findViewById(R.id.txt_tag_2);
		mTxtTagAblum = (TextView) findViewById(R.id.txt_tag_3);
		setItemDecoration(new PaddingItemDecoration(getContext()));
		mRecycleGroupList = (RecyclerView) findViewById(R.id.recycle_horizontal);
		mImgPlayCd = (ImageView) findViewById(R.id.img_music_main_play_cd);
		mImgPlayBtn = (ImageView) findViewById(R.id.img_music_main_play_btn);
		mImgRound = (ImageView) findViewById(R.id.img_music_main_round);
		mImgVolume = (ImageView) findViewById(R.id.img_music_main_volume);
		mTxtDescMain = (TextView) findViewById(R.id.txt_desc_main);
		mTxtDescMore = (TextView) findViewById(R.id.txt_desc_more);

		// The group strip scrolls horizontally, separate from the main song list that the base
		// list fragment manages.
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecycleGroupList.setLayoutManager(manager);
		mRecycleGroupList.setAdapter(mGroupAdapter);

		TextView textGroup = (TextView) findViewById(R.id.TextView_custom_title_title);
		// 执行一次旋转动画初始化
		CircleAnimHelper.getInstance().initAnimation(getContext(), mImgPlayCd);
		if (textGroup != null) {
			textGroup.setBackgroundResource(PadMusicThemeProvider.getProvider().getSearchShapeBg());
		}

		// Every view registered here ends up in baseViewOnClickListerCallBack, which tells them
		// apart by view id.
		setOnClickListener(findViewById(R.id.Button_custom_title_back), textGroup, findViewById(R.id.img_custom_title_btn2), findViewById(R.id.img_custom_title_btn1));
		setOnClickListener(mTxtTagSingle, mTxtTagSinger, mTxtTagAblum, mImgPlayBtn, mImgRound, mImgVolume);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int vId = v.getId();
		if (vId == R.id.Button_custom_title_back) {
			finish();

		} else if (vId == R.id.TextView_custom_title_title) {
			PadMusicSearchFragment.showThisPage(getContext(), mHandle);

		} else if (vId == R.id.img_custom_title_btn2) {
			PadMusicModifyGroupFragment.showThisPage(getContext(), mHandle, 0);

		} else if (vId == R.id.img_custom_title_btn1) {
			PopMenuHelper helper = PopMenuHelper.buildInstance(this);
			helper.addMenuItem(R.drawable.bsvw_comm_edit, ThemeManager.getString(R.string.pdmc_edit_list), new PopMenuHelper.ItemClickListener() {
				@Override
				public void click(String title) {
					PadMusicGroupEditFragment.showThisPage(getContext(), mHandle);
				}
			});
			helper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
			helper.show(v);

		} else if (vId == R.id.txt_tag_1) {
			// The three tags send play objects 1, 3 and 4; refreshMusicItems shows object 1 as the
			// per-song list.
			onClickMusicObj((byte) 1);

		} else if (vId == R.id.txt_tag_2) {
			onClickMusicObj((byte) 3);

		} else if (vId == R.id.txt_tag_3) {
			onClickMusicObj((byte) 4);

		} else if (vId == R.id.img_music_main_play_btn) {
			// Asks the device for the opposite of its current state. The result is only logged;
			// the button icon changes on the next refresh.
			int ret = mPadMusicDev.playMusic(!mPadMusicDev.isPlaying());
			Log.Fragment.i("control music play (%s) ret = %d", mPadMusicDev.isPlaying(), ret);

		} else if (vId == R.id.img_music_main_round) {
			onClickRound();

		} else if (vId == R.id.img_music_main_volume) {
			onClickVolume();
		}
	}

	@SuppressWarnings("deprecation")
	private void onClickVolume() {
		if (mVolumeProgressBar != null) {
			mVolumeProgressBar.updateCurrentValue(mMusicStat.getVolume());
			return;
		}

		mVolumeProgressBar = new CustomVerRoundProgressBar(getContext());
		mVolumeProgressBar.setCurrentValue(mMusicStat.getVolume());
		mVolumeProgressBar.setColorValue(mMainColor);
		mVolumeProgressBar.setOnProgChangedListener(new CustomVerRoundProgressBar.OnProgChangedListener() {
			@Override
			public void onProgChanged(int prog) {
				// Goes through mCmdHandler instead of calling the device directly; doAction
				// performs the setVolume call. The cast to byte keeps only the low 8 bits of the
				// progress.
				mCmdHandler.onHappened(CMD_VOLUME, (byte) prog);
			}
		});
		int width = ThemeManager.getDimens(R.dimen.fmwk_dimen_40);
		// The popup is 40dp wide and one third of the screen tall.
		int height = (int) ((float) SysUtils.Screen.getScreenHeight() / 3.0f);
		final PopupWindow popWindow = new PopupWindow(mVolumeProgressBar, width, height);
		popWindow.setTouchable(true);
		// A background drawable is set together with outside touch so that a tap outside the popup
		// can dismiss it.
		popWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popWindow.setOutsideTouchable(true);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mVolumeProgressBar = null;
			}
		});
		int[] location = new int[2];
		mImgVolume.getLocationInWindow(location);
		// Centres the popup over the volume icon and places its bottom at the icon's top. For
		// example, an icon at x=500 that is 60 wide, with a popup 40 wide, gives x = 500 +
		// (60-40)/2 = 510.
		popWindow.showAtLocation(mImgVolume, Gravity.NO_GRAVITY, location[0] + (mImgVolume.getWidth() - width) / 2, location[1] - height);
	}

	private void onClickMusicObj(byte obj) {
		// Changes only the local stat, not the device, then closes any open swipe row before
		// rebuilding the list.
		mMusicStat.setPlayObj(obj);
		SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
		refreshPageUi();
	}

	private void onClickRound() {
		// Cycles the mode through 1..5: (mode+1)%6 turns 3 into 4, and 5 into 0, which becomes 1.
		// The icon is not changed here.
		byte mode = (byte) ((mMusicStat.getPlayMode() + 1) % 6);
		if (mode == 0) {
			mode = 1;
		}
		// The toast is shown only if the device accepts the mode and the mode has a description;
		// mLoopDescs is indexed by mode minus one.
		if (mPadMusicDev.setPlayMode(mode) == 0 && mode <= mLoopDescs.length) {
			AlertToast.showAlert(mLoopDescs[mode-1]);
		}
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Listens for event ids 0 to 99 and 1700 to 1799 for this handle. The pause handler
		// unregisters them, so no refresh runs while the page is paused.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	protected void refreshPageUi(boolean loaded) {
		// With loaded true, the device and stat are fetched again before redrawing. If that fails,
		// the page keeps its previous content.
		if (loaded && !initDatas()) {
			return;
		}
		super.refreshPageUi(loaded);
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();

		mLocalGroupId = mMusicStat.getPlayingGroupId();// 取当前播放的组id

		// A group id of 0 is treated as group 1, the group that the empty text and the song count
		// treat as all songs.
		if (mLocalGroupId == 0) { // 处理异常数据
			mLocalGroupId = 1;
		}

		// Cleared first so only one swipe action is set. Bit 22 (delete the song) is for group 1
		// and bit 20 (remove from this group) for any other group; these match the menu ids
		// handled in mSwipeItemListener.
		mSwipeBitSet.clear();
		if (mLocalGroupId == 1) {
			mSwipeBitSet.set(22);
		} else {
			// 如果不是默认列表（所有歌曲），则显示从列表中删除
			mSwipeBitSet.set(20);
		}

		refreshAlbumGroup();
		refreshMusicItems();
		refreshMode(mMusicStat.getPlayMode());
		refreshPlayState();
		refreshVolume();
	}

	private void refreshVolume() {
		if (mVolumeProgressBar != null) {
			mVolumeProgressBar.updateCurrentValue(mMusicStat.getVolume());
		}
	}

	/**
	 * Play objects 0 and 1 are both shown as 2, the per-song list. Object 3 groups songs by singer
	 * and 4 by album. Any other value, or a group with no songs, gives an empty list, which shows
	 * the empty text.
	 */
	private void refreshMusicItems() {
		mSongTag = mMusicStat.getPlayObj();
		if (mSongTag == 1 || mSongTag == 0) {
			mSongTag = 2;
		}
		refreshChoseTag(mSongTag);

		List<MusicItemData> dataList = new ArrayList<>();
		List<ClibPadMusicItem> itemlist = mPadMusicDev.findAllMusicItems(mLocalGroupId);
		if (!SysUtils.Arrays.isEmpty(itemlist)) {
			MusicItemData mid = null;
			switch (mSongTag) {
				case 3: {
					// Maps each singer to the ids of their songs. The rows come from a HashMap, so
					// their order is not sorted.
					Map<String, List<Integer>> musicMap = new HashMap<>();
					List<Integer> ids;
					for (ClibPadMusicItem item : itemlist) {
						ids = musicMap.get(item.getSinger());
						if (ids == null) {
							ids = new ArrayList<>();
							musicMap.put(item.getSinger(), ids);
						}
						ids.add(item.getId());
					}

					for (Map.Entry<String, List<Integer>> entry : musicMap.entrySet()) {
						ids = entry.getValue();
						// The subtitle is the song count, for example a singer with 3 songs gives
						// the format filled with 3. mId is set to the view kind (3), not a song
						// id, so mItemAlbumClickListener can tell singer rows from album rows.
						mid = new MusicItemData(entry.getKey(), ThemeManager.getString(R.string.pdmc_song_format, ids.size()));
						mid.mId = 3;
						mid.mItemClickListener = mItemAlbumClickListener;
						mid.extraObj = ids;
						dataList.add(mid);
					}

					break;
				}
				case 4: {
					Map<String, List<Integer>> musicMap = new HashMap<>();
					Map<String, String> albumMap = new HashMap<>();
					List<Integer> ids;
					for (ClibPadMusicItem item : itemlist) {
						String groupName = item.getAlbum();
						ids = musicMap.get(groupName);
						if (ids == null) {
							ids = new ArrayList<>();
							musicMap.put(groupName, ids);
							// The album's subtitle is the singer of the first song found in that
							// album; later songs do not change it.
							albumMap.put(groupName, item.getSinger());
						}
						ids.add(item.getId());
					}

					for (Map.Entry<String, List<Integer>> entry : musicMap.entrySet()) {
						String groupName = entry.getKey();
						mid = new MusicItemData(groupName, albumMap.get(groupName));
						mid.mId = 4;
						mid.mItemClickListener = mItemAlbumClickListener;
						mid.extraObj = entry.getValue();
						dataList.add(mid);
					}

					break;
				}
				case 2:
				case 1: {
					for (ClibPadMusicItem item : itemlist) {
						mid = new MusicItemData(item);
						mid.type = 1;
						// Marks the row whose song id equals the stat's playing song. Each row
						// builds its own swipe menu from the bits set in refreshPageUi.
						mid.mIsPlaying = item.getId() == mMusicStat.getPlayingMusicId();
						mid.mItemClickListener = mItemMusicClickListener;
						// 根据扩展位，决定右侧按钮
						mid.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mSwipeBitSet, mSwipeItemListener);
						dataList.add(mid);
					}

					break;
				}
				default:
					break;
			}
		}
		updateListDatas(dataList);
	}

	private void refreshChoseTag(int tag) {
		// All tags are reset to the dim colour first so exactly one is highlighted; tags 1 and 2
		// both highlight the first tag.
		mTxtTagSingle.setTextColor(mColorBlack40);
		mTxtTagSinger.setTextColor(mColorBlack40);
		mTxtTagAblum.setTextColor(mColorBlack40);

		if (tag == 1 || tag == 2) {
			mTxtTagSingle.setTextColor(mColorBlack85);
		}

		if (tag == 3) {
			mTxtTagSinger.setTextColor(mColorBlack85);
		}

		if (tag == 4) {
			mTxtTagAblum.setTextColor(mColorBlack85);
		}
	}

	@Override
	protected void updateListDatas(List<? extends BaseHolderData> datas) {
		super.updateListDatas(datas);
		if (SysUtils.Arrays.isEmpty(datas)) {
			if (mLocalGroupId == 1) {
				setEmptyListText(ThemeManager.getString(R.string.pdmc_all_music_empty));
			} else {
				setEmptyListText(ThemeManager.getString(R.string.pdmc_album_music_empty));
			}
		}
	}

	@Override
	protected void onEmptyViewClick() {
		super.onEmptyViewClick();
		// 空页面点击时，如果不在所有歌曲列表中，则跳转到指定页面
		if (mLocalGroupId != 1) {
			PadMusicModifySongsFragment.showThisPage(getContext(), mHandle, mLocalGroupId);
		}
	}

	private void refreshAlbumGroup() {
		ClibPadGroupItem[] groups = mPadMusicDev.findAllGroupItems();
		// The strip is hidden when there are zero or one groups, since there is nothing to switch
		// between.
		if (SysUtils.Arrays.isEmpty(groups) || groups.length <= 1) {
			mRecycleGroupList.setVisibility(View.GONE);
		} else {
			mRecycleGroupList.setVisibility(View.VISIBLE);

			// Arrays.asList is backed by the array, so sorting it sorts the device's group array
			// in place, by ascending id.
			List<ClibPadGroupItem> items = Arrays.asList(groups);
			// 按id升序排列
			Collections.sort(items, new Comparator<ClibPadGroupItem>() {
				@Override
				public int compare(ClibPadGroupItem o1, ClibPadGroupItem o2) {
					return o1.getId() - o2.getId();
				}
			});
			List<MusicTopGroupData> list = new ArrayList<>();
			int count = items.size();
			for (ClibPadGroupItem item : items) {
				// Each group item gets the total group count, and the current group is marked as
				// checked.
				MusicTopGroupData mtgd = new MusicTopGroupData(item, count);
				mtgd.mChecked = item.getId() == mLocalGroupId;
				mtgd.mItemClickListener = mItemGroupClickListener;
				list.add(mtgd);
			}
			mGroupAdapter.updateAndNotifyData(list);
		}
	}

	/**
	 * 刷新播放信息
	 */
	private void refreshPlayState() {
		// Three cases: playing shows the current song and spins the CD. isNone shows the group
		// name and size. Any other state shows the last song with the CD stopped.
		if (mMusicStat.isPlaying()) {
			mTxtDescMain.setText(mMusicStat.getPlayingMusic());
			mTxtDescMore.setText(mMusicStat.getPlayingSinger());

			// 播放中的动画
			CircleAnimHelper.getInstance().startAnimation(mImgPlayCd);
			mImgPlayBtn.setImageResource(R.drawable.pdmc_play_pause);
		} else if (mMusicStat.isNone()) {
			ClibPadGroupItem group = mPadMusicDev.findGroupItem(mLocalGroupId);
			if (group != null) {
				mTxtDescMain.setText(group.getName());
				int count = group.getMusicSize();
				// For group 1 the count comes from the device's total song count, not the group's
				// own size.
				if (mLocalGroupId == 1) {
					count = mPadMusicDev.getAllMusicSize();
				}
				mTxtDescMore.setText(ThemeManager.getString(R.string.pdmc_song_format, count));
			} else {
				mTxtDescMain.setText("");
				mTxtDescMore.setText("");
			}

			CircleAnimHelper.getInstance().stopAnimation(mImgPlayCd);
			mImgPlayBtn.setImageResource(R.drawable.pdmc_play_btn);
		} else {
			mTxtDescMain.setText(mMusicStat.getPlayingMusic());
			mTxtDescMore.setText(mMusicStat.getPlayingSinger());

			CircleAnimHelper.getInstance().stopAnimation(mImgPlayCd);
			mImgPlayBtn.setImageResource(R.drawable.pdmc_play_btn);
		}
	}

	private void refreshMode(byte mode) {
		// A mode outside 1 to the number of icons leaves the current icon unchanged.
		if (mode > 0 && mode <= mModeRes.length) {
			mImgRound.setImageResource(mModeRes[mode - 1]);
		}
	}

	/**
	 * Local command id that mCmdHandler uses to recognise volume changes from the popup.
	 */
	private static final int CMD_VOLUME = 17;
	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		protected void doAction(int cmd, boolean isFirst, Object params) {
			if (cmd == CMD_VOLUME) {
				// Ignores the call if there is no device yet or the parameter is not a Byte.
				if (mPadMusicDev == null || !(params instanceof Byte)) {
					return;
				}
				byte vol = ((Byte) params).byteValue();
				int ret = mPadMusicDev.setVolume(vol);
				Log.Fragment.d("set volume = %d, ret = %d.", vol, ret);
			}
		}

		@Override
		protected void doRefresh() {
			// Redraws with loaded true, so the device data is fetched again first.
			refreshPageUi(true);
		}
	};

	private IItemClickListener<MusicItemData> mItemMusicClickListener = new IItemClickListener<MusicItemData>() {

		@Override
		public void onItemClick(View view, MusicItemData data) {
			// Plays the tapped song as object 1 when in group 1 and object 2 otherwise, passing
			// the song id and current group id. A non-zero result shows a failure alert.
			int obj = mLocalGroupId == 1 ? 1 : 2;
			int ret = mPadMusicDev.setPlayObj((byte) obj, data.mId, mLocalGroupId, "");

			if (ret != 0) {
				showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
			}
			Log.Fragment.d("control play music item, obj = %d, id = %d, group_id = %d, ret = %d.", (byte) obj, data.mId, mLocalGroupId, ret);
		}
	};

	/**
	 * 滑动菜单监听
	 */
	private OnSwipeMenuItemClickListener mSwipeItemListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuId, String text) {
			// Closes the swiped row first. Menu id 22 deletes the song from the device and 20
			// removes it only from the current group. Any other id leaves ret at 0, so no alert is
			// shown.
			holder.close(true);
			BaseHolderData bhd = holder.getBindData();
			if (!(bhd instanceof MusicItemData)) {
				return;
			}
			MusicItemData itemData = (MusicItemData) bhd;
			int ret = 0;
			if (menuId == 22) {
				// 直接删除音乐
				ret = mPadMusicDev.removeMusic(itemData.mId);
			} else if (menuId == 20) {
				// 从列表中删除音乐
				ret = mPadMusicDev.removeMusicFromGroup(mLocalGroupId, new int[] { itemData.mId });
			}
			if (ret != 0) {
				showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
			}
			Log.Fragment.d("control music item remove or delete, ret = %d, id = %d, viewType = %d.", ret, itemData.mId, menuId);
		}
	};

	private IItemClickListener<MusicItemData> mItemAlbumClickListener = new IItemClickListener<MusicItemData>() {

		@Override
		public void onItemClick(View view, MusicItemData data) {
			// 处理按名称显示的逻辑
			if (data.mId == 3) {
				PadMusicListFragment.showThisPage(getContext(), mHandle, mLocalGroupId, 1, data.mName);
			} else if (data.mId == 4) {
				PadMusicListFragment.showThisPage(getContext(), mHandle, mLocalGroupId, 2, data.mName);
			}
		}
	};

	private IItemClickListener<MusicTopGroupData> mItemGroupClickListener = new IItemClickListener<MusicTopGroupData>() {

		@Override
		public void onItemClick(View view, MusicTopGroupData data) {
			// 控制歌单跳转
			mMusicStat.setPlayingGroupId(data.mId);
			refreshPageUi();
		}
	};

	@Override
	public void onKitEventReceived(int eventId, int handle, int errId) {
		// Events 1 to 4 and 1725 to 1727 reload the device data and redraw; all other events in
		// the registered ranges are only logged.
		UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
		switch (eventId) {
			case 1:
			case 2:
			case 3:
			case 4:
				refreshPageUi(true);
				break;
			case 1725:
			case 1726:
			case 1727:
				refreshPageUi(true);
				break;
		}
	}
}
