/*
 * Loads FAQ titles from a file, tells SupportFragment which state view to show and whether search
 * is visible, and on success lists the titles in its child container. The faqs list is shared with
 * the SearchController, which searches whatever the last load left in it. retry is the one path
 * that reloads.
 */
package com.helpshift.support.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.helpshift.R;
import com.helpshift.support.controllers.SearchController;
import com.helpshift.support.faqs.FaqCategoryFragment;
import com.helpshift.support.util.FragmentUtil;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The first screen in FAQ mode. The FAQs are a JSON array of titles in the app's files folder,
 * FAQ_FILE_NAME; no server is behind them.
 */
public class FaqsFragment extends MainFragment {
    public static final String FAQ_FILE_NAME = "hs__faqs.json";

    /**
     * Cleared and refilled in place, never replaced, so the SearchController's reference stays
     * current.
     */
    private final ArrayList<String> faqs = new ArrayList<>();
    private SearchController searchController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Searches put their results into this fragment's child manager, over the FAQ list.
        searchController = new SearchController(getRetainedChildFragmentManager(), faqs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__child_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view creation reloads, e.g. on return from a screen that replaced this one.
        retry();
    }

    /** The state views belong to FAQ mode: none stays over the screen that replaces this one. */
    @Override
    public void onDestroyView() {
        ((SupportFragment) getParentFragment()).showState(1);
        super.onDestroyView();
    }

    public SearchController getSearchController() {
        return searchController;
    }

    /** Shows the loading state, then reads the FAQ file on the next turn of the main loop. */
    public void retry() {
        final SupportFragment supportFragment = (SupportFragment) getParentFragment();
        // Set at once; the read waits for the post, so the loading view stays up until the queue
        // reaches it.
        supportFragment.showState(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed before the post ran; getContext would then
                // return null, so the load is dropped.
                if (!isAdded()) {
                    return;
                }
                int state = load();
                // Search shows only when there is at least one title to search.
                supportFragment.setSearchVisible(state == 1);
                supportFragment.showState(state);
                if (state == 1) {
                    // Replaces any earlier list without a back stack entry, so retries never pile
                    // up screens.
                    FragmentUtil.showFragment(getRetainedChildFragmentManager(), R.id.hs__child_container,
                            FaqCategoryFragment.newInstance(faqs), false);
                }
            }
        });
    }

    /** 1 with FAQs, 2 with no file or no title in it, 3 when it can't be read or parsed. */
    private int load() {
        // Cleared first so a missing file or failed read never leaves titles from an earlier load.
        faqs.clear();
        File file = new File(getContext().getFilesDir(), FAQ_FILE_NAME);
        if (!file.exists()) {
            return 2;
        }
        try {
            // The whole file is read as UTF-8 and must parse as a JSON array: "not json" throws
            // and gives 3, "[]" gives 2, ["Reset"] gives 1.
            JSONArray titles = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < titles.length(); i++) {
                faqs.add(titles.getString(i));
            }
        } catch (Exception e) {
            // Drops titles added before a failing element, so state 3 always comes with an empty
            // list.
            faqs.clear();
            return 3;
        }
        return faqs.isEmpty() ? 2 : 1;
    }
}
