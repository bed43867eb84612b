/*
 * Base for the support screens. It turns on the options menu only when a subclass names a menu
 * resource, hands inflated menus to onCreateMenu, offers helpers for screen size and the
 * activity's title and action bar, and passes menu updates up the chain of MainFragment parents.
 */
package com.helpshift.support.ui;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the support screens. Each screen reports its class's simple name to its parent while it
 * is started, and the parents hand it on up to SupportFragment, whose menu follows those tags.
 */
public abstract class MainFragment extends Fragment {

    /** A screen without a menu returns 0. */
    protected int getMenuResId() {
        return 0;
    }

    protected void onCreateMenu(Menu menu) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With 0 the framework never calls onCreateOptionsMenu for this screen, so inflate is
        // never given 0.
        setHasOptionsMenu(getMenuResId() != 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResId(), menu);
        // Runs after inflation, so the items already exist when a subclass changes them.
        onCreateMenu(menu);
    }

    public FragmentManager getRetainedChildFragmentManager() {
        return getChildFragmentManager();
    }

    protected boolean isScreenLarge() {
        // The mask keeps the size bits; large and xlarge compare at or above LARGE, while small
        // and normal fall below.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected boolean isChangingConfigurations() {
        return getActivity().isChangingConfigurations();
    }

    protected void setToolbarTitle(String title) {
        getActivity().setTitle(title);
    }

    protected void setToolbarVisible(boolean visible) {
        // getActionBar is null when the activity's theme has none, and then nothing changes.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    private MainFragment getParentMainFragment() {
        Fragment parent = getParentFragment();
        // Null for a top-level fragment or a parent of another type, which ends the upward chain.
        return parent instanceof MainFragment ? (MainFragment) parent : null;
    }

    /**
     * The base only forwards; at a MainFragment with no MainFragment parent the tag goes nowhere
     * unless that class overrides this.
     */
    public void addVisibleFragment(String tag) {
        MainFragment parent = getParentMainFragment();
        if (parent != null) {
            parent.addVisibleFragment(tag);
        }
    }

    public void removeVisibleFragment(String tag) {
        MainFragment parent = getParentMainFragment();
        if (parent != null) {
            parent.removeVisibleFragment(tag);
        }
    }

    /** Asks SupportFragment to update its menu after a screen's state changed. */
    public void updateMenu() {
        MainFragment parent = getParentMainFragment();
        if (parent != null) {
            parent.updateMenu();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MainFragment parent = getParentMainFragment();
        if (parent != null) {
            // The runtime class's simple name, so a SearchResultFragment reports
            // "SearchResultFragment", not its superclass's name; a FaqCategoryFragment inside
            // FaqsFragment reports through FaqsFragment.
            parent.addVisibleFragment(getClass().getSimpleName());
        }
    }

    @Override
    public void onStop() {
        MainFragment parent = getParentMainFragment();
        if (parent != null) {
            // Removed before super.onStop, mirroring onStart, which adds after super.onStart.
            parent.removeVisibleFragment(getClass().getSimpleName());
        }
        super.onStop();
    }
}
