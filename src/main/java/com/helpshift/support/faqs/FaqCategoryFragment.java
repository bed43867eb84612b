/*
 * Shows the titles from its arguments as a ListView with one simple row per title;
 * SearchResultFragment reuses it by storing its matches under KEY_TITLES.
 */
package com.helpshift.support.faqs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.helpshift.support.ui.MainFragment;

import java.util.ArrayList;

/** The list of FAQ titles it is given. */
public class FaqCategoryFragment extends MainFragment {
    /**
     * Public so subclasses can write their list under the same key.
     */
    public static final String KEY_TITLES = "titles";

    public static FaqCategoryFragment newInstance(ArrayList<String> titles) {
        FaqCategoryFragment fragment = new FaqCategoryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_TITLES, titles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // The list is read from the arguments at each view creation, so a recreated fragment shows
        // the same titles.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                getArguments().getStringArrayList(KEY_TITLES)));
        return list;
    }
}
