/*
 * Binds one list row that shows the scene list as a two-row, horizontally scrolling grid beside an
 * edit area. The holder builds the nested recycler, its divider decoration and snapping once in
 * the constructor. Each onBindView attaches the row's edit listener and reloads scenes from
 * LnkgShareData.sSceneManager, giving every scene item the row's item click listener before the
 * list goes to the adapter.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.PorterDuff;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleRecyclerView;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CmtyDevSceneData extends BaseHolderData {
	// 是否显示编辑按钮以及回调
	public View.OnClickListener mEditClickListener;
	/**
	 * Assigned to every scene item in updateSceneItemDatas, so taps on any scene in the grid reach
	 * this one listener.
	 */
	public IItemClickListener<BaseHolderData> mItemClickListener;

	@Override
	public int getLayoutId() {
		return R.layout.lnkg_item_dev_scene;
	}

	public static final class CmtyDevSceneHolder extends BaseHolder<CmtyDevSceneData> {
		private List<BaseHolderData> mDataSource = new ArrayList<>();
		private View mViewEdit;
		private SimpleRecyclerView recvScene;
		private BaseRecyclerAdapter mRecvAdapter;
		private LinearLayout llEdit;

		public CmtyDevSceneHolder(View rootView) {
			super(rootView);
			mViewEdit = findViewById(R.id.rpf_scene_edit);

			recvScene = (SimpleRecyclerView) findViewById(R.id.recv_item_scene);

			llEdit = (LinearLayout) findViewById(R.id.ll_item_edit);

			mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
			// With HORIZONTAL orientation the two spans are rows: items fill each column top then
			// bottom, so items 0 and 1 form the first column and 2 and 3 the next.
			GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 2);
			layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
			recvScene.setLayoutManager(layoutManager);
			recvScene.setAdapter(mRecvAdapter);
			recvScene.addItemDecoration(new SceneItemDecoration());
			// Snaps the item nearest the grid's centre into place when scrolling settles.
			LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
			linearSnapHelper.attachToRecyclerView(recvScene);

			ImageView imgvEdit = (ImageView) findViewById(R.id.imgv_item_edit);
			// The edit icon may be absent from the layout, so it is tinted only when found.
			if (null != imgvEdit) {
				imgvEdit.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint,
						0x99000000), PorterDuff.Mode.SRC_IN);
			}
			mViewEdit.setBackgroundResource(CmntyThemeProvider.getProvider().getSceneItemColor());
		}

		@Override
		public void onBindView(final CmtyDevSceneData data, int position) {
			super.onBindView(data, position);

			if (data.mEditClickListener != null) {
				llEdit.setOnClickListener(data.mEditClickListener);
			} else {
				// Holders are reused, so clearing keeps a row without an edit listener from
				// inheriting the previous row's one.
				llEdit.setOnClickListener(null);
			}

			updateSceneItemDatas(data);
		}

		private void updateSceneItemDatas(final CmtyDevSceneData data) {
			// The holder's own list is emptied first so repeated binds do not append the same
			// scenes again.
			mDataSource.clear();
			List<BaseHolderData> datas = LnkgShareData.sSceneManager.getSceneData();
			for(BaseHolderData sceneItemData : datas) {
				sceneItemData.mItemClickListener = data.mItemClickListener;
			}
			mDataSource.addAll(datas);
			mRecvAdapter.updateAndNotifyData(mDataSource);
		}

	}

}
