/*
 * Shows the brand list for one remote category, fetched through native calls. onStart sends the
 * request, and when event 1735 arrives while the page is resumed, the brands are read and grouped
 * by the first character of their upper-case pinyin. The groups are flattened into header rows and
 * brand rows for a one-column RecyclerView. A side letter bar jumps to a group header, and the
 * search box filters names by substring and rebuilds the same rows. Tapping a brand opens the
 * match-code page and closes this one, while a loading dialog covers the wait.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtBrands;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.ui.data.BrandData;
import com.galmevo.mcbbldirt.ui.data.BrandGroupData;
import com.galmevo.mcbbldirt.ui.holder.BrandDetailHolderData;
import com.galmevo.mcbbldirt.ui.holder.BrandLetterGroupHolderData;
import com.galmevo.view.custom.CustomProgressBarDialog;
import com.galmevo.view.custom.SideLetterBar;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.PinyinUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class BldIrtBrandFragment extends BaseFragment implements KitEventHandler{
    /**
     * Timeout for the loading dialog: after 15 000 ms it is closed and a time-out toast is shown.
     */
    private static final int                        DELAY_LOADING_DIALOG_MS = 15 * 1000;
    /**
     * Delay before the dialog is shown after the request, and before it is closed after the result
     * event, so very quick responses never flash it.
     */
    private static final int                        DELAY_LOADING_MS = 300;
    /**
     * The grid has a single column, and every row is given this span size, so each header and
     * brand fills the full width.
     */
    private static final int                        GRID_SPAN_ITEM = 1;
    private GridLayoutManager                       mBrandManager;
    private BaseRecyclerAdapter                     mBrandAdapter;

    // 长虹容错
    private static final String BRAND_NAME_CHANGHONG = "长虹";
    /**
     * 长虹 is stored as 唱虹 while its pinyin initial is taken in filterBrandDataToGroupAndSort, and
     * refreshBrandList puts 长虹 back when it builds the row, so the displayed name never changes.
     */
    private static final String BRAND_NAME_CHANGHONG_CHANGE = "唱虹";

    private TextView                                mTxtSearch;
    private EditText                                mEditSearch;
    private ImageView                               mImgBack;
    private RecyclerView                            mRecycleBrand;
    private SideLetterBar                           mSideLitter;

    /**
     * Flattened adapter rows: each letter header is followed by its brands, and scrollToLetter
     * finds headers here by position.
     */
    private List<BaseHolderData>                    mBrandDataList = new ArrayList<BaseHolderData>();
    // DATA
    private List<BrandData>                         mBrandDetailDataList = new ArrayList<BrandData>();
    /**
     * Reused and returned by filterBrandDataToGroupAndSort, so its contents change on every
     * regroup, including searches.
     */
    private List<BrandGroupData>                    mGroupBrandDataList = new ArrayList<BrandGroupData>();
    private CustomProgressBarDialog                 mLoadDialog = null;
    /**
     * Category byte from the arguments, passed to both native calls and on to the match-code page;
     * it defaults to 2.
     */
    private byte                                    mCategory;
    /**
     * Created on the thread that builds the fragment; it carries the delayed show, timeout and
     * dismiss runnables.
     */
    private Handler                                 mHandler =  new Handler();
    /**
     * Stores the handle and category under the same keys that getExtras reads, then opens this
     * fragment in a SimpleActivity.
     */
    public static void showThisPage(Context context, int mHandle , byte category) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle" , mHandle);
        bundle.putByte("type", category);
        SimpleActivity.startFragment(context , BldIrtBrandFragment.class, bundle);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for event 1735 only while resumed, so a result that arrives while the page is
        // paused is not handled here.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1735);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initField() {
        // 初始化载入弹窗
        mLoadDialog = new CustomProgressBarDialog(getContext());
        mLoadDialog.setMsg(getString(R.string.common_loading_wait));
        mLoadDialog.setCancelable(false);

        getExtras();
        setTitleVisibility(false);
    }

    @Override
    protected boolean initDatas() {

        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_brand_list);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 返回结果为0，则表示请求已发出，等待结果事件
        if (McbBldIrtInfo.jniQueryBrandList(mCategory) == 0) {
            // 延时300ms显示载入弹窗
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoadDialog();
                }
            }, DELAY_LOADING_MS);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // 页面停止时需要关闭载入弹窗
        dismissLoadingDialog();
    }

    /**
     * Closes any dialog already showing first, which also removes an older timeout, so only one 15
     * s timeout is pending at a time.
     */
    private void showLoadDialog() {
        dismissLoadingDialog();
        mLoadDialog.show();

        // 设定定时取消加载
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                AlertToast.showAlert(ThemeManager.getString(R.string.bldirt_time_out));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * 关闭弹窗
     * @return  true - 实际关闭了正在显示的弹窗
     */
    private boolean dismissLoadingDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            // Removes every runnable pending on mHandler, not just the timeout, but only when a
            // dialog is actually showing.
            mHandler.removeCallbacksAndMessages(null);
            mLoadDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取Extra
     */
    private void getExtras() {
        mHandle = getArguments().getInt("bf.k.handle", 0);
        // Falls back to category 2 when the caller passed no "type" value.
        mCategory = getArguments().getByte("type", (byte) 2);
    }

    @Override
    protected void initView() {
        mImgBack = (ImageView) findViewById(R.id.img_title_back);

        // Search Param
        mTxtSearch = (TextView) findViewById(R.id.txt_search);
        mEditSearch = (EditText) findViewById(R.id.edit_brand_search);
        mEditSearch.clearFocus();
        // List Params
        mRecycleBrand = (RecyclerView) findViewById(R.id.rc_bld_brand);
        // Brand Litter Params
        mSideLitter = (SideLetterBar) findViewById(R.id.bld_brand_slid_letter_bar);
        // Recycler
        mBrandAdapter = SimpleAdapterHelper.recyclerAdapter();
        mBrandManager = new GridLayoutManager(getContext(), GRID_SPAN_ITEM);
        mBrandManager.setOrientation(RecyclerView.VERTICAL);
        mBrandManager.setSpanSizeLookup(new SimpleGridSpan(mBrandAdapter, GRID_SPAN_ITEM));
        mRecycleBrand.setLayoutManager(mBrandManager);
        mRecycleBrand.setAdapter(mBrandAdapter);

        // SideBar
        mSideLitter.setTextColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc, ThemeManager.getColor(R.color.comm_grayer)));
        mSideLitter.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background, ThemeManager.getColor(R.color.comm_white)));
        mSideLitter.setTextSise(SysUtils.Dimen.dp2px(14.0F));
        // Each letter change scrolls the list, whether it is the first touch or a later one.
        mSideLitter.setOnLetterChangedListener(new SideLetterBar.IOnLetterChangedListener() {

            @Override
            public void onLetterChanged(String letter, boolean isFirstEntry) {
                scrollToLetter(letter);
            }
        });

        setOnClickListener(mImgBack, mTxtSearch);
    }

    /**
     * Scans the rows in order and stops at the first header whose text equals the letter, pinning
     * it to the top with offset 0; a letter with no header leaves the list where it is.
     */
    private void scrollToLetter(String letter) {
        if (mBrandDataList == null) {
            return ;
        }
        for (int i = 0; i < mBrandDataList.size(); i++) {
            BaseHolderData data = mBrandDataList.get(i);
            if (data == null || !(data instanceof BrandLetterGroupHolderData)) {
                continue;
            }
            if (letter.equals(((BrandLetterGroupHolderData)data).mDesc)) {
                mBrandManager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    /**
     * Clears both lists first, so a failed parse or a null brand array leaves them empty, and
     * refreshBrandList then returns without touching the adapter.
     */
    private void getBrandData() {
        mBrandDataList.clear();
        mBrandDetailDataList.clear();
        ClibBldIrtBrands brands = new ClibBldIrtBrands();
        // 解析成功
        if (KitRs.clibRsMap(McbBldIrtInfo.jniGetBrandList(JniUtil.toJniClassName(ClibBldIrtBrands.class), brands)) == 0) {
            // 校验
            if (brands.mBrands == null) {
                return ;
            }
            for (String brand : brands.mBrands) {
                mBrandDetailDataList.add(new BrandData(brand));
            }
        }
    }

    /**
     * Appends rows to mBrandDataList without clearing it, so callers clear it first, as
     * getBrandData and searchBrand do; an empty or null input changes nothing and leaves the
     * adapter as it was.
     */
    private void refreshBrandList(List<BrandData> brands) {
        if (brands == null || brands.size() == 0) {
            return ;
        }
        List<BrandGroupData> list = filterBrandDataToGroupAndSort(brands);
        setLetters(list);
        // 重新排序后数据拆分存储
        Set<String> letterSet = new HashSet<>();
        for (BrandGroupData brandGroup : list) {
            // 校验组数据
            if (brandGroup == null) {
                continue;
            }
            // 字母
            if (!letterSet.contains(brandGroup.letter)) {
                BrandLetterGroupHolderData leftData = new BrandLetterGroupHolderData();
                leftData.mItemSpanSize = GRID_SPAN_ITEM;
                leftData.mDesc = brandGroup.letter;
                leftData.mOriData = brandGroup;
                // 插入字母分组
                mBrandDataList.add(leftData);
            }

            letterSet.add(brandGroup.letter);
            // 品牌
            if (brandGroup.letter == null || brandGroup.letter.isEmpty() || brandGroup.brands == null) {
                continue;
            }
            for (BrandData brand : brandGroup.brands) {
                BrandDetailHolderData leftData = new BrandDetailHolderData();
                leftData.mItemSpanSize = GRID_SPAN_ITEM;
                // 容错"唱虹"
                if (BRAND_NAME_CHANGHONG_CHANGE.equals(brand.brandName)) {
                    brand.brandName = BRAND_NAME_CHANGHONG;
                }
                leftData.mDescLeft = brand.brandName;
                leftData.mOriData = brand;
                leftData.mItemClickListener = mBrandClickListener;
                mBrandDataList.add(leftData);
            }
        }

        mBrandAdapter.updateData(mBrandDataList);
        mBrandAdapter.notifyDataSetChanged();
    }

    /**
     * The bar receives one entry per group, in sorted group order, so its letters match the
     * headers in the list.
     */
    private void setLetters(List<BrandGroupData> sortedBrandData) {
        String[] letters = new String[sortedBrandData.size()];
        for (int i = 0; i < sortedBrandData.size(); i++) {
            letters[i] = sortedBrandData.get(i).letter;
        }
        mSideLitter.setLetterDesc(letters);
        mSideLitter.invalidate();
    }

    /**
     * Groups brands by the first character of their pinyin. For example, names whose pinyin is
     * HAIER, HISENSE and TCL become group H with two brands and group T with one. A name whose
     * pinyin is null or empty is dropped. If the pinyin tool throws, the groups built so far are
     * returned as they stand.
     */
    private List<BrandGroupData> filterBrandDataToGroupAndSort(List<BrandData> brands) {
        // 初始化
        mGroupBrandDataList.clear(); // 清空原有数据
        try {
            // 拆分
            Set<String> letterSet = new HashSet<>();
            for (BrandData brand : brands) {
                if (brand == null || brand.equals("")) {
                    continue;
                }
                // 容错"唱虹"
                if (BRAND_NAME_CHANGHONG.equals(brand.brandName)) {
                    brand.brandName = BRAND_NAME_CHANGHONG_CHANGE;
                }
                // 获取名字
                String pinyinStr = PinyinUtils.getUpperCasePinYin(brand.brandName);
                if (pinyinStr == null || "".equals(pinyinStr)) {
                    continue;
                }
                String letter = pinyinStr.substring(0, 1);
                // 字母已存在
                if (letterSet.contains(letter)) {
                    // Adds the brand to the existing group with the same letter; the letter set
                    // ensures only one such group exists.
                    for (BrandGroupData group : mGroupBrandDataList) {
                        if (letter.equals(group.letter)) {
                            group.brands.add(brand);
                        }
                    }
                } else { // 尚未生成
                    // 记录
                    letterSet.add(letter);
                    // 新建分类组
                    BrandGroupData newBrandGroup = new BrandGroupData();
                    // 设定字母
                    newBrandGroup.letter = letter;
                    // 新建品牌列表
                    newBrandGroup.brands = new ArrayList<>();
                    // 牌子加入组数据成员
                    newBrandGroup.brands.add(brand);
                    // 组数据加入分类集合总
                    mGroupBrandDataList.add(newBrandGroup);
                }

                // 排序
                Collections.sort(mGroupBrandDataList);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }


        return mGroupBrandDataList;
    }

    @Override
    public void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.img_title_back) {
            finish();
        } else if (id == R.id.txt_search) {
            // Search results go through the same grouping and row building as the full list.
            refreshBrandList(searchBrand());
        }
    }

    /**
     * Does a case-sensitive substring match on brand names. An empty trimmed query matches every
     * name, so the full list is rebuilt. When nothing matches, the adapter is emptied here,
     * because refreshBrandList ignores an empty list.
     */
    private List<BrandData> searchBrand() {
        List<BrandData> searchRls = new ArrayList<>();
        String searchName = mEditSearch.getText().toString().trim();
        if (searchName == null || "".equals(mEditSearch)) {
            return mBrandDetailDataList;
        }
        // Clears the old rows before refreshBrandList appends the filtered ones.
        mBrandDataList.clear();
        mGroupBrandDataList.clear();
        for (BrandData brandData : mBrandDetailDataList) {
            if (!brandData.brandName.contains(searchName)) {
                continue;
            }
            searchRls.add(brandData);
        }
        if (searchRls.isEmpty()) {
            mBrandAdapter.updateData(mBrandDataList);
            mBrandAdapter.notifyDataSetChanged();
        }
        return searchRls;
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        // Reads the native result, rebuilds all rows, and closes the dialog after 300 ms.
        if (eventId == 1735) {
            getBrandData();
            refreshBrandList(mBrandDetailDataList);
            // 延时300ms取消等待载入
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, DELAY_LOADING_MS);
        }
    }

    /**
     * Only brand rows get this listener; it passes the displayed name, with 长虹 already restored,
     * to the match-code page.
     */
    private IItemClickListener mBrandClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (data instanceof BrandDetailHolderData) {
                BrandDetailHolderData brand = (BrandDetailHolderData) data;
                BldIrtMatchCodeFragment.showThisPage(getContext(), mHandle, mCategory, brand.mDescLeft);
                finish();
            }
        }
    };
}
