/*
 * Shows a list of feedback topics at one of two levels, and is opened only through showThisPage,
 * which packs a title, a page type and a contact string into a Bundle and starts the page inside
 * SimpleActivity. initField copies the type and contact from mExtra, and initDatas accepts only
 * types 1 and 2. initView shows a two-colour contact line only on type 1. refreshPageUi lists a
 * header row and then the rows FeedBackHelper builds for the type. Tapping a row either reopens
 * this page at type 2 or opens the detail page.
 */
package com.galmevo.aprivate.ui.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivFeedBackMainFragment extends BaseListFragment {
    private static final String KEY_PAGE_TYPE = "fbf.k.page_type";
    private static final String KEY_TO_CONTACT = "fbf.k.contact";

    private TextView mTxtContact;

    /**
     * Replaced in initField by the Bundle value, so the 1 here only holds until then.
     */
    private byte mPageType = 1;
    private String mToContact;

    private IItemClickListener<BaseHolderData> mItemClickListener =
            new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData item) {
            if (item instanceof FeedBackItemData) {
                FeedBackItemData itemData = (FeedBackItemData) item;
                String title = itemData.title;
                byte itemType = itemData.getType();
                // A row of type 112 opens this same page again as type 2, carrying the contact-way
                // string as its contact. Any other row opens the detail page with the current page
                // type and the row's own type.
                if (itemType == 112) {
                    String contactWay = ThemeManager.getString(R.string.priv_feedback_contact_way);
                    PrivFeedBackMainFragment.showThisPage(getContext(),
                            title, (byte) 2, contactWay);
                } else {
                    PrivFeedBackDetailFragment.showThisPage(PrivFeedBackMainFragment.this,
                            title, mPageType, itemType);
                }
            }
        }
    };

    /**
     * 显示该页
     *
     * @param context 参照Acitvity
     * @param title 页面标题
     * @param pageType 页面类型
     * @param toContact 联系方式
     */
    public static void showThisPage(@NonNull Context context, String title, byte pageType,
                                    String toContact) {
        // The keys must match the ones initField reads back; the title goes under "bf.k.title",
        // which initField reads when mShowTitle is set.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putString(KEY_TO_CONTACT, toContact);
        bundle.putByte(KEY_PAGE_TYPE, pageType);
        SimpleActivity.startFragment(context, PrivFeedBackMainFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Bundle.getByte returns 0 when the key is missing, and initDatas rejects 0.
        mPageType = mExtra.getByte(KEY_PAGE_TYPE);
        mToContact = mExtra.getString(KEY_TO_CONTACT);
        // 设置标题
        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            title = SysUtils.Text.stringNotNull(title);
            mCtrlBarHelper.setTitle(title);
        }
    }

    @Override
    protected boolean initDatas() {
        // Only page types 1 and 2 have a header text and rows in refreshPageUi.
        return mPageType == 1
                || mPageType == 2;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.priv_layout_cmpg_feedback);
    }

    @Override
    protected void initView() {
        super.initView();
        mTxtContact = (TextView) findViewById(R.id.txt_feedback_contact);
        setItemDecoration(new SimpleItemDecoration(getContext()));

        // 设置联系方式
        if (mPageType == 1) {
            // 首个页面显示联系方式
            if (mToContact == null) {
                mTxtContact.setVisibility(View.GONE);
            } else {
                String contactDesc = getStringSafely(R.string.priv_feedback_contact_desc);
                // The description and the contact are joined into one string so each half can get
                // its own colour. With a 6-char description and an 11-char contact, the intro span
                // covers 0–6 and the main-colour span covers 6–17.
                SpannableString spannableText = new SpannableString(contactDesc + mToContact);
                ForegroundColorSpan introSpan = new ForegroundColorSpan(
                        UiShareData.sThemeManager.getColor(
                                R.styleable.CustomTheme_color_page_intro, 0xD9000000));
                ForegroundColorSpan contactSpan = new ForegroundColorSpan(mMainColor);
                spannableText.setSpan(introSpan, 0, contactDesc.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableText.setSpan(contactSpan, contactDesc.length(), spannableText.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mTxtContact.setVisibility(View.VISIBLE);
                mTxtContact.setText(spannableText);
            }
        } else {
            // Type 2, the level reached from a row of type 112, never shows the contact line.
            mTxtContact.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> datas = new ArrayList<>();
        // 添加提示条目
        SimpleTextData item = new SimpleTextData();
        // The header row comes first in every list and uses the page-intro background colour, with
        // comm_black_10 passed as the fallback.
        item.mBgColorRid = UiShareData.sThemeManager.getThemeResId(
                R.styleable.CustomTheme_color_page_intro_bg, R.color.comm_black_10);
        if (mPageType == 1) {
            item.title = ThemeManager.getString(R.string.priv_feedback_selt_problem);
        } else if (mPageType == 2) {
            item.title = ThemeManager.getString(R.string.priv_feedback_selt_context);
        }
        datas.add(item);
        // 添加可选条目
        List<FeedBackItemData> items = FeedBackHelper.buildPageItemDatas(mPageType, mItemClickListener);
        // A null or empty result adds nothing, leaving just the header row.
        if (!SysUtils.Arrays.isEmpty(items)) {
            datas.addAll(items);
        }
        updateListDatas(datas);
    }
}
