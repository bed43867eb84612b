/*
 * Handles clicks on the conversation host's menu items and moves between its child screens. Start
 * new conversation replaces the new-conversation screen with a detail screen, attach asks the
 * system for an image, and done pops the host's back stack.
 */
package com.helpshift.support.controllers;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.helpshift.R;
import com.helpshift.support.ConversationDetailFragment;
import com.helpshift.support.ui.ConversationHostFragment;
import com.helpshift.support.util.FragmentUtil;

/** The conversation host's menu items: new conversation, attach screenshot and done. */
public class ConversationMenuController implements MenuItem.OnMenuItemClickListener {
    /**
     * Request code sent with the image pick; ConversationFragment accepts any RESULT_OK result
     * whatever the code.
     */
    public static final int REQUEST_PICK_SCREENSHOT = 1;
    private final ConversationHostFragment host;

    public ConversationMenuController(ConversationHostFragment host) {
        this.host = host;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.hs__start_new_conversation) {
            // The message comes from the visible ConversationFragment in the host's child manager
            // and is passed on with closed false.
            String message = FragmentUtil.getConversationFragment(host.getRetainedChildFragmentManager()).getMessage();
            // Added to the back stack, so done returns to the new-conversation screen.
            FragmentUtil.showFragment(host.getRetainedChildFragmentManager(), R.id.hs__child_container,
                    ConversationDetailFragment.newInstance(message, false), true);
        } else if (id == R.id.hs__attach_screenshot) {
            // Started from SupportFragment, whose onActivityResult hands the result on to the host.
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            host.getParentFragment().startActivityForResult(pick, REQUEST_PICK_SCREENSHOT);
        } else if (id == R.id.hs__action_done) {
            // Pops the last back-stack entry of the host's child screens; with nothing on the
            // stack nothing changes.
            host.getRetainedChildFragmentManager().popBackStack();
        } else {
            // Unknown items return false so other listeners may handle them.
            return false;
        }
        return true;
    }
}
