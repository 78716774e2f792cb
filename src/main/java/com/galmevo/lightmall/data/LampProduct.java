/*
 * Product record filled by fastjson from the server's product list, with each field bound to a
 * snake_case JSON name by @JSONField. Beyond getters and setters, it parses "key:value" entries
 * from desc_ext into ExtraData pairs and answers search queries. For a search, containKeyWords
 * tries the text fields, peak power, price, positions and sizes in turn. Equality and hashing use
 * only the id, which list lookups such as contains and remove in the shopping cart rely on.
 */
package com.galmevo.lightmall.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public final class LampProduct {

    @JSONField(name = "id")
    private Integer id;
    @JSONField(name = "model")
    private String model;
    @JSONField(name = "price")
    private Double price;
    @JSONField(name = "position")
    private ArrayList<String> position;
    @JSONField(name = "material")
    private String material;
    @JSONField(name = "color_temp")
    private String colorTemp;
    @JSONField(name = "peak_power")
    private Integer peakPower;
    @JSONField(name = "image_digest_url")
    private String imageDigestUrl;
    @JSONField(name = "image_detail_url")
    private ArrayList<String> imageDetailUrl;
    @JSONField(name = "create_time")
    private String createTime;
    @JSONField(name = "size")
    private ArrayList<Integer> size;
    @JSONField(name = "desc_ext")
    private ArrayList<String> descExt;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public ArrayList<String> getPosition() {
        return position;
    }

    public void setPosition(ArrayList<String> position) {
        this.position = position;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getColorTemp() {
        return colorTemp;
    }

    public void setColorTemp(String colorTemp) {
        this.colorTemp = colorTemp;
    }

    public ArrayList<Integer> getSize() {
        return size;
    }

    public void setSize(ArrayList<Integer> size) {
        this.size = size;
    }

    public Integer getPeakPower() {
        return peakPower;
    }

    public void setPeakPower(Integer peakPower) {
        this.peakPower = peakPower;
    }

    public String getImageDigestUrl() {
        return imageDigestUrl;
    }

    public void setImageDigestUrl(String imageDigestUrl) {
        this.imageDigestUrl = imageDigestUrl;
    }

    public ArrayList<String> getImageDetailUrl() {
        return imageDetailUrl;
    }

    public void setImageDetailUrl(ArrayList<String> imageDetailUrl) {
        this.imageDetailUrl = imageDetailUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public ArrayList<String> getDescExt() {
        return descExt;
    }

    public void setDescExt(ArrayList<String> descExt) {
        this.descExt = descExt;
    }

    /**
     * Builds a fresh list on each call; a null desc_ext yields an empty list rather than null.
     */
    public ArrayList<ExtraData> getExtraDataList() {
        ArrayList<ExtraData> list = new ArrayList<>();
        ArrayList<String> dataExt = getDescExt();
        if (dataExt == null) {
            return list;
        }
        for (String ext : dataExt) {
            if (ext != null && ext.length() > 0) {
                // Only entries that split into exactly two parts are kept. "color:warm" gives key
                // color and value warm, while "a:b:c" gives three parts and is dropped. "size:"
                // loses its trailing empty part, leaving one, and is dropped too.
                String[] arr = ext.split(":");
                if (arr.length == 2) {
                    list.add(new ExtraData(arr));
                }
            }
        }
        return list;
    }

    /**
     * Key/value pair taken from one desc_ext entry; the constructor expects an array of at least
     * two elements.
     */
    public static class ExtraData {
        public String key;
        public String value;

        ExtraData(@NonNull String[] arr) {
            this.key = arr[0];
            this.value = arr[1];
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Substring match against each position, so "room" matches a position "bedroom". A null query
     * or a null position list matches nothing.
     */
    public boolean containSpace(String space) {
        if (space != null && position != null) {
            for (String pos : position) {
                if (pos != null && pos.contains(space)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact text match against each size: sizes [12, 24] match "12" but not "1" or "12.0".
     */
    public boolean matchSize(String key) {
        if (size == null) {
            return false;
        }
        for (Integer num : size) {
            if (String.valueOf(num).equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the key as a double and compares it with the price by Double.equals. With a price of
     * 12.5, "12.50" matches and "12" does not, and text that fails to parse returns false.
     */
    public boolean matchPrice(String key) {
        if (price == null || key == null) {
            return false;
        }
        boolean errorParam;
        double kItem = 0.0;
        try {
            kItem = Double.valueOf(key);
            errorParam = false;
        } catch (Exception e) {
            errorParam = true;
        }
        if (errorParam) {
            return false;
        }
        return price.equals(kItem);
    }

    /**
     * A null or empty key skips every test and returns true, so it matches every product.
     * Otherwise the key matches if it is a substring of model, material or colour temperature,
     * equals the peak power as text, parses to the price, is contained in a position or equals a
     * size.
     */
    public boolean containKeyWords(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (model == null || !model.contains(key)) {
                if (material == null || !material.contains(key)) {
                    if (colorTemp == null || !colorTemp.contains(key)) {
                        if (!String.valueOf(peakPower).equals(key)) {
                            if (!matchPrice(key)) {
                                if (!containSpace(key)) {
                                    if (!matchSize(key)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Two products with the same id are equal, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof LampProduct
                && ((LampProduct) obj).getId().equals(getId());
    }

    /**
     * Hash is the unboxed id, consistent with equals.
     */
    @Override
    public int hashCode() {
        return getId();
    }
}
