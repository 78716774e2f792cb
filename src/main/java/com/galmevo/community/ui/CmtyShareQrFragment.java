/*
 * Shows a QR code for sharing the current community, built in the background from the share code
 * held by the community interface, with the user's role portrait composed as its centre image. On
 * view creation and on each refresh click it asks for a new share code, arms a 30-second timeout
 * that alerts and closes the page, and draws whatever code the interface already holds. When kit
 * event 513 arrives the timeout is removed and the QR is rebuilt from the current code. Once a QR
 * is shown it is labelled with an expiry ten minutes ahead, and a delayed task then swaps that
 * label for the refresh button. The encoding subscription is disposed on pause and destroy, and
 * both bitmaps are recycled on destroy.
 */
package com.galmevo.community.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 分享二维码页面
 */
public class CmtyShareQrFragment extends BaseFragment implements KitEventHandler {
    // 停留在这个页面最大超时时间
    private static final int REFRESH_GAP = 10 * 60 * 1000;
    // 获取推送码最大超时时间
    private static final int REQUST_TIME_OUT = 30 * 1000;

    private View mViewQrBg;
    private ImageView mIvQr;
    private TextView mTvApproval;
    private TextView mTvDesc;
    private TextView mTvTime;
    private TextView mTvRefresh;
    /**
     * Built lazily by showLoadingAnim and reused on later calls; showQrCode cancels it once a
     * bitmap is ready.
     */
    private ObjectAnimator mAnimator;

    /**
     * Latest encoded QR, set on the main thread by the subscriber and recycled in onDestroy.
     */
    private Bitmap mBmQr;
    /**
     * Composite role portrait, assigned on the encoding thread inside the map step and passed to
     * the QR encoder as its centre image; may be null when a resource fails to decode.
     */
    private Bitmap mBmIcon;
    /**
     * Subscription of the current encoding pipeline; refreshQr disposes a live one before starting
     * another, and pause and destroy dispose it so no result reaches showQrCode after the page
     * stops.
     */
    private Disposable mDisposable;

    private CmntyInterface mCmntyInterface;
    private CmntyUserInterface mCmntyUserInterface;

    /**
     * No arguments are passed; everything the page needs comes from the shared API factory.
     */
    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, CmtyShareQrFragment.class);
    }

    @Override
    protected boolean initDatas() {
        // Both interfaces come from the shared factory cast to CmntyApiFactory; the method returns
        // false when either one is missing.
        mCmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        return mCmntyUserInterface != null && mCmntyInterface != null;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_share_qr);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Events are received from creation until destroy. Of the ones registered, only 513 is acted on.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 513, 515);
        // 在页面创建步骤，先请求分享码
        mCmntyInterface.requestShareCode();
        // 记录请求的时间，超时当页面请求返回失败处理
        postDelay(mTimeoutTask, REQUST_TIME_OUT);
        // 判断是否以前有过二维码缓存，有缓存则改变页面显示，否则显示加载画面
        refreshQr();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops event 513 from reaching refreshQr once the page is being torn down.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // Fields are nulled after recycling so nothing later holds a recycled bitmap.
        if (mBmIcon != null) {
            mBmIcon.recycle();
            mBmIcon = null;
        }

        if (mBmQr != null) {
            mBmQr.recycle();
            mBmQr = null;
        }

        // Called after the subscription and bitmaps are released, to clear the tasks this page
        // posted.
        removeAllPost();
    }

    @Override
    public void onCompatResume() {
        // Nothing restarts here: a pipeline disposed in onCompatPause only runs again after a
        // refresh click or event 513.
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // 这里需要中断，防止这个页面暂停或销毁时，线程还在执行转换
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            // Nulling the field lets the next refreshQr start a new pipeline without disposing
            // again.
            mDisposable = null;
        }
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_share_title));
        mViewQrBg = findViewById(R.id.cmty_view_share_qr_bg);
        mIvQr = (ImageView) findViewById(R.id.cmty_iv_share_qr);
        mTvApproval = (TextView) findViewById(R.id.cmty_tv_share_need_approval);
        mTvDesc = (TextView) findViewById(R.id.cmty_tv_share_invite_desc);
        mTvTime = (TextView) findViewById(R.id.cmty_tv_share_qr_overdue_time);
        mTvRefresh = (TextView) findViewById(R.id.cmty_btn_share_refresh_qr);

        setOnClickListener(mTvRefresh);
        // Every status view starts hidden and the spinner runs until the first QR bitmap arrives.
        showLoadingAnim();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Repeats the creation-time steps; the QR already on screen stays until the new one is
        // encoded, because refreshQr does not switch back to the loading view.
        if (v.getId() == R.id.cmty_btn_share_refresh_qr) {
            // 用户点了刷新按钮，需要重新请求一个新码
            mCmntyInterface.requestShareCode();
            // 记录请求的时间，超时当页面请求返回失败处理
            postDelay(mTimeoutTask, REQUST_TIME_OUT);
            // 刷新二维码
            refreshQr();
        }
    }

    /**
     * 显示加载中界面
     */
    private void showLoadingAnim() {
        mViewQrBg.setVisibility(View.INVISIBLE);
        mTvApproval.setVisibility(View.INVISIBLE);
        mTvDesc.setVisibility(View.INVISIBLE);
        mTvTime.setVisibility(View.INVISIBLE);
        mTvRefresh.setVisibility(View.INVISIBLE);

        // CENTER keeps the spinner at its own size and the white filter tints it; showQrCode
        // undoes both before setting the bitmap.
        mIvQr.setScaleType(ImageView.ScaleType.CENTER);
        mIvQr.setImageResource(R.drawable.comm_loading);
        mIvQr.setColorFilter(ThemeManager.getColor(R.color.comm_white));
        // One animator is made and then reused: a full 0 to 360 degree turn every 1200 ms,
        // repeating until showQrCode cancels it.
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(mIvQr, "rotation", 0f, 360f);
            mAnimator.setDuration(1200L);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mAnimator.setInterpolator(new FastOutSlowInInterpolator());
        }
        mAnimator.start();
    }

    /**
     * 转换成二维码成功之后，显示二维码
     */
    private void showQrCode() {
        // Runs on the main thread from the encoding subscriber; the refresh button is hidden
        // because a fresh code is now on screen.
        mTvRefresh.setVisibility(View.INVISIBLE);
        mViewQrBg.setVisibility(View.VISIBLE);
        mTvDesc.setVisibility(View.VISIBLE);
        mTvTime.setVisibility(View.VISIBLE);

        // Cancelling leaves the view at whatever angle the spin had reached, so rotation is reset
        // to 0 before the QR is drawn.
        mAnimator.cancel();
        mIvQr.setRotation(0);
        // FIT_XY stretches the bitmap to the view bounds.
        mIvQr.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvQr.clearColorFilter();
        mIvQr.setImageBitmap(mBmQr);

        handleApprovalTips();

        // Nickname first, then the formatted account name, then empty text, so the description
        // format never receives null.
        String userNickName = mCmntyUserInterface.getUserNickName();
        if (SysUtils.Text.isEmpty(userNickName)) {
            userNickName = CmtyMenuUtils.formatUserName(mCmntyUserInterface.getUserName());
        }

        if (userNickName == null) {
            userNickName = "";
        }

        // The community name falls back to the default name string when the interface returns an
        // empty one.
        mTvDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.cmty_share_desc), userNickName,
                TextUtils.isEmpty(mCmntyInterface.getName()) ?
                        getStringSafely(R.string.cmty_default_name) : mCmntyInterface.getName()));

        // Example: shown at 14:05, the label reads 14:15, since REFRESH_GAP is 10 × 60 × 1000 =
        // 600000 ms.
        long nowTime = System.currentTimeMillis();
        long overdueTime = nowTime + REFRESH_GAP;
        String formatTime = SysUtils.Time.getFormatTime("HH:mm", overdueTime);
        mTvTime.setText(SysUtils.Text.format(ThemeManager.getString(R.string.cmty_share_overdue_time), formatTime));

        // Removing first leaves a single pending refresh task, timed from the latest QR.
        removePost(mRefreshTask);
        postDelay(mRefreshTask, REFRESH_GAP);
    }

    private void handleApprovalTips() {
        // 需要审核的需要在提示信息中加入额外的提示信息
        int handle = mCmntyUserInterface.getCurCmntyHandle();
        boolean needApproval = mCmntyUserInterface.getApprovalEnable(handle);
        // GONE rather than INVISIBLE takes the approval line out of the layout when approval is
        // off.
        if (needApproval) {
            mTvApproval.setVisibility(View.VISIBLE);
        } else {
            mTvApproval.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新分享二维码
     */
    private void refreshQr() {
        // 二维码内容
        final String content = mCmntyInterface.getShareCode();
        // 二维码内容为空，直接返回
        if (SysUtils.Text.isEmpty(content)) {
            // With no code yet the screen keeps its current state, the spinner on first open or
            // the previous QR after a refresh click; event 513 calls back in once a code exists.
            return;
        }
        // An encoding still running for an older code is dropped so only the newest result reaches
        // showQrCode.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        // The map step runs on a new thread, where the portrait is composed and the QR encoded
        // around it; the bitmap is delivered on the main thread.
        mDisposable = Observable.just(content)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String content) throws Exception {
                        // 获取用户头像图标
                        mBmIcon = getUserIcon();
                        // 生成二维码
                        return SysUtils.QRCode.encode(content, mBmIcon, false);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        mBmQr = bitmap;
                        // 返回二维码图片后，显示二维码图片
                        showQrCode();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 转换失败时保持当前显示
                    }
                });
    }

    /**
     * 获取用户的图标，生成一个带背景的二维图形
     */
    private Bitmap getUserIcon() {
        // The portrait resource is chosen from the user's role id.
        int roleId = mCmntyUserInterface.getRoldId();
        int iconRes = CmtyMenuUtils.getMemberPortraitResByRoleId(roleId);
        Bitmap bmIcon = BitmapFactory.decodeResource(getResources(), iconRes);
        Bitmap bmBg = BitmapFactory.decodeResource(getResources(), R.drawable.cmty_member_bg);
        // If either resource fails to decode, null is returned and becomes mBmIcon.
        if (null == bmBg || null == bmIcon) {
            return null;
        }

        int bgW = bmBg.getWidth();
        int bgH = bmBg.getHeight();
        int iconW = bmIcon.getWidth();
        int iconH = bmIcon.getHeight();

        // 生成要处理的图片
        Bitmap bmRet = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bmRet);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 把背景图和图标都画上去
        canvas.drawBitmap(bmBg, 0, 0, paint);
        // Integer centring: a 120×120 background with an 80×80 icon puts the icon at (20, 20); for
        // 121 wide, (121 − 80) / 2 truncates to 20.
        canvas.drawBitmap(bmIcon, (bgW - iconW) / 2, (bgH - iconH) / 2, paint);
        return bmRet;
    }

    @Override
    public void onKitEventReceived(int eventID, int errCode, int errParam) {
        // When initDatas fails, nothing happens and the timeout stays armed.
        if (eventID == 513) {
            // 分享码请求成功，取消超时处理
            if (initDatas()) {
                removePost(mTimeoutTask);
                // 重新获取推送码，刷新二维码
                refreshQr();
            }
        }
    }

    /**
     * Posted 30 seconds after each share-code request and removed on event 513; if it fires, the
     * page reports the time-out and closes.
     */
    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // 先弹窗告知用户失败
            showAlert(ThemeManager.getString(R.string.cmty_share_server_time_out));
            // 失败之后直接返回上一个页面
            finish();
        }
    };

    /**
     * Fires ten minutes after a QR is shown: the expiry label is hidden and the refresh button
     * offered, while the expired QR image stays visible.
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            mTvTime.setVisibility(View.INVISIBLE);
            mTvRefresh.setVisibility(View.VISIBLE);
        }
    };
}
