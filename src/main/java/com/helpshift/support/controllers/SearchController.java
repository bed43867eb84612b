/*
 * Listens to the search item and its SearchView. A submitted query puts a SearchResultFragment,
 * built from the current FAQ titles, into the child container of the given manager on the back
 * stack, and collapsing the item pops it again while navigation is enabled.
 */
package com.helpshift.support.controllers;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.helpshift.R;
import com.helpshift.support.ui.SearchResultFragment;
import com.helpshift.support.util.FragmentUtil;

import java.util.List;

/** Shows the FAQs that match a submitted query, and takes them away when search closes. */
public class SearchController implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {
    private final FragmentManager fragmentManager;
    private final List<String> faqs;
    private boolean navigationEnabled = true;

    /** faqs is the FAQ screen's list, read at each search. */
    public SearchController(FragmentManager fragmentManager, List<String> faqs) {
        this.fragmentManager = fragmentManager;
        // Kept by reference: FaqsFragment refills this same list, so each search sees the titles
        // of the last load.
        this.faqs = faqs;
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Each submit adds one back-stack entry, so two submits need two pops.
        FragmentUtil.showFragment(fragmentManager, R.id.hs__child_container,
                SearchResultFragment.newInstance(query, faqs), true);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // false leaves typing to the SearchView; results change only on submit.
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // With navigation disabled, or no results shown, collapsing leaves the back stack as it
        // is.
        if (navigationEnabled && FragmentUtil.getSearchResultFragment(fragmentManager) != null) {
            fragmentManager.popBackStack();
        }
        return true;
    }
}
