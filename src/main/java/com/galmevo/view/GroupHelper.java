/*
 * Shows, hides or fades every view that a ConstraintLayout Group references. foundView resolves
 * the referenced ids against the group's parent on first use and caches the results; setVisible
 * and setAlpha both call it first. setVisible also applies the visibility to the group itself,
 * while setAlpha changes only the referenced views.
 */
package com.galmevo.view;

import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * 用于{@link Group}里面的一组控件屏蔽显示
 */
public class GroupHelper {
    /**
     * 这个Group主要用于存储所关联的控件ID
     */
    private Group mGroup;
    /**
     * 相关联的组件
     */
    private View[] mChildren;

    public GroupHelper(@NonNull Group group) {
        mGroup = group;
    }

    /**
     * 首次获取父控件并查找关联的子控件
     */
    public void foundView() {
        // Once resolved, the cache is never refreshed, so ids added to the group later are not
        // picked up.
        if (mChildren == null) {
            ViewGroup parent = (ViewGroup) mGroup.getParent();
            // Without a parent nothing is cached, so the lookup is tried again on the next call.
            if (parent == null) {
                return;
            }

            int[] ids = mGroup.getReferencedIds();
            if (ids != null) {
                mChildren = new View[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    int id = ids[i];
                    // An id that is not under the parent yields null, which is kept in the array
                    // and skipped by both setters.
                    mChildren[i] = parent.findViewById(id);
                }
            }
        }
    }

    /**
     * 设置子节点和组的显示与隐藏
     */
    public void setVisible(int visibility) {
        foundView();
        // The group's own visibility is set even when no children could be resolved.
        mGroup.setVisibility(visibility);
        if (mChildren != null) {
            for (View child : mChildren) {
                if (child != null) {
                    child.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * 设置子节点的透明度
     */
    public void setAlpha(float alpha) {
        foundView();
        if (mChildren != null) {
            for (View child : mChildren) {
                if (child != null) {
                    child.setAlpha(alpha);
                }
            }
        }
    }
}
