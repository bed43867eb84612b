package com.helpshift.support.ui;

import android.view.View;

/**
 * Forwards clicks on the contact us action view to the fragment's menu listener.
 */
class ContactUsClickListener implements View.OnClickListener {

    /**
     * Fields are read when the click happens, so the listener always uses the fragment's current
     * menu listener and item.
     */
    final SupportFragment fragment;

    ContactUsClickListener(final SupportFragment supportFragment) {
        fragment = supportFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.menuListener.onMenuItemClick(fragment.contactUsItem);
    }

}
