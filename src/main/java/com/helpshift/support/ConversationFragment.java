/*
 * Builds the new-conversation screen in code: an EditText watched by this fragment and a TextView
 * for the attached screenshot's URI. Each edit and each accepted screenshot calls updateMenu, so
 * the support menu rechecks canStartNewConversation and canAttachScreenshot.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.ui.MainFragment;

/** A new conversation: a message and at most one screenshot. It stays on the device. */
public class ConversationFragment extends MainFragment implements TextWatcher {
    private EditText messageField;
    private TextView screenshotView;
    private Uri screenshot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        messageField = new EditText(getContext());
        messageField.setHint(R.string.hs__message_hint);
        messageField.addTextChangedListener(this);
        screenshotView = new TextView(getContext());
        view.addView(messageField);
        view.addView(screenshotView);
        return view;
    }

    public String getMessage() {
        // Trimmed, so a message of only spaces reads as empty.
        return messageField.getText().toString().trim();
    }

    public boolean canStartNewConversation() {
        // For example "  " trims to empty and gives false, while "It vibrates" gives true.
        return !getMessage().isEmpty();
    }

    public boolean canAttachScreenshot() {
        // Only the first picked image is kept; once set, screenshot is never cleared here.
        return screenshot == null;
    }

    /** A picked image is attached. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a missing Intent or URI, or a second image is ignored and leaves the
        // menu as it was.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && canAttachScreenshot()) {
            screenshot = data.getData();
            screenshotView.setText(screenshot.toString());
            updateMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the start item follows the message as it is typed.
        updateMenu();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
