/*
 * Binds a MallProductData card to its views. The product is looked up in WebLampManager by id on
 * every bind, then its image is loaded and the in-car marker is shown or hidden. When mShowDesc is
 * set, each description line and the price are filled in, and any line whose value is missing is
 * hidden.
 */
package com.galmevo.lightmall.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.lightmall.R;
import com.galmevo.lightmall.data.LampProduct;
import com.galmevo.lightmall.data.WebLampManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MallProductHolder extends BaseHolder<MallProductData> {
    private ImageView imgProduct;
    private ImageView imgShop;
    private TextView itemPricetxt;
    private LinearLayout itemLin;
    private TextView textModle;
    private TextView textRoom;
    private TextView textSize;
    private TextView textColor;
    private TextView textPower;
    private TextView textMaterial;

    public MallProductHolder(View itemView) {
        super(itemView);
        // All child views are looked up once here and reused on every bind.
        imgProduct = (ImageView) findViewById(R.id.mall_product_img);
        imgShop = (ImageView) findViewById(R.id.mall_shop_img);
        itemPricetxt = (TextView) findViewById(R.id.mall_product_price_txt);
        itemLin = (LinearLayout) findViewById(R.id.mall_product_desc_lin);
        textModle = (TextView) findViewById(R.id.mall_product_model_txt);
        textRoom = (TextView) findViewById(R.id.mall_product_room_txt);
        textSize = (TextView) findViewById(R.id.mall_product_size_txt);
        textColor = (TextView) findViewById(R.id.mall_product_color_txt);
        textPower = (TextView) findViewById(R.id.mall_product_peak_power_txt);
        textMaterial = (TextView) findViewById(R.id.mall_product_material_txt);
    }

    @Override
    public void onBindView(MallProductData holderData, int listPos) {
        super.onBindView(holderData, listPos);

        WebLampManager manager = WebLampManager.getInstance();
        LampProduct product = manager.getLampById(holderData.mId);
        // Visibility follows mShowDesc before the lookup, so the price and description block are
        // hidden even when the id matches no product.
        itemPricetxt.setVisibility(holderData.mShowDesc ? View.VISIBLE : View.GONE);
        itemLin.setVisibility(holderData.mShowDesc ? View.VISIBLE : View.GONE);

        // For an unknown id nothing below runs, so the image, marker and texts keep whatever the
        // recycled view last showed.
        if (product != null) {
            // 刷新灯产品的图标
            manager.loadImg(imgProduct, product.getImageDigestUrl());
            // 刷新购物车状态
            if (manager.getShoppingCar().isAdded(product)) {
                imgShop.setVisibility(View.VISIBLE);
            } else {
                imgShop.setVisibility(View.GONE);
            }
            //显示灯的详细描述
            if (holderData.mShowDesc) {
                // Description texts are only filled when they are visible; grid cards with
                // mShowDesc false skip this work.
                initProductInfo(product);
            }
        }
    }

    private void initProductInfo(LampProduct product) {
        ArrayList<String> data = product.getPosition();
        // Room names are joined with "、" and put after the room label, e.g. [Bedroom, Study] gives
        // "Bedroom、Study"; a null or empty list hides the line.
        if (null != data && data.size() > 0) {
            String position = "";
            for (int i = 0; i < data.size(); i++) {
                if (i != 0) {
                    position += "、";
                }
                position += data.get(i);
            }
            textRoom.setText(getString(R.string.mall_product_room) + position);
            textRoom.setVisibility(View.VISIBLE);
        } else {
            textRoom.setVisibility(View.GONE);
        }

        ArrayList<Integer> spec = product.getSize();
        // Dimensions are joined with "×" and suffixed with "mm", e.g. [600, 400, 80] gives
        // "600×400×80mm".
        if (null != spec && spec.size() > 0) {
            String size = "";
            for (int i = 0; i < spec.size(); i++) {
                if (i != 0) {
                    size += "×";
                }
                size += spec.get(i);
            }
            textSize.setText(getString(R.string.mall_product_size) + size + "mm");
            textSize.setVisibility(View.VISIBLE);
        } else {
            textSize.setVisibility(View.GONE);
        }

        String colorTemp = product.getColorTemp();
        if (!SysUtils.Text.isEmpty(colorTemp)) {
            textColor.setText(getString(R.string.mall_product_color) + product.getColorTemp());
            textColor.setVisibility(View.VISIBLE);
        } else {
            textColor.setVisibility(View.GONE);
        }

        Integer peakPower = product.getPeakPower();
        // A null or negative peak power hides the line; zero is still shown, as "0w".
        if (null != peakPower && peakPower >= 0) {
            textPower.setText(getString(R.string.mall_product_power) + peakPower + "w");
            textPower.setVisibility(View.VISIBLE);
        } else {
            textPower.setVisibility(View.GONE);
        }

        String material = product.getMaterial();
        if (!SysUtils.Text.isEmpty(material)) {
            textMaterial.setText(getString(R.string.mall_product_material) + material);
            textMaterial.setVisibility(View.VISIBLE);
        } else {
            textMaterial.setVisibility(View.GONE);
        }

        String modle = product.getModel();
        if (!SysUtils.Text.isEmpty(modle)) {
            textModle.setText(getString(R.string.mall_product_modle) + modle);
            textModle.setVisibility(View.VISIBLE);
        } else {
            textModle.setVisibility(View.GONE);
        }

        // "0.##" keeps at most two decimals and drops trailing zeros: 12.5 shows "12.5", 99.0
        // shows "99", 3.456 shows "3.46".
        DecimalFormat format = new DecimalFormat("0.##");
        Double price = product.getPrice();
        // A null or negative price hides the price text here, even though onBindView just made it
        // visible.
        if (null != price && price >= 0) {
            itemPricetxt.setText("¥ " + format.format(price));
            itemPricetxt.setVisibility(View.VISIBLE);
        } else {
            itemPricetxt.setVisibility(View.GONE);
        }

    }
}
