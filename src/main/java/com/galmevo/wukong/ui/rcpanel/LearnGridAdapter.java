/*
 * Backs a grid of learnable remote keys: each ClibPairRcUserKey becomes a square button sized from
 * the grid's width, and a trailing entry with key id -1 becomes an add button. The owner calls
 * setViewSize and setColum, then finishLayout, before the grid asks for views, because
 * finishLayout stores the context used for inflation and computes the cell sizes that ViewHolder
 * reads. Taps and long presses report the key id to the registered ClickGridListener.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcUserKey;

import java.util.ArrayList;

public class LearnGridAdapter extends BaseAdapter {

	private static final float GRID_HEIGHT_RATE = 0.9f;
	private static final float GRID_BUTTON_RATE = 0.6f;						//按键占布局的百分比
	private Context ctx;
	private ClickGridListener clickGridListener;
	private ArrayList<ClibPairRcUserKey> gridInfo = new ArrayList<ClibPairRcUserKey>();
	private boolean addKey = false;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private int gridColum = 0;
	private int gridRow = 0;
	private float gridWidth = 0;
	private float gridHeight = 0;

	public void setViewSize (int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public void setColum (int colum) {
		gridColum = colum;
	}

	/**
	 * Must run after setViewSize and setColum, since calcGridSize reads both; getView inflates
	 * with the context kept here.
	 */
	public void finishLayout (Context ctx) {
		this.ctx = ctx.getApplicationContext();
		calcGridSize();
	}

	/**
	 * Appends to entries already held rather than replacing them; with addKey a key whose id is -1
	 * goes last, and refreshGrid and setKeyClickListener recognise the add button by that id.
	 */
	public void setKeyData (ArrayList<ClibPairRcUserKey> userKeys, boolean addKey) {
		gridInfo.addAll(userKeys);
		this.addKey = addKey;
		if (this.addKey) {
			ClibPairRcUserKey key = new ClibPairRcUserKey();
			key.mKeyId = -1;
			gridInfo.add(key);
		}
	};

	public interface ClickGridListener {
		void onClickGrid (byte keyId);
		void onLongClickGrid (byte keyId);
	}

	public void setClickListener (ClickGridListener listener) {
		this.clickGridListener = listener;
	}
	
	public int getGridRow () {
		return gridRow;
	}

	/**
	 * viewWidth / gridColum is integer division, so a zero column count throws and the width is
	 * truncated before widening. Example: width 1000 with 3 columns gives 333, height 299.7, and a
	 * view height of 1200 gives 4 whole rows.
	 */
	private void calcGridSize () {
		gridWidth = viewWidth / gridColum;
		gridHeight = GRID_HEIGHT_RATE * gridWidth;
		gridRow = (int) (viewHeight / gridHeight);
	}

	@Override
	public int getCount() {
		return gridInfo.size();
	}

	@Override
	public ClibPairRcUserKey getItem(int position) {
		return gridInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The key id is widened from byte and serves as the item id.
		return gridInfo.get(position).getKeyId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root may have no layout params; initView handles
			// that case by creating them.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.wukg_self_define_key, null);
			holder = new ViewHolder();
			// Sizing and colours are set only when a view is first inflated; content and listeners
			// are rebound on every call below because recycled views carry the previous position's
			// state.
			holder.initView(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.refreshGrid(position);
		holder.setKeyClickListener(position);
		return convertView;
	}

	class ViewHolder {
		BaseButton key;
		View	bar;
		
		public void initView(View view, int position) {
			key = (BaseButton) view.findViewById(R.id.panel_key);
			bar = view.findViewById(R.id.container);
			AbsListView.LayoutParams para = (AbsListView.LayoutParams) bar.getLayoutParams();
			if (para == null) {
				para = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) gridHeight);
			} else {
				para.height = (int) gridHeight;
			}
			bar.setLayoutParams(para);
			
			initKeyView(position);
		}

		private void initKeyView (int position) {
			RelativeLayout.LayoutParams layoutPara = (RelativeLayout.LayoutParams) key.getLayoutParams();
			// The button is a square of 60% of the cell width, e.g. 199 px for a 333 px cell.
			layoutPara.width = (int) (gridWidth * GRID_BUTTON_RATE);
			layoutPara.height = (int) (gridWidth * GRID_BUTTON_RATE);
			key.setLayoutParams(layoutPara);
			
			// 设置颜色
			int bg = ThemeManager.getColor(R.color.wukg_panel_bg);
			int color = ThemeManager.getColor(R.color.comm_main);
			key.setColors(bg, color);
			key.setStrok(0xffffffff, 2);
			key.setShape(3);
		}
		
		private void refreshGrid(int position) {
			// 最后一个按钮特殊需要
			if (gridInfo.get(position).getKeyId() == -1) {
				key.setStyle(2);
				key.setImageRid(R.drawable.wukg_learn_add_btn);

			} else {
				key.setStyle(1);
				key.setTextMaxLine(2);
				int pad = SysUtils.Dimen.dp2px(ctx, 10);
				key.setTextPadding(pad, 0, pad, 0);
				key.setTextColor(0xffffffff);
				key.setText(gridInfo.get(position).getKeyName());
			}
		}

		public void setKeyClickListener(final int position) {
			key.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != clickGridListener) {
						clickGridListener.onClickGrid(gridInfo.get(position).getKeyId());
					}
				}
			});

			// 最后一个按钮没有长按事件
			if (gridInfo.get(position).getKeyId() != -1) {
				key.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if (null != clickGridListener) {
							clickGridListener.onLongClickGrid(gridInfo.get(position).getKeyId());
						}
						// 返回false，使用触发了长按以后，松开后也可以触发单击事件
						return false;
					}
				});
			} else {
				// Clears any long-press listener a recycled view kept from a regular key.
				key.setOnLongClickListener(null);
			}
		}
	}
}
