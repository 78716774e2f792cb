/*
 * Shows the three-way light-circuit master switch panel, with three ring images, a centre image
 * and a centre label taken from an inflated layout. The state is a bitmask in which bits 0, 1 and
 * 2 stand for ways one, two and three. setLineState stores the mask, and resetImgAndTextByState
 * rebuilds the rings, the centre alpha and the label from it. Each ring swaps between a close
 * drawable and an open drawable held in a two-entry array.
 */
package com.galmevo.mcbctrlbox.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;

/**
 * 功能: 智能接线盒光路总开关面板显示
 */
public class SwitchPanelView extends RelativeLayout {

	/**
	 * These are indices into the mImgNResource arrays, which init fills with the close drawable
	 * first and the open drawable second.
	 */
	private final static int POSTION_OPEN = 1;
	private final static int POSTION_CLOSE = 0;
	/**
	 * This mask keeps the single lowest bit after a shift.
	 */
	private final static int BIT_ONE = 1;

	private Context mContext;
	private View mRootView;
	private TextView mCurText;
	// 中间内容视图
	private ImageView mImgCenter;
	// 第一路圈视图
	private ImageView mCircleOne;
	// 第二路圈视图
	private ImageView mCircleTwo;
	// 第三路圈视图
	private ImageView mCircleThree;
	private Drawable[] mImg1Resource;
	private Drawable[] mImg2Resource;
	private Drawable[] mImg3Resource;
	private boolean onoff1;
	private boolean onoff2;
	private boolean onoff3;
	
	/**
	 * The default 13 is binary 1101, so until setLineState is called, ways one and three show as
	 * open and way two as closed. Bit 3 is never read.
	 */
	private int mRoadState = 13;
	/**
	 * This size is in dip and is applied on every reset.
	 */
	private int normalTxtSize = 48;

	public SwitchPanelView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SwitchPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SwitchPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init() {
		// 初始化switch circle image resource
		mImg1Resource = new Drawable[] {
				getDrawabel(R.drawable.cbox_line_close_1),
				getDrawabel(R.drawable.cbox_line_open_1) };
		mImg2Resource = new Drawable[] {
				getDrawabel(R.drawable.cbox_line_close_2),
				getDrawabel(R.drawable.cbox_line_open_2) };
		mImg3Resource = new Drawable[] {
				getDrawabel(R.drawable.cbox_line_close_3),
				getDrawabel(R.drawable.cbox_line_open_3) };

		// The layout is inflated with no parent and then added with explicit MATCH_PARENT, centred
		// params, since inflating without a parent drops the layout root's own params.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.cbox_switch_panel_view, null);
		mImgCenter = (ImageView) mRootView.findViewById(R.id.cbox_switch_center);
		mCircleOne = (ImageView) mRootView.findViewById(R.id.cbox_switch_1);
		mCircleTwo = (ImageView) mRootView.findViewById(R.id.cbox_switch_2);
		mCircleThree = (ImageView) mRootView.findViewById(R.id.cbox_switch_3);
		mCurText = (TextView) mRootView.findViewById(R.id.cbox_tv_switch_center);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(mRootView, rl);
		// This runs once at construction, so the panel reflects mRoadState before any setLineState
		// call.
		resetImgAndTextByState();
	}

	private Drawable getDrawabel(int resId){
		return ThemeManager.getDrawable(resId);
	}

	/**
	 * 设置智能接线盒总开关各单路开关状态
	 *
	 * 0x01:第一路 0x02:第二路 0x04:第三路
	 *
	 * 开：总开关所有位都为1； 关：总开关所有位都为0。
	 *
	 * @param state 光路总开关状态，各bit位置1代表对应各路开关为开
	 */
	public void setLineState(int state){
		// Only bits 0 to 2 are read, so 0x0F shows the same as 7, which is all open.
		mRoadState = state;
		resetImgAndTextByState();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	private String getString(@StringRes int resid){
		return ThemeManager.getString(resid);
	}

	private void resetImgAndTextByState() {
		int textSize = normalTxtSize;
		StringBuilder tvSb = new StringBuilder();
		// 获取位开关状态
		onoff1 = (mRoadState >> 0 & BIT_ONE) == BIT_ONE;
		onoff2 = (mRoadState >> 1 & BIT_ONE) == BIT_ONE;
		onoff3 = (mRoadState >> 2 & BIT_ONE) == BIT_ONE;
		// 都为1为全开
		if (onoff1 && onoff2 && onoff3) {
			tvSb.append(getString(R.string.bsvw_swpn_all_open));
			mImgCenter.setAlpha(255);
			mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
			mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
			mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
		} else if (!onoff1 && !onoff2 && !onoff3){// 全0为全关
			tvSb.append(getString(R.string.bsvw_swpn_all_close));
			mImgCenter.setAlpha(50);
			mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
			mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
			mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
		} else {// 其它状态
			// In the mixed case the label lists the open ways in the order one, two, three. For
			// example, state 5 gives path one, then the separator, then path three.
			mImgCenter.setAlpha(255);
			if (onoff1) {
				mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
				tvSb.append(getString(R.string.bsvw_swpn_path_one));
			} else {
				mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
			}
			if (onoff2) {
				mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
				// The separator is added only when an earlier way has already been appended, so it
				// never leads the label.
				if (tvSb.length() > 0) {
					tvSb.append(getString(R.string.bsvw_swpn_separ)).append(
							getString(R.string.bsvw_swpn_path_two));
				}else{
					tvSb.append(getString(R.string.bsvw_swpn_path_two));
				}
			} else {
				mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
			}
			if (onoff3) {
				mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
				if (tvSb.length() > 0) {
					tvSb.append(getString(R.string.bsvw_swpn_separ)).append(
							getString(R.string.bsvw_swpn_path_three));
				}else{
					tvSb.append(getString(R.string.bsvw_swpn_path_three));
				}
			} else {
				mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
			}
		}

		// The size passed here is always normalTxtSize, because textSize is never changed.
		setCenterTextColor(mCurText, tvSb.toString(), textSize);
	}

	private void setCenterTextColor(TextView tv, String text, int tvsize) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tvsize);
		// Only the first '|' in the text gets the semi-transparent white span, and any later ones
		// keep the TextView's own colour.
		if (text.contains("|")) {
			SpannableString ss = new SpannableString(text);
			int colorStart = text.indexOf("|");
			ForegroundColorSpan span = new ForegroundColorSpan(0x80FFFFFF);
			ss.setSpan(span, colorStart, colorStart + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
		} else {
			tv.setText(text);
		}
	}
}
