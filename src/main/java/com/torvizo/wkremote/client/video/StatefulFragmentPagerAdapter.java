/*
 * Backs a ViewPager with fragments created through getItem2 and kept in a list indexed by position
 * while attached. When the pager destroys a page, that fragment is replaced by its saved instance
 * state. instantiateItem and destroyItem queue add and remove operations on one shared
 * FragmentTransaction, which finishUpdate commits and executes, so each pager update cycle has to
 * end with finishUpdate. setPrimaryItem moves menu visibility and the user-visible hint to the
 * current page. saveState and restoreState carry both lists through a Bundle.
 */
package com.torvizo.wkremote.client.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class StatefulFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; null means nothing is queued,
     * and finishUpdate resets it to null after committing.
     */
    private FragmentTransaction curTransaction = null;

    //类似于ListView的reUse列表，存储着view对应的fragment详情
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Live fragments by pager position, kept parallel to savedStates; a null slot means the page
     * is not attached right now, whether never created or already destroyed.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Fragment that currently holds menu visibility and the user-visible hint; setPrimaryItem
     * compares against it by identity.
     */
    private Fragment currentPrimary = null;

    public StatefulFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Builds a fresh fragment for a position; instantiateItem calls it only when no live fragment
     * occupies that index.
     */
    public abstract Fragment getItem2(int position);

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;

        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.

        if (fragments.size() > position) {
            fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        // Reusing the open transaction lets every add and remove of one pager update commit
        // together in finishUpdate.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem2(position);

        // State saved when this position was destroyed earlier is handed to the new fragment
        // before it is added, so the page comes back as it was left.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        //技术存储fragments按顺序积压，不能出现x[3]与x[5]而无x[4]
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem switches these on only for the page the pager
        // shows.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        Fragment.SavedState savedState = null;
        // If saving fails, the slot is stored as null and the next instantiateItem for this
        // position builds a fragment with no earlier state.
        try {
            savedState = fragmentManager.saveFragmentInstanceState(fragment);
        } catch (Exception ignored) {
        }
        savedStates.set(position, savedState);
        // Clearing the live slot makes the next instantiateItem create a new fragment instead of
        // returning this removed one; fragments is not padded here, so the position must have been
        // instantiated before.
        fragments.set(position, null);
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Allowing state loss lets the commit go through after the host has saved its state;
            // executePendingTransactions then applies the queued operations at once.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null when there are neither saved states nor live fragments, so an empty adapter
        // stores nothing.
        Bundle bundle = null;
        if (savedStates.size() > 0) {
            bundle = new Bundle();
            Fragment.SavedState[] savedStatesArray = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(savedStatesArray);
            bundle.putParcelableArray("states", savedStatesArray);
        }
        for (int index = 0; index < fragments.size(); index++) {
            Fragment fragment = fragments.get(index);
            if (fragment != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Example: the fragment at position 2 is stored under key f2, and restoreState
                // parses the index back from the key.
                String key = "f" + index;
                fragmentManager.putFragment(bundle, key, fragment);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable item, ClassLoader classLoader) {
        if (item != null) {
            Bundle bundle = (Bundle) item;
            // The class loader has to be set before the Fragment.SavedState parcelables are read
            // back.
            bundle.setClassLoader(classLoader);

            Parcelable[] array = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (array != null) {
                for (Parcelable parcelable : array) {
                    savedStates.add((Fragment.SavedState) parcelable);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.startsWith("f")) {
                    // Example: key f3 restores into slot 3, with nulls padded into slots 0 to 2
                    // when they are missing.
                    int index = Integer.parseInt(key.substring(1));
                    Fragment fragment = null;
                    try {
                        // A fragment the manager cannot resolve counts as absent, and its slot
                        // stays empty.
                        fragment = fragmentManager.getFragment(bundle, key);
                    } catch (Exception ignored) {
                    }
                    if (fragment != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        fragment.setMenuVisibility(false);
                        fragments.set(index, fragment);
                    } else {
                        (new Object[1])[0] = "Bad fragment at key " + key;
                    }
                }
            }
        }
    }
}
