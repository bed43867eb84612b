/*
 * Filters the given titles by a case-insensitive substring match and stores the matches and the
 * query in the arguments; the list display comes from FaqCategoryFragment.
 */
package com.helpshift.support.ui;

import android.os.Bundle;

import com.helpshift.support.faqs.FaqCategoryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The FAQ titles that match a query. */
public class SearchResultFragment extends FaqCategoryFragment {
    private static final String KEY_QUERY = "query";

    public static SearchResultFragment newInstance(String query, List<String> faqs) {
        ArrayList<String> matches = new ArrayList<>();
        for (String title : faqs) {
            // Lowercased with Locale.ROOT: query "slider" matches "Reset the slider" but not
            // "Icons", and an empty query matches every title.
            if (title.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                matches.add(title);
            }
        }
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(KEY_QUERY, query);
        args.putStringArrayList(KEY_TITLES, matches);
        fragment.setArguments(args);
        return fragment;
    }

    public String getSearchQuery() {
        return getArguments().getString(KEY_QUERY);
    }
}
