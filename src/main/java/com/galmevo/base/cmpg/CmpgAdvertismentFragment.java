/*
 * Shows a full-screen advert carousel that counts down and then leaves for the gesture-auth page
 * or the main page. initDatas loads the advert list and the show time in seconds from
 * AdvertismentHelper, and builds a one-second countdown timer. initView sets up a looping
 * horizontal RecyclerView with page snapping, starts the timer, and adds the skip button and logo
 * bar in code. refreshPageUi then fills the adapter from the advert list. On each tick the skip
 * label is updated and the carousel may move forward one page. Finishing the countdown, tapping
 * skip or opening an advert link all lead to jumpToMainPage, and isClicked lets only the first of
 * these navigate.
 */
package com.galmevo.base.cmpg;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.AdvertBean;
import com.galmevo.base.cmpg.data.PageAdvertData;
import com.galmevo.base.helper.AdvertismentHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 广告页
 */
public class CmpgAdvertismentFragment extends BaseFragment implements IItemClickListener<PageAdvertData>,
View.OnClickListener{

    private static final String TAG = "CmpgAdvertFragment";
    private RecyclerView                        mRecyclerView;
    private RelativeLayout                      mRootView;
    private LinearLayout                        mLogoLayout;
    private ImageView                           mAdverImg;
    private TextView                            mJump;
    private ImageView                           mLogoImg;
    /**
     * Total advert time in seconds; the timer multiplies it by 1000, and scrollNext divides it
     * among the adverts.
     */
    private int                                 mAdShowTime;
    /**
     * Number of pages advanced so far; scrollNext stops once this reaches the last advert index.
     */
    private int                                 mCurScrolled;
    private SimpleLoopAdapter                   mLoopAdapter;
    private SimpleLoopAdapter.LoopLayoutManager manager;
    /**
     * Set by the first user action that navigates away; onFinish, onClick and showWebView check it
     * so that navigation happens only once.
     */
    private boolean                             isClicked       = false;
    private List<BaseHolderData>                mDataSource     = new ArrayList<>();
    private List<AdvertBean>                    mAdvList        = new ArrayList<>();
    private CountDownTimer                      mDownTimer      = null;

    /**
     * Opens this fragment inside a SimpleActivity with three fixed boolean extras.
     */
    public static void showThisPage(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", false);
        bundle.putBoolean("ba.k.icb", false);
        bundle.putBoolean("ba.k.ifs", true);
        SimpleActivity.startFragment(context, CmpgAdvertismentFragment.class, bundle);
    }


    /**
     * Negative counts are shown as 0. The text is written only while the fragment is added,
     * because getString needs an attached context. For example, a count of 3 shows the skip string
     * followed by " 3".
     */
    private void refreshTextView(int cutdown) {
        if (cutdown < 0) {
            cutdown = 0;
        }

        if (isAdded()) {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.bsvw_advert_jump))
                    .append(" ")
                    .append(cutdown);
            mJump.setText(builder.toString());
        }
    }

    /**
     * Moves the carousel forward whenever another full share of the show time has passed. Example
     * with a 9-second show time and 3 adverts: widthUnit is 3 and times is 2. At cutdown 6
     * (elapsed 3) it scrolls and mCurScrolled becomes 1. At cutdown 3 (elapsed 6) it scrolls and
     * mCurScrolled becomes 2. At cutdown 0 it stops because times is no longer greater than
     * mCurScrolled.
     */
    private void scrollNext(int cutdown) {
        int widthUnit = 1;
        int times = 0;

        if(mAdvList != null && mAdvList.size() > 0) {
            // Integer division: 5 seconds with 3 adverts gives 1 second per page. More adverts
            // than seconds gives 0, which the guard below treats as never scrolling.
            widthUnit = mAdShowTime / mAdvList.size();
            times = mAdvList.size()-1;
        }
        // 总时间更新到能展示最后一张图才滑动
        if (times <= 0 || times <= mCurScrolled || widthUnit <= 0 || mAdShowTime-cutdown < widthUnit) {
            return ;
        }
        // 滑动时间控制防重复滑动
        if ((mAdShowTime-cutdown) % widthUnit != 0) {
            return ;
        }
        // 滑动时间减少为(对应滑动图片使用的展示时间), 非真正的时间
        // 获取一个图片展示的时间与广告更新时间差值判断

        if (null != mLoopAdapter) {
            Log.Fragment.d("lllyyy Scroll to Next");
            // The counter is raised before scrolling, so the cap checked above matches the number
            // of pages already shown.
            mCurScrolled++;
            mLoopAdapter.scrollToNext();
        }
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when at least one advert is available. The timer is created only for a
        // positive show time; with none there is no countdown and no automatic jump.
        mAdvList = AdvertismentHelper.getInstance().getAdvImgPath();
        mAdShowTime = AdvertismentHelper.getInstance().getAdvShowTime();
        if (mAdShowTime > 0) {
            // The total runs in milliseconds with one tick per second.
            mDownTimer = new CountDownTimer(mAdShowTime*1000, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Truncating division turns milliseconds into whole seconds, so 8999 ms counts
                    // as 8.
                    int cutdown = (int) (millisUntilFinished / 1000L);
                    refreshTextView(cutdown);
                    scrollNext(cutdown);
                }

                @Override
                public void onFinish() {
                    // Skipped when a tap has already navigated, so the page is not opened twice.
                    if (!isClicked) {
                        jumpToMainPage();
                    }
                }
            };
        }
        return mAdvList.size() > 0;
    }

    /**
     * Tries the gesture page first and opens the main page only if that call returns false. This
     * page finishes in both cases.
     */
    public void jumpToMainPage() {
        // 跳转手势密码界面
        boolean skiped = UiShareData.sCmpgManager.gotoAuthGesturePage(getContext(), new Bundle());
        if (!skiped) {
            // 跳转主页面
            UiShareData.sCmpgManager.gotoMainPage(getContext(), null);
        }

        finish();
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mRootView = (RelativeLayout) findViewById(R.id.advertisement_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.bsvw_advert_recycler);
        hideBottomBtn();
        mCtrlBarHelper.setVisibility(false);
        // A horizontal, non-reversed looping manager; together with PagerSnapHelper, each fling
        // settles on exactly one advert.
        manager = new SimpleLoopAdapter.LoopLayoutManager(mRecyclerView.getContext(), LinearLayout.HORIZONTAL, false);
        mLoopAdapter = SimpleAdapterHelper.loopAdapter();
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mLoopAdapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
        // The timer is started here rather than in initDatas, so ticks begin only after the
        // adapter is attached.
        if (mDownTimer != null) {
            mDownTimer.start();
        }
        setLayoutParams();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Cleared first so that calling refresh again rebuilds the list instead of appending
        // duplicates; each item gets this fragment as its listener so taps reach onItemClick.
        mDataSource.clear();
        for (AdvertBean bean : mAdvList) {
            PageAdvertData data = new PageAdvertData();
            data.mImgPath = bean.mLocalPath;
            data.mPageUrl = bean.mPageUrl;
            data.mItemListener = this;
            mDataSource.add(data);
        }
        mLoopAdapter.updateAndNotifyData(mDataSource);
    }

    @Override
    public void onItemClick(View view, PageAdvertData bean) {
        // showWebView ignores empty URLs and any tap after the first navigation.
        showWebView(bean.mPageUrl);

    }

    @Override
    public void onClick(View v) {
        // The timer is cancelled so onFinish cannot fire after this manual jump; isClicked also
        // blocks repeated taps.
        if (v == mJump) {
            if (!isClicked) {
                isClicked = true;
                if (mDownTimer != null) {
                    mDownTimer.cancel();
                }

                jumpToMainPage();
            }
        } else if (v == mLogoLayout || v == mLogoImg) {
            // Stops the countdown so it cannot auto-navigate while the ad link is being handled.
            //获取当前第一个可见位置
            int firstVisiblePosition = manager.findFirstVisibleItemPosition() % mAdvList.size();
            String pageUrl = mAdvList.get(firstVisiblePosition).mPageUrl;
            // With an empty URL the timer keeps running, because showWebView does nothing in that
            // case.
            if (!TextUtils.isEmpty(pageUrl) && mDownTimer != null) {
                mDownTimer.cancel();
            }
            showWebView(pageUrl);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // The timer is cancelled only when the activity is finishing; a plain stop, such as going
        // to the background, leaves the countdown running.
        if (mDownTimer != null && getActivity() != null && getActivity().isFinishing()) {
            mDownTimer.cancel();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_advert);
    }

    /**
     * Builds the logo bar, the skip button and the logo image in code, sized from the screen
     * height. On a 1920 px tall screen the bar is 385 px high, the skip button is 199 by 94 with
     * 67 px margins, and the logo is 189 px square.
     */
    private void setLayoutParams() {
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParams.height = (int) (0.20089787f * SysUtils.Screen.getScreenHeight());
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLogoLayout = new LinearLayout(getContext());
        mLogoLayout.setLayoutParams(logoParams);
        mLogoLayout.setGravity(Gravity.CENTER);
        mLogoLayout.setBackgroundResource(R.color.comm_black_10);
        // addView appends the bar after the layout's existing children, so it is drawn above them.
        mRootView.addView(mLogoLayout);

        RelativeLayout.LayoutParams jumpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        jumpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        jumpParams.rightMargin = (int) (0.03515625f * SysUtils.Screen.getScreenHeight());
        jumpParams.topMargin = (int) (0.03515625f * SysUtils.Screen.getScreenHeight());
        // These fixed sizes replace the MATCH_PARENT values passed to the constructor.
        jumpParams.width = (int) (0.10390625f * SysUtils.Screen.getScreenHeight());
        jumpParams.height = (int) (0.04921875f * SysUtils.Screen.getScreenHeight());
        mJump = new TextView(getContext());
        mJump.setLayoutParams(jumpParams);
        mJump.setTextColor(getResources().getColor(R.color.comm_white));
        mJump.setBackgroundResource(R.drawable.bsvw_selector_advertisement_jump);
        mJump.setClickable(true);
        mJump.setGravity(Gravity.CENTER);
        mJump.setPadding((int) getResources().getDimension(R.dimen.bsvw_item_small_padding),
                (int) getResources().getDimension(R.dimen.bsvw_item_small_padding),
                (int) getResources().getDimension(R.dimen.bsvw_item_small_padding),
                (int) getResources().getDimension(R.dimen.bsvw_item_small_padding));
        mJump.setLines(1);
        // onClick tells views apart by identity, so the skip button, the bar and the logo each
        // need this same listener.
        mJump.setOnClickListener(this);
        mRootView.addView(mJump);

        LinearLayout.LayoutParams logoImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoImgParams.height = (int) (0.09876543f * SysUtils.Screen.getScreenHeight());
        logoImgParams.width = (int) (0.09876543f * SysUtils.Screen.getScreenHeight());
        logoImgParams.gravity = Gravity.CENTER;
        mLogoImg = new ImageView(getContext());
        mLogoImg.setLayoutParams(logoImgParams);
        mLogoImg.setImageResource(R.drawable.bsvw_advertisement_logo);
        mLogoImg.setOnClickListener(this);
        // The bar and the image share one branch in onClick, so tapping either opens the visible
        // advert's link.
        mLogoLayout.setOnClickListener(this);
        mLogoLayout.addView(mLogoImg);
    }

    private void hideBottomBtn() {
        // Checks the API level, then hides the navigation bar only when the device
        // reports one.
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (checkDeviceHasNavigationBar()) {
                System.out.println("----系统版本:" + Build.VERSION.RELEASE);
                View decorView = getActivity().getWindow().getDecorView();
                // setSystemUiVisibility replaces the whole flag set, and Android clears this flag
                // again when the user touches the screen.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkDeviceHasNavigationBar() {

        if (Build.VERSION.SDK_INT >= 17) {
            Display d = getActivity().getWindowManager().getDefaultDisplay();

            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);
            return realDisplaySize.y == displaySize.y ? false : true;
        }

        boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !hasMenuKey && !hasBackKey;
    }


    private void showWebView(String url){
        //预留查看广告详情
        if (!TextUtils.isEmpty(url) && !isClicked) {
            // Setting isClicked here also stops the countdown's onFinish from navigating later,
            // even though the timer is not cancelled.
            isClicked = true;
            jumpToMainPage();

            // The web page is started after jumpToMainPage has launched the next page and finished
            // this one.
            CmpgWebViewFragment.showThisPage(getActivity(), "", url);
        }
    }

}
