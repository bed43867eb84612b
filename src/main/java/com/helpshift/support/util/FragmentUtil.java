/*
 * Looks up a visible fragment of a given class among those one FragmentManager holds, with a typed
 * getter per screen, and replaces a container's content in a transaction tagged with the screen's
 * class name. Lookups see only that manager's own fragments, so nested screens need the parent's
 * child manager.
 */
package com.helpshift.support.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.helpshift.support.ConversationDetailFragment;
import com.helpshift.support.ConversationFragment;
import com.helpshift.support.ui.ConversationHostFragment;
import com.helpshift.support.ui.FaqsFragment;
import com.helpshift.support.ui.SearchResultFragment;

/** Finds the shown screen of a class in a fragment manager, and shows a screen in a container. */
public class FragmentUtil {

    private static <T extends Fragment> T getShownFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // isInstance is false for null entries and true for subclasses; the first visible
            // match in list order is returned, and null when none matches.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static FaqsFragment getFaqsFragment(FragmentManager manager) {
        return getShownFragment(manager, FaqsFragment.class);
    }

    public static ConversationHostFragment getConversationHostFragment(FragmentManager manager) {
        return getShownFragment(manager, ConversationHostFragment.class);
    }

    public static ConversationFragment getConversationFragment(FragmentManager manager) {
        return getShownFragment(manager, ConversationFragment.class);
    }

    public static ConversationDetailFragment getConversationDetailFragment(FragmentManager manager) {
        return getShownFragment(manager, ConversationDetailFragment.class);
    }

    public static SearchResultFragment getSearchResultFragment(FragmentManager manager) {
        return getShownFragment(manager, SearchResultFragment.class);
    }

    /** Replaces what the container shows, tagged with the screen's simple name. */
    public static void showFragment(FragmentManager manager, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = manager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            // A null name makes an unnamed entry, which a plain popBackStack removes.
            transaction.addToBackStack(null);
        }
        // commit is not immediate: the change runs on a later turn of the main looper, so a lookup
        // right after it still sees the old screen.
        transaction.commit();
    }
}
