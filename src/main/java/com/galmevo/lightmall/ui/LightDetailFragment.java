/*
 * Shows one lamp product's details over a background image taken from the page that opened it, and
 * lets the user mark or unmark the product for the shopping car. showThisPage puts the product id
 * in the bundle and stores the caller's view in BlurHelper. initField looks up the product and the
 * car from WebLampManager, and initDatas reads whether the product is already in the car. initView
 * fills the text fields, the image pager and the gesture handling. The mark toggled by the car
 * icon stays local in isAddShoppingCar and is written to the car only in backActivity, which the
 * back key, a tap on the layout and a downward fling all go through before finishing.
 */
package com.galmevo.lightmall.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.LampProduct;
import com.galmevo.lightmall.data.LampShoppingCar;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.lightmall.ui.view.BlurHelper;
import com.galmevo.lightmall.ui.view.DispatchRelativeLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LightDetailFragment extends BaseFragment {

    // 判断是否甩动
    protected static final float FLIP_DISTANCE = 100;
    private int mProductId;
    private LampProduct mLampProduct;
    private List<ViewPagerHolder> viewPageList;
    private WebLampManager mWebLampManager;
    private LampShoppingCar mLampShoppingCar;
    private DispatchRelativeLayout mDrlContainer;
    private ViewPager mShowPager;
    private ImageView mShopImg;
    private RelativeLayout mShopLin;
    private TextView textModle;
    private TextView textSize;
    private TextView textColor;
    private TextView textPower;
    private TextView textMaterial;
    private TextView textPrice;
    private GestureDetector mDetector;

    /**
     * Pending car state for this product. It starts from the car in initDatas, is flipped by the
     * car icon, and is compared with the car's real state in backActivity.
     */
    private boolean isAddShoppingCar = false;
    /**
     * 显示当前的产品详情界面
     * @param fragment
     * @param productId
     */
    public static void showThisPage( @NonNull BaseFragment fragment, int productId){
        // The id travels under the key "IDX", which initField reads back.
        Bundle bundle = new Bundle();
        bundle.putInt("IDX",productId);
        // 高斯模糊
        BlurHelper.getInstance().setBitmap(fragment.getView());
        SimpleActivity.startFragment(fragment.getContext(), LightDetailFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mProductId = mExtra.getInt("IDX");
        mWebLampManager = WebLampManager.getInstance();
        // Can be null when the manager does not know the id; initDatas reports that case, and
        // initProductInfo and initViewPager skip the product.
        mLampProduct = mWebLampManager.getLampById(mProductId);
        mLampShoppingCar = mWebLampManager.getShoppingCar();
    }

    @Override
    protected boolean initDatas() {
        if(mLampProduct!=null&&mLampShoppingCar!=null){
            // Read only when both the product and the car exist; otherwise the mark starts false.
            isAddShoppingCar = mLampShoppingCar.isAdded(mLampProduct);
        }
        // Reports whether the product was found.
        return mLampProduct!=null?true:false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ltml_layout_product_detail_fragment);
    }

    @Override
    protected void initView() {
        mDrlContainer = (DispatchRelativeLayout) findViewById(R.id.mall_product_lin);
        mShowPager = (ViewPager) findViewById(R.id.mall_show_product_pager);
        mShopImg = (ImageView) findViewById(R.id.mall_shop_img);
        textModle = (TextView) findViewById(R.id.mall_product_model_txt);
        textSize = (TextView) findViewById(R.id.mall_product_size_txt);
        textColor = (TextView) findViewById(R.id.mall_product_color_txt);
        textPower = (TextView) findViewById(R.id.mall_product_peak_power_txt);
        textMaterial = (TextView) findViewById(R.id.mall_product_material_txt);
        mShopLin = (RelativeLayout) findViewById(R.id.mall_shop_rel);
        textPrice = (TextView) findViewById(R.id.mall_product_price_txt);
        ImageView BackImg = (ImageView)findViewById(R.id.mall_back_img);
        // The background is the bitmap stored by showThisPage.
        BackImg.setImageBitmap(BlurHelper.getInstance().getBitmap());
        initProductInfo();
        // Clicks on these two views are told apart by id in baseViewOnClickListerCallBack.
        setOnClickListener(mShopLin,mShopImg);
        // Tints the icon to match the state read in initDatas.
        refreshShopImgState();
        // Filters clicks on the layout. A press that lasts over 200 ms and travels over 20 px on
        // either axis is consumed, so it is not taken as a click and the page stays open. Anything
        // else returns false and is handled normally.
        mShopLin.setOnTouchListener(new View.OnTouchListener() {
            float DownX = 0;
            float DownY = 0;
            float moveX = 0;
            float moveY = 0;
            long currentMS = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        DownX = event.getX();
                        DownY = event.getY();
                        moveX = 0;
                        moveY = 0;
                        currentMS = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Adds the distance since the previous event, so the total is the path
                        // length, not the net offset. Moving 15 px right and then 10 px back gives
                        // moveX 25, which passes the 20 px limit.
                        moveX += Math.abs(event.getX()-DownX);
                        moveY += Math.abs(event.getY()-DownY);
                        DownX = event.getX();
                        DownY = event.getY();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Both conditions must hold, so a quick swipe or a long press without
                        // movement still counts as a click.
                        if(System.currentTimeMillis() - currentMS > 200 &&
                                (moveX > 20||moveY > 20)){
                            // 停留时间大于200ms不是点击事件
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        setTitleVisibility(false);
        setErrorInfoEnable(false);
        initViewPager();
        initDetector();
    }

    private void initDetector() {
        mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The horizontal checks come first, so a diagonal fling that goes over 100 px both
                // right and down changes the page rather than closing it. A drag to the right,
                // where the end x is greater than the start x, goes to the previous image, and a
                // drag to the left goes to the next. At either end of the list the fling is still
                // consumed, but the page does not change.
                if(e2.getX() - e1.getX() > FLIP_DISTANCE){
                    // 左
                    if(mShowPager.getCurrentItem() > 0){
                        mShowPager.setCurrentItem(mShowPager.getCurrentItem()-1);
                    }
                    return true;
                }else if(e1.getX() - e2.getX() > FLIP_DISTANCE){
                    // 右
                    if(mShowPager.getCurrentItem() < viewPageList.size() - 1){
                        mShowPager.setCurrentItem(mShowPager.getCurrentItem()+1);
                    }
                    return true;
                }else if(e2.getY() - e1.getY() > FLIP_DISTANCE){
                    // 下
                    backActivity();
                    return true;
                }
                // Short flings and upward flings return false; a downward fling over 100 px closes
                // the page through backActivity, which saves the car mark.
                return false;
            }
        });
        // Flings take effect only through the container layout that is given this detector.
        mDrlContainer.setGestureDetector(mDetector);
    }

    private void initProductInfo() {
        // Leaves every text field in its layout state when the product is missing.
        if(mLampProduct==null){
            return;
        }
        ArrayList<Integer> sizes = mLampProduct.getSize();
        // Sizes are joined with "×" and given a mm suffix, so [120, 60, 30] becomes 120×60×30mm; a
        // null or empty list hides the line.
        if(sizes != null && sizes.size() > 0){
            String size = new String();
            for (int i = 0; i < sizes.size(); i++) {
                if(i != 0){
                    size += "×";
                }
                size += sizes.get(i);
            }
            textSize.setText(getStringSafely(R.string.mall_product_size)+size+"mm");
            textSize.setVisibility(View.VISIBLE);
        }else{
            textSize.setVisibility(View.GONE);
        }

        String clorTmp = mLampProduct.getColorTemp();
        if(!SysUtils.Text.isEmpty(clorTmp)){
            textColor.setText(getStringSafely(R.string.mall_product_color)+mLampProduct.getColorTemp());
            textColor.setVisibility(View.VISIBLE);
        }else {
            textColor.setVisibility(View.GONE);
        }
        Integer power = mLampProduct.getPeakPower();
        // A null or negative power hides the line; zero is shown as 0w.
        if(power != null && power >= 0){
            textPower.setText(getStringSafely(R.string.mall_product_power)+power+"w");
            textPower.setVisibility(View.VISIBLE);
        }else {
            textPower.setVisibility(View.GONE);
        }

        String material = mLampProduct.getMaterial();
        if(!SysUtils.Text.isEmpty(material)){
            textMaterial.setText(getStringSafely(R.string.mall_product_material)+material);
            textMaterial.setVisibility(View.VISIBLE);
        }else {
            textMaterial.setVisibility(View.GONE);
        }

        String modle = mLampProduct.getModel();
        if(!SysUtils.Text.isEmpty(modle)){
            textModle.setText(getStringSafely(R.string.mall_product_modle)+modle);
            textModle.setVisibility(View.VISIBLE);
        }else {
            textModle.setVisibility(View.GONE);
        }

        // "0.##" drops trailing zeros and keeps at most two decimals, so 12.0 shows as ¥ 12 and
        // 12.5 as ¥ 12.5.
        DecimalFormat df = new DecimalFormat("0.##");
        Double price = mLampProduct.getPrice();
        // A null or negative price hides the line; zero shows as ¥ 0.
        if(price!=null&&price>=0){
            textPrice.setText("¥ "+df.format(price));
            textPrice.setVisibility(View.VISIBLE);
        }else {
            textPrice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        if (id == R.id.mall_shop_img) {
            // Only the local mark changes here; the car itself is updated on leaving, through
            // backActivity.
            isAddShoppingCar = !isAddShoppingCar;
            refreshShopImgState();
        } else if (id == R.id.mall_shop_rel) {
            backActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the background bitmap captured by showThisPage.
        BlurHelper.getInstance().clearBitmap();
    }

    private void refreshShopImgState(){
        if(isAddShoppingCar){
            // SRC_IN replaces the icon's colors with the tint but keeps its shape: the main color
            // when marked, gray otherwise.
            mShopImg.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        }else {
            mShopImg.setColorFilter(ThemeManager.getColor(R.color.comm_gray), PorterDuff.Mode.SRC_IN);
        }
    }
    private void initViewPager() {
        viewPageList = new ArrayList<>();
        if(mLampProduct != null){
            ArrayList<String> imgDetailList = mLampProduct.getImageDetailUrl();
            // The counter runs from 1 so it can label the pages directly: three URLs give 1/3, 2/3
            // and 3/3. A null list gives an empty pager.
            for (int i = 1; imgDetailList != null && i <= imgDetailList.size(); i++) {
                ViewPagerHolder vph = new ViewPagerHolder();
                // Each holder inflates its own page view once, and the adapter reuses these views
                // instead of inflating one per position.
                mWebLampManager.loadImg(vph.itemIcon, imgDetailList.get(i-1));
                vph.itemText.setText(i+"/"+imgDetailList.size());
                viewPageList.add(vph);
            }
        }
        ViewPageAdapter vpa = new ViewPageAdapter(viewPageList);
        mShowPager.setAdapter(vpa);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void backActivity(){
        // The car is written and saved only when the local mark differs from it, so toggling twice
        // before leaving saves nothing.
        boolean isProductAdd = mLampShoppingCar.isAdded(mLampProduct);
        if(isProductAdd != isAddShoppingCar){
            if(isAddShoppingCar){
                mLampShoppingCar.addProduct(mLampProduct);
            }else{
                mLampShoppingCar.removeProduct(mLampProduct);
            }
            mLampShoppingCar.saveProductList();
        }
        finish();
    }

    private class ViewPagerHolder {
        private View itemRoot;
        private ImageView itemIcon;
        private TextView itemText;

        public ViewPagerHolder() {
            // Inflated with the pager as parent for its layout params but not attached; the
            // adapter attaches it.
            itemRoot = LayoutInflater.from(getContext()).inflate(R.layout.ltml_viewpager_item_product,mShowPager,false);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.mall_product_img);
            itemText = (TextView) itemRoot.findViewById(R.id.mall_product_img_txt);
        }

    }

    private class ViewPageAdapter extends PagerAdapter{

        private List<ViewPagerHolder> viewList;

        public ViewPageAdapter( List<ViewPagerHolder> viewList){
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            container.addView(viewList.get(position).itemRoot);
            return viewList.get(position).itemRoot;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view of the same holder that instantiateItem added for this position.
            container.removeView(viewList.get(position).itemRoot);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
