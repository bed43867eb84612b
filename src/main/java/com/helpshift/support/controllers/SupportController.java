/*
 * Puts SupportFragment's first screen into support_fragment_container and answers the contact us
 * item by showing a ConversationHostFragment there. support_mode is read from the Bundle passed
 * in.
 */
package com.helpshift.support.controllers;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.helpshift.R;
import com.helpshift.support.ui.ConversationHostFragment;
import com.helpshift.support.ui.FaqsFragment;
import com.helpshift.support.util.FragmentUtil;

/** Chooses SupportFragment's first screen and opens the conversation on contact us. */
public class SupportController implements MenuItem.OnMenuItemClickListener {
    private final FragmentManager fragmentManager;
    private final Bundle args;

    public SupportController(FragmentManager fragmentManager, Bundle args) {
        this.fragmentManager = fragmentManager;
        this.args = args;
    }

    /** Shows the first screen when the container holds none yet: FAQs for support_mode 0. */
    public void start() {
        // An occupied container is left alone, so calling start again, or after the manager
        // restored its screens, adds no second screen.
        if (fragmentManager.findFragmentById(R.id.support_fragment_container) == null) {
            // A missing support_mode counts as 0; any other value, e.g. 1, opens the conversation
            // host.
            boolean faqMode = args.getInt("support_mode", 0) == 0;
            // Not on the back stack, so popping never empties the container.
            FragmentUtil.showFragment(fragmentManager, R.id.support_fragment_container,
                    faqMode ? new FaqsFragment() : new ConversationHostFragment(), false);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.hs__contact_us) {
            // On the back stack, so back returns from the conversation to the screen underneath.
            FragmentUtil.showFragment(fragmentManager, R.id.support_fragment_container,
                    new ConversationHostFragment(), true);
            return true;
        }
        return false;
    }
}
