/*
 * SampleLevelMessage routes a message to the fragments that share the sender's container. When
 * sent from a fragment, it walks up to the parent fragment, or to the hosting BaseActivity if
 * there is none. It then offers the message to that container's BaseFragments in list order. The
 * container itself handles the message only when none of them does. Delivery stops at the first
 * handler that returns true.
 */
package com.galmevo.base.msg;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;

import java.util.List;

/**
 * 接收消息的页面是在同一级
 */
public final class SampleLevelMessage extends Message {

    public SampleLevelMessage(@NonNull String from) {
        super(from);

        mType = SF_MSTYPE_TO_SAME_LEVEL;
    }

    @Override
    public boolean dispatchActivity(@NonNull BaseActivity activity) {
        return dispatch(activity.getSupportFragmentManager().getFragments());
    }

    @Override
    public boolean dispatchFragment(@NonNull BaseFragment fragment) {
        BaseFragment parentFragment = (BaseFragment) fragment.getParentFragment();

        if (parentFragment != null) {
            // Siblings are the parent's child fragments, so the parent only gets the message after
            // all of them decline it.
            return dispatchToChildFragments(parentFragment);
        }
        // 此fragment没有父fragment，直接作为activity的子Fragment
        else {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                boolean handled = dispatchActivity(baseActivity);
                // The activity is the fallback receiver for top-level fragments, just as the
                // parent fragment is for nested ones.
                return handled ? true : baseActivity.handleLocalMessage(this);
            }

            return false;
        }
    }

    /**
     * Offers the message to the fragment's children first, then to the fragment itself, and
     * returns whether either handled it.
     */
    private boolean dispatchToChildFragments(@NonNull BaseFragment fragment) {
        boolean handled = false;
        FragmentManager childFragments = fragment.getChildFragmentManager();
        if (childFragments != null) {
            handled = dispatch(childFragments.getFragments());
            handled = handled ? true : fragment.handleLocalMessage(this);
        }

        return handled;
    }

    /**
     * Example with fragments [A (sender), B, C] and mTo null: A's children get the message, then A
     * itself; if both decline, B gets it; if B returns true, C is never tried.
     */
    private boolean dispatch(List<Fragment> fragments) {
        boolean handled = false;
        if (fragments == null) {
            return false;
        }

        // Entries that are not BaseFragment are skipped, so plain support fragments never see the
        // message.
        for (Fragment fg : fragments) {
            if (!(fg instanceof BaseFragment)) {
                continue;
            }

            final String clsName = fg.getClass().getName();
            if (clsName.equals(mFrom)) {
                // The sender is not skipped: its children get the message, and then the sender
                // itself through dispatchToChildFragments.
                handled = dispatchToChildFragments((BaseFragment) fg);
            } else if (mTo == null) {
                handled = ((BaseFragment) fg).handleLocalMessage(this);
            } else if (clsName.equals(mTo)) {
                // With a target set, the first fragment whose class matches decides the result,
                // and nothing after it is tried.
                return ((BaseFragment) fg).handleLocalMessage(this);
            }

            if (handled) {
                break;
            }
        }

        return handled;
    }
}
