/*
 * Maps label type codes to display titles and device application types, turns a device attribute
 * bitmask into a set of display flag indices that depends on selection mode, and sorts control and
 * selection group lists in place. Each group sort first reorders the outer list with its own
 * comparator. It then sorts the child list of every non-empty group by online state and then by
 * title, and hands the result back through setChildList. All methods are static and share no
 * state.
 */
package com.galmevo.community.ui.label;

import android.support.annotation.NonNull;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.ui.data.CmtyDevCtrlChildData;
import com.galmevo.community.ui.data.CmtyDevCtrlGroupData;
import com.galmevo.community.ui.data.CmtyDevSeltChildData;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CmtyLabelHelper {

    /**
     * Label type codes. parseLabelType and parseLabelAppliType treat the custom code and any
     * unknown value the same way.
     */
    public static final int TYPE_LABEL_CUSTOM = 0x00;//自定义
    public static final int TYPE_LABEL_TEMP = 0x01;//温控
    public static final int TYPE_LABEL_DEFENCE = 0x02;//安防
    public static final int TYPE_LABEL_LIGHT = 0x03;//照明
    public static final int TYPE_LABEL_OTHER = 0x04;//其它


    /**
     * Custom and unrecognised codes both fall back to the generic label tab string, so type 7
     * yields the same title as type 0.
     */
    static String parseLabelType(int type) {
        String title;
        switch (type) {
            case TYPE_LABEL_TEMP:
                title = ThemeManager.getString(R.string.cmty_label_default_temp);
                break;
            case TYPE_LABEL_DEFENCE:
                title = ThemeManager.getString(R.string.cmty_label_default_defence);
                break;
            case TYPE_LABEL_LIGHT:
                title = ThemeManager.getString(R.string.cmty_label_default_light);
                break;
            case TYPE_LABEL_OTHER:
                title = ThemeManager.getString(R.string.cmty_label_default_other);
                break;
            case TYPE_LABEL_CUSTOM:
            default:
                title = ThemeManager.getString(R.string.cmty_tab_label);
                break;
        }
        return title;
    }

    /**
     * 将设备属性位转换为需要显示的属性集合，选择模式与非选择模式下设置的属性不同
     */
    static EnhBitSet parseDevAttr(int attr, boolean isSelect) {
        // Each attribute bit that is present adds one or two flag indices, and several bits map to
        // the same indices. For example, attr 0x5 gives {13, 7} when not selecting and {14, 15, 8,
        // 9} when selecting.
        EnhBitSet flag = new EnhBitSet();
        if ((attr & 0x1) != 0) {
            if (isSelect) {
                flag.set(14);
                flag.set(15);
            } else {
                flag.set(13);
            }
        }
        if ((attr & 0x2) != 0) {
            if (isSelect) {
                flag.set(14);
                flag.set(15);
            }else {
                flag.set(12);
            }
        }
        if ((attr & 0x4) != 0) {
            if (isSelect) {
                flag.set(8);
                flag.set(9);
            }else {
                flag.set(7);
            }
        }
        if ((attr & 0x8) != 0) {
            if (isSelect) {
                flag.set(8);
                flag.set(9);
            }else {
                flag.set(6);
            }
        }
        // Bit 0x8000 contributes only outside selection mode, while bits 0x40, 0x80 and 0x100
        // below contribute only in selection mode.
        if ((attr & 0x8000) != 0 && !isSelect) {
            flag.set(16);
        }
        // Outside selection mode, 0x1000 and 0x2000 set 15 and 14 separately. In selection mode,
        // each sets both.
        if ((attr & 0x1000) != 0) {
            if (isSelect) {
                flag.set(14);
                flag.set(15);
            }else {
                flag.set(15);
            }
        }
        if ((attr & 0x2000) != 0) {
            if (isSelect) {
                flag.set(14);
                flag.set(15);
            }else {
                flag.set(14);
            }
        }
        // Bit 0x4000 sets the 14/15 pair whatever the mode.
        if ((attr & 0x4000) != 0) {
            flag.set(14);
            flag.set(15);
        }
        if ((attr & 0x40) != 0 && isSelect) {
            flag.set(17);
        }
        if ((attr & 0x80) != 0 && isSelect) {
            flag.set(20);
        }
        if ((attr & 0x100) != 0 && isSelect) {
            flag.set(1);
        }
        return flag;
    }

    static DevAppliType parseLabelAppliType(int type) {
        // Starts at NONE so that custom and unknown codes produce no application type.
        DevAppliType appType = DevAppliType.NONE;
        switch (type) {
            case TYPE_LABEL_TEMP:
                appType = DevAppliType.TEMP_CONTROL;
                break;
            case TYPE_LABEL_DEFENCE:
                appType = DevAppliType.SECURITY;
                break;
            case TYPE_LABEL_LIGHT:
                appType = DevAppliType.LIGHTING;
                break;
            case TYPE_LABEL_OTHER:
                appType = DevAppliType.APPLIANCE;
                break;
            case TYPE_LABEL_CUSTOM:
            default:
                break;
        }
        return appType;
    }

    /**
     * 一级菜单分组排序，按照设备名排序
     *
     * @param groups
     */
    static void sortLabelGroupCtrlGroup(@NonNull List<CmtyDevCtrlGroupData> groups) {
        // Orders groups by title with SysUtils.Text.compareTo, then orders children inside each
        // group.
        Collections.sort(groups, new Comparator<CmtyDevCtrlGroupData>() {
            @Override
            public int compare(CmtyDevCtrlGroupData g1, CmtyDevCtrlGroupData g2) {
                return SysUtils.Text.compareTo(g1.title, g2.title);
            }
        });

        sortCtrlChildItemByOnline(groups);
    }

    /**
     * 一级菜单分组排序，先按照子设备个数降序，都为零则按照在线状态降序
     *
     * @param groups
     */
    static void sortLabelDevCtrlGroup(@NonNull List<CmtyDevCtrlGroupData> groups) {
        Collections.sort(groups, new Comparator<CmtyDevCtrlGroupData>() {
            @Override
            public int compare(CmtyDevCtrlGroupData g1, CmtyDevCtrlGroupData g2) {
                int g1Size = g1.getChildCount();
                int g2Size = g2.getChildCount();

                // If either group has children, the one with more children goes first: sizes 3 and
                // 5 give 5 - 3 = 2, so g2 precedes g1. Only when both are empty does online state
                // decide. Because Collections.sort is stable, groups judged equal keep their input
                // order.
                if (g1Size > 0 || g2Size > 0) {
                    return g2Size - g1Size;
                }

                if (g1.online && g2.online) {
                    return 0;
                } else if (!g1.online && !g2.online) {
                    return 0;
                } else {
                    return g1.online ? -1 : 1;
                }
            }
        });

        sortCtrlChildItemByOnline(groups);
    }

    /**
     * 二级菜单分组排序，先按照在线状态降序，都在线或都离线则，按照设备名排序
     *
     * @param groups
     */
    private static void sortCtrlChildItemByOnline(@NonNull List<CmtyDevCtrlGroupData> groups) {
        // Groups whose child list is empty are skipped. The others get their children ordered with
        // online items first, then by title.
        for (CmtyDevCtrlGroupData groupData : groups) {
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> childDatas = groupData.getChildList();

                Collections.sort(childDatas, new Comparator<BaseHolderData>() {
                    @Override
                    public int compare(BaseHolderData o1, BaseHolderData o2) {
                        if (o1 instanceof CmtyDevCtrlChildData && o2 instanceof CmtyDevCtrlChildData) {
                            boolean o1Online = ((CmtyDevCtrlChildData) o1).online;
                            boolean o2Online = ((CmtyDevCtrlChildData) o2).online;
                            if ((o1Online && o2Online) || (!o1Online && !o2Online)) {
                                // 都在线或者都离线时， 按照名称排序
                                return SysUtils.Text.compareTo(((CmtyDevCtrlChildData) o1).title,
                                        ((CmtyDevCtrlChildData) o2).title);
                            } else {
                                // 不相等时，在线的排前面
                                return o1Online ? -1 : 1;
                            }
                        }
                        // A pair where either item is not control child data returns 1, which
                        // places o1 after o2.
                        return 1;
                    }
                });
                // The sorted list is given back to the group through setChildList.
                groupData.setChildList(childDatas);
            }
        }
    }

    /**
     * 一级菜单分组排序，先按照子设备个数降序，都为零则按照在线状态降序
     *
     * @param groups
     */
    static void sortLabelDevSeltGroup(@NonNull List<CmtyDevSeltGroupData> groups) {
        // Uses the same ordering as sortLabelDevCtrlGroup, applied to selection groups: more
        // children first, then online first when both groups are empty.
        Collections.sort(groups, new Comparator<CmtyDevSeltGroupData>() {
            @Override
            public int compare(CmtyDevSeltGroupData g1, CmtyDevSeltGroupData g2) {
                int g1Size = g1.getChildCount();
                int g2Size = g2.getChildCount();

                // For example, sizes 0 and 2 return 2, so the group with two children comes first.
                if (g1Size > 0 || g2Size > 0) {
                    return g2Size - g1Size;
                }

                if (g1.online && g2.online) {
                    return 0;
                } else if (!g1.online && !g2.online) {
                    return 0;
                } else {
                    return g1.online ? -1 : 1;
                }
            }
        });

        // Child sorting must run after the group sort. It only reorders items inside each group.
        sortSeltChildItemByOnline(groups);
    }

    /**
     * 二级菜单分组排序，先按照在线状态降序，都在线或都离线则，按照设备名排序
     *
     * @param groups
     */
    private static void sortSeltChildItemByOnline(@NonNull List<CmtyDevSeltGroupData> groups) {
        // Same child ordering as sortCtrlChildItemByOnline, applied to selection child data:
        // online first, then title.
        for (CmtyDevSeltGroupData groupData : groups) {
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> childDatas = groupData.getChildList();

                Collections.sort(childDatas, new Comparator<BaseHolderData>() {
                    @Override
                    public int compare(BaseHolderData o1, BaseHolderData o2) {
                        if (o1 instanceof CmtyDevSeltChildData && o2 instanceof CmtyDevSeltChildData) {
                            boolean o1Online = ((CmtyDevSeltChildData) o1).online;
                            boolean o2Online = ((CmtyDevSeltChildData) o2).online;
                            if ((o1Online && o2Online) || (!o1Online && !o2Online)) {
                                // 都在线或者都离线时， 按照名称排序
                                return SysUtils.Text.compareTo(((CmtyDevSeltChildData) o1).title,
                                        ((CmtyDevSeltChildData) o2).title);
                            } else {
                                // 不相等时，在线的排前面
                                return o1Online ? -1 : 1;
                            }
                        }
                        // A pair where either item is not selection child data returns 1, which
                        // places o1 after o2.
                        return 1;
                    }
                });
                // Hands the sorted children back to the group.
                groupData.setChildList(childDatas);
            }
        }
    }
}
