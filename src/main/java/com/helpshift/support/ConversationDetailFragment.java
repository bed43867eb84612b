/*
 * Builds a vertical layout in code: the message passed to newInstance, then a container holding
 * the new-messages text. The message and closed flag travel in the fragment's arguments, and the
 * count is read from SupportConfig for the current domain each time the view is created.
 */
package com.helpshift.support;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.ui.MainFragment;

/** A started conversation: its message, and the count of new messages while there are any. */
public class ConversationDetailFragment extends MainFragment {
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CLOSED = "closed";
    private LinearLayout newMessagesCountContainer;

    /**
     * Arguments rather than fields, so the framework restores message and closed when it recreates
     * the fragment.
     */
    public static ConversationDetailFragment newInstance(String message, boolean closed) {
        ConversationDetailFragment fragment = new ConversationDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_CLOSED, closed);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        SupportHelper helper = new SupportHelper(context);
        // Read once per view; a count that changes later shows only when the view is built again.
        int count = helper.config.getNotificationCount(helper.getDomain());
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(getArguments().getString(KEY_MESSAGE));
        view.addView(message);
        newMessagesCountContainer = new LinearLayout(context);
        TextView countText = new TextView(context);
        countText.setText(getString(R.string.hs__new_messages, count));
        newMessagesCountContainer.addView(countText);
        // With count 0 the container is GONE and takes no space; with 1 or more it shows the
        // formatted text.
        newMessagesCountContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.addView(newMessagesCountContainer);
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public LinearLayout getNewMessagesCountContainer() {
        return newMessagesCountContainer;
    }

    public boolean isConversationClosed() {
        return getArguments().getBoolean(KEY_CLOSED);
    }
}
