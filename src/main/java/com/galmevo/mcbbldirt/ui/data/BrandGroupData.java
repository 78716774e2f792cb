package com.galmevo.mcbbldirt.ui.data;

import java.util.List;

/**
 * Brands under one initial letter; groups sort by letter.
 */
public class BrandGroupData implements Comparable<BrandGroupData> {
    public String letter;
    public List<BrandData> brands;

    @Override
    public int compareTo(BrandGroupData other) {
        String a = letter == null ? "" : letter;
        String b = other.letter == null ? "" : other.letter;
        return a.compareTo(b);
    }
}
