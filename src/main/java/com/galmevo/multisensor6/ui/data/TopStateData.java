/*
 * One page of the top scrolling strip, made of two icon and text pairs. equals and hashCode cover
 * all four fields and treat two null texts as equal.
 */
package com.galmevo.multisensor6.ui.data;

/**
 * 顶部自动滚动页的一页: 两组图标和文字
 */
public class TopStateData {
    public int iconRid1;
    public String desc1;
    public int iconRid2;
    public String desc2;

    public void buildItem1(int iconRid, String desc) {
        iconRid1 = iconRid;
        desc1 = desc;
    }

    public void buildItem2(int iconRid, String desc) {
        iconRid2 = iconRid;
        desc2 = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TopStateData)) {
            return false;
        }
        TopStateData other = (TopStateData) o;
        return iconRid1 == other.iconRid1 && iconRid2 == other.iconRid2
                && same(desc1, other.desc1) && same(desc2, other.desc2);
    }

    @Override
    public int hashCode() {
        // Folds in each field with factor 31; e.g. icons 2 and 3 give 2*31+3 = 65 before the texts
        // are added.
        int h = iconRid1 * 31 + iconRid2;
        h = h * 31 + (desc1 == null ? 0 : desc1.hashCode());
        return h * 31 + (desc2 == null ? 0 : desc2.hashCode());
    }

    private static boolean same(String a, String b) {
        // Two nulls match each other; a null never matches a non-null text.
        return a == null ? b == null : a.equals(b);
    }
}
