/*
 * Hosts the conversation screens in its own child container, starting with ConversationFragment.
 * It owns the ConversationMenuController for their menu items and routes activity results down to
 * whichever child screen is visible.
 */
package com.helpshift.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.helpshift.R;
import com.helpshift.support.ConversationFragment;
import com.helpshift.support.controllers.ConversationMenuController;
import com.helpshift.support.util.FragmentUtil;

/** The first screen in conversation mode and what contact us opens: a new conversation first. */
public class ConversationHostFragment extends MainFragment {
    private ConversationMenuController menuController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so getMenuController returns null before then.
        menuController = new ConversationMenuController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__child_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an empty container gets the new-conversation screen; after recreation the child
        // manager already holds the restored screen.
        if (getRetainedChildFragmentManager().findFragmentById(R.id.hs__child_container) == null) {
            // Not on the back stack, so done on this screen pops nothing.
            FragmentUtil.showFragment(getRetainedChildFragmentManager(), R.id.hs__child_container,
                    new ConversationFragment(), false);
        }
    }

    public ConversationMenuController getMenuController() {
        return menuController;
    }

    /** Passes the result on to the visible screen, as SupportFragment passes it to this host. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first visible child wins, e.g. the ConversationFragment, which then keeps the picked
        // URI. A visible ConversationDetailFragment also gets the result, and the default Fragment
        // handling ignores it.
        for (Fragment fragment : getRetainedChildFragmentManager().getFragments()) {
            // Null entries are skipped.
            if (fragment != null && fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // Reached only when no child is visible.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
