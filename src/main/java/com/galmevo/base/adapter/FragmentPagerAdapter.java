package com.galmevo.base.adapter;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that can replace a single item's fragment
 * through {@link #notifyItemChanged(int, Fragment)}.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = true;

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    /**
     * -1 means no replacement is pending; any other value means notifyItemChanged() has set
     * mChangedFragment.
     */
    private int mNotifyPosition = -1;
    private Fragment mChangedFragment = null;

    public FragmentPagerAdapter(@NonNull FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position position index
     * @return Return the Fragment
     */
    @NonNull
    public abstract Fragment getItem(int position);

    /**
     * The default id is the position, so fragment tags follow the page position.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is part of every fragment tag, so it must be set.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // While a replacement is pending for this position, the item gets a fresh getItem()
        // fragment and any fragment found by tag is ignored.
        if (mNotifyPosition != -1 && mNotifyPosition == position) {
            // notify data set changed, we need add new fragment.
            fragment = getItem(position);
            if (DEBUG) Log.v(TAG, "Adding item #" + itemId + ": f=" + fragment);
            // The old fragment is removed in the same transaction that adds the new one.
            mCurTransaction.remove(mChangedFragment);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));

            mNotifyPosition = -1;
            // Keeps primary tracking on the new fragment so the check below leaves it visible.
            if (mCurrentPrimaryItem == mChangedFragment) {
                mCurrentPrimaryItem = fragment;
            }
            mChangedFragment = null;
        } else if (fragment != null) {
            // If we already have this item attached to an activity,
            // just attach it.
            if (DEBUG) Log.v(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            if (DEBUG) Log.v(TAG, "Adding item #" + itemId + ": f=" + fragment);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }

        // Pages other than the primary start with menu and user-visible hint off; setPrimaryItem()
        // turns them on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        if (DEBUG) Log.v(TAG, "Detaching item #" + itemId + ": f=" + object
                + " v=" + ((Fragment)object).getView());
        // Detach keeps the fragment in the manager, so a later instantiateItem() finds it by tag
        // and reattaches it.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously and does not throw after the state has been saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState() ignores its input.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create only the changed page. Every other
        // page keeps the default result.
        if (mNotifyPosition != -1 && mChangedFragment == object) {
            // create a new fragment when notifyDataSetChanged.
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    public void notifyItemChanged(int position, Fragment fragment) {
        // An out-of-range position is ignored and leaves no pending state.
        if (position < 0 || position >= getCount()) {
            return ;
        }
        mNotifyPosition = position;
        mChangedFragment = fragment;
        notifyDataSetChanged();
    }

    /**
     * Build the fragment tag used for the item in the given container.
     *
     * @param containerId the container view id
     * @param id The id of the item which the name is associated
     * @return Return the fragment tag
     */
    private static String makeFragmentName(int containerId, long id) {
        // For example, container 2131230800 with item id 3 gives "android:switcher:2131230800:3".
        return "android:switcher:" + containerId + ":" + id;
    }

}
