package com.galmevo.mcbbldirt.ui.data;

/**
 * One brand of the brand list.
 */
public class BrandData {
    public String brandName;

    public BrandData(String brandName) {
        this.brandName = brandName;
    }
}
