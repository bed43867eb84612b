/*
 * Runs the support screen's toolbar menu and its loading, empty and error views, and keeps the
 * menu in step with whichever child screens are visible. Child fragments report their tags through
 * addVisibleFragment and removeVisibleFragment, and each change calls updateMenu. updateMenu hides
 * the items, retints the icons, then walks the tag list in insertion order so each recognised tag
 * can turn its own items back on. Menu handlers and updates do nothing until onCreateMenu sets
 * menuCreated. onAttach creates the config, helper and SupportController that the later lifecycle
 * methods use, and activity and permission results are passed on to the visible conversation host
 * child.
 */
package com.helpshift.support.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.AnalyticsEvents;
import com.helpshift.support.ContactUsFilter;
import com.helpshift.support.ContactUsLocation;
import com.helpshift.support.ConversationDetailFragment;
import com.helpshift.support.ConversationFragment;
import com.helpshift.support.DelegateHolder;
import com.helpshift.support.SupportConfig;
import com.helpshift.support.SupportDelegate;
import com.helpshift.support.SupportHelper;
import com.helpshift.support.controllers.ConversationMenuController;
import com.helpshift.support.controllers.SearchController;
import com.helpshift.support.controllers.SupportController;
import com.helpshift.support.faqs.FaqCategoryFragment;
import com.helpshift.support.faqs.QuestionListFragment;
import com.helpshift.support.util.FragmentUtil;
import com.helpshift.support.util.SessionUtil;
import com.helpshift.support.util.TintUtil;
import com.helpshift.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SupportFragment extends MainFragment implements View.OnClickListener {

    /**
     * Created in onAttach only while still null; because the instance is retained, the same
     * controller survives configuration changes. It is package-private so ContactUsClickListener
     * can reach it.
     */
    SupportController menuListener;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Package-private so ContactUsClickListener can pass this item to the controller when the
     * action view is tapped.
     */
    MenuItem contactUsItem;
    private MenuItem attachScreenshotItem;
    private MenuItem startNewConversationItem;
    private MenuItem doneItem;
    /**
     * Set through setSearchVisible; read only by the search and category tag updates, so other
     * screens decide search visibility on their own.
     */
    private boolean searchVisible;
    /**
     * Stays false until onCreateMenu has looked up every item; the listener setters and updateMenu
     * return early before then, because the item fields are still null.
     */
    private boolean menuCreated;
    /**
     * Order matters: updateMenu applies the tags from first to last, so a later tag overrides the
     * visibility an earlier one set. Duplicates are allowed, and remove drops only the first equal
     * tag.
     */
    private final List<String> fragmentTags = Collections.synchronizedList(new ArrayList<String>());
    private View noFaqsView;
    private View loadingView;
    private View loadErrorView;
    private static boolean isStarted;
    private SupportHelper supportHelper;
    private SupportConfig config;
    /**
     * Loaded in onAttach from the config for the current domain, and shown on the contact us badge
     * when it is not zero.
     */
    private int badgeCount = 0;

    /**
     * The arguments are read later: onAttach passes them to SupportController and onStart reads
     * "support_mode", so they must be non-null.
     */
    public static SupportFragment newInstance(Bundle args) {
        SupportFragment fragment = new SupportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The storage permission is only checked from KitKat up to, but not including, Marshmallow.
     */
    @SuppressLint("InlinedApi")
    private boolean hasStoragePermission(Context context) {
        // On any level outside the checked range the method returns true without asking, for
        // example on API 23 and above regardless of any grant.
        int sdkVersion = VersionUtil.getSdkVersion();
        return sdkVersion < Build.VERSION_CODES.KITKAT || sdkVersion >= Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Runs on every updateMenu. It expects the contact us item to have an action view holding the
     * badge text view, since its background is tinted as well.
     */
    private void updateIcons() {
        TintUtil.tintDrawable(getContext(), searchItem.getIcon());

        // tint icon drawable
        TintUtil.tintDrawable(getContext(), contactUsItem.getIcon());
        // tint badge drawable
        TextView badgeCountText = (TextView) MenuItemCompat.getActionView(contactUsItem).findViewById(R.id.hs__notification_badge);
        TintUtil.tintDrawable(getContext(), badgeCountText.getBackground());

        // tint icon drawable
        TintUtil.tintDrawable(getContext(), attachScreenshotItem.getIcon());
        // tint icon drawable
        TintUtil.tintDrawable(getContext(), startNewConversationItem.getIcon());
        TintUtil.tintDrawable(getContext(), doneItem.getIcon());

    }

    /**
     * Only acts through the FaqsFragment's search controller; it does nothing when no FaqsFragment
     * is in the retained child manager.
     */
    private void setNavigationEnabled(boolean enable) {
        FaqsFragment faqsFragment = FragmentUtil.getFaqsFragment(getRetainedChildFragmentManager());
        if (faqsFragment != null) {
            faqsFragment.getSearchController().setNavigationEnabled(enable);
        }
    }

    /**
     * The search item is left out here; its visibility is only changed through
     * setSearchItemVisible by the per-tag updates.
     */
    private void hideAllMenuItems() {
        contactUsItem.setVisible(false);
        attachScreenshotItem.setVisible(false);
        startNewConversationItem.setVisible(false);
        doneItem.setVisible(false);
    }

    private void showDoneItem() {
        doneItem.setVisible(true);
    }

    /**
     * The screenshot item shows only when attachments are enabled, the new-messages container
     * exists and is visible, the conversation is open and storage permission holds. Without a host
     * or detail fragment, the screenshot and done items stay hidden as hideAllMenuItems left them.
     */
    private void updateForConversation() {
        setNavigationEnabled(true);
        setSearchItemVisible(false);
        setContactUsVisible(false);
        startNewConversationItem.setVisible(false);
        ConversationHostFragment conversationHostFragment = FragmentUtil.getConversationHostFragment(getChildFragmentManager());
        if (conversationHostFragment != null) {
            ConversationDetailFragment cdf =
                    FragmentUtil.getConversationDetailFragment(conversationHostFragment.getRetainedChildFragmentManager());
            if (cdf != null) {
                LinearLayout newMessagesCountContainer = cdf.getNewMessagesCountContainer();
                if (!config.isScreenshotAttachmentDisabled() && newMessagesCountContainer != null && newMessagesCountContainer.getVisibility() == View.VISIBLE
                        && !cdf.isConversationClosed()){
                    attachScreenshotItem.setVisible(hasStoragePermission(cdf.getContext()));
                } else {
                    attachScreenshotItem.setVisible(false);
                }
                doneItem.setVisible(false);
            }
        }
    }

    /**
     * The new-conversation item follows canStartNewConversation. The screenshot item needs
     * attachments enabled, storage permission and canAttachScreenshot all true.
     */
    private void updateForCustomView() {
        setNavigationEnabled(true);
        setSearchItemVisible(false);
        setContactUsVisible(false);

        ConversationHostFragment conversationHostFragment = FragmentUtil.getConversationHostFragment(getChildFragmentManager());
        if (conversationHostFragment != null) {
            ConversationFragment screen = FragmentUtil.getConversationFragment(conversationHostFragment.getRetainedChildFragmentManager());
            if (screen != null) {
                if (screen.canStartNewConversation()) {
                    startNewConversationItem.setVisible(true);
                } else {
                    startNewConversationItem.setVisible(false);
                }
                if (config.isScreenshotAttachmentDisabled()) {
                    attachScreenshotItem.setVisible(false);
                } else {
                    boolean hasStoragePermission = hasStoragePermission(screen.getContext());
                    attachScreenshotItem.setVisible(hasStoragePermission && screen.canAttachScreenshot());
                }
                doneItem.setVisible(false);
            }
        }
    }

    /**
     * Contact us uses the action bar location rule, but setContactUsVisible still hides it while
     * the search view is expanded.
     */
    private void updateForSearch() {
        setSearchItemVisible(searchVisible);
        setContactUsVisible(ContactUsFilter.showContactUs(ContactUsLocation.ACTION_BAR));
    }

    private void updateForQuestionList() {
        setSearchItemVisible(true);
        setContactUsVisible(ContactUsFilter.showContactUs(ContactUsLocation.ACTION_BAR));
    }

    /**
     * On large screens search visibility and navigation are left as earlier tags set them, so a
     * list shown beside the question keeps its search. Contact us follows the question action bar
     * location rule instead.
     */
    private void updateForQuestion() {
        if (!isScreenLarge()) {
            setNavigationEnabled(true);
            setSearchItemVisible(false);
        }
        setContactUsVisible(ContactUsFilter.showContactUs(ContactUsLocation.QUESTION_ACTION_BAR));
    }

    /**
     * The search view is expanded again with the result fragment's stored query so the field
     * matches the results shown. Because this runs before setContactUsVisible, contact us then
     * sees the expanded search and stays hidden; navigation is turned off last.
     */
    private void updateForSection() {
        FaqsFragment faqsFragment = FragmentUtil.getFaqsFragment(getRetainedChildFragmentManager());
        if (faqsFragment != null) {
            SearchResultFragment searchResultFragment = FragmentUtil.getSearchResultFragment(faqsFragment.getRetainedChildFragmentManager());
            if (searchResultFragment != null) {
                expandAndSearch(searchResultFragment.getSearchQuery());
            }
        }
        setContactUsVisible(ContactUsFilter.showContactUs(ContactUsLocation.ACTION_BAR));
        setNavigationEnabled(false);
    }

    private void updateForSearchVisible() {
        setSearchItemVisible(searchVisible);
        setContactUsVisible(ContactUsFilter.showContactUs(ContactUsLocation.ACTION_BAR));
    }

    /**
     * Acts only when the item is visible and has an action view. A non-zero count swaps the
     * padding view for the number, for example 3 shows "3"; zero swaps them back. Any count other
     * than zero, even a negative one, is shown as text.
     */
    private void updateBadge() {
        if (contactUsItem != null && contactUsItem.isVisible()) {
            View actionView = MenuItemCompat.getActionView(contactUsItem);
            // actionView can be null if contactUsItem is not a action view
            if (actionView != null) {
                TextView badgeCountText = (TextView) actionView.findViewById(R.id.hs__notification_badge);
                View badgePadding = actionView.findViewById(R.id.hs__notification_badge_padding);
                if (this.badgeCount != 0) {
                    badgeCountText.setText(String.valueOf(this.badgeCount));
                    badgePadding.setVisibility(View.GONE);
                    badgeCountText.setVisibility(View.VISIBLE);
                } else {
                    badgeCountText.setVisibility(View.GONE);
                    badgePadding.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public SupportController getMenuListener() {
        return menuListener;
    }

    /**
     * Stores the count and redraws the badge at once; if contact us is hidden, the badge is drawn
     * the next time it becomes visible.
     */
    public void setBadgeCount(int count) {
        this.badgeCount = count;
        updateBadge();
    }

    @Override
    protected void onCreateMenu(Menu menu) {
        // The search item's action view is taken as the SearchView that receives the query
        // listener and any query set by expandAndSearch.
        searchItem = menu.findItem(R.id.hs__search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        contactUsItem = menu.findItem(R.id.hs__contact_us);
        contactUsItem.setOnMenuItemClickListener(menuListener);
        // The custom action view takes the taps itself, so its clicks are forwarded through
        // ContactUsClickListener to the same controller the menu item listener uses.
        MenuItemCompat.getActionView(contactUsItem).setOnClickListener(new ContactUsClickListener(this));
        attachScreenshotItem = menu.findItem(R.id.hs__attach_screenshot);
        startNewConversationItem = menu.findItem(R.id.hs__start_new_conversation);
        doneItem = menu.findItem(R.id.hs__action_done);

        // Must be set before the calls below, because both setters and updateMenu return at once
        // while it is false.
        menuCreated = true;

        // Set up child fragment listeners
        setSearchListener(null);
        setItemClickListener(null);

        // Set visibility of action items
        updateMenu();
    }

    /**
     * With a null listener the conversation host's menu controller is used; if none is found, the
     * items keep any listener they already had.
     */
    public void setItemClickListener(ConversationMenuController listener) {
        if (!menuCreated) {
            return;
        }

        if (listener == null) {
            ConversationHostFragment conversationHostFragment = FragmentUtil.getConversationHostFragment(getChildFragmentManager());
            if (conversationHostFragment != null) {
                listener = conversationHostFragment.getMenuController();
            }
        }

        if (listener != null) {
            attachScreenshotItem.setOnMenuItemClickListener(listener);
            startNewConversationItem.setOnMenuItemClickListener(listener);
            doneItem.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * With a null listener the FaqsFragment's search controller is used; if none exists, the
     * previous expand and query listeners stay in place.
     */
    public void setSearchListener(SearchController listener) {
        if (!menuCreated) {
            return;
        }

        if (listener == null) {
            FaqsFragment faqsFragment = FragmentUtil.getFaqsFragment(getRetainedChildFragmentManager());
            if (faqsFragment != null) {
                listener = faqsFragment.getSearchController();
            }
        }

        if (listener != null) {
            MenuItemCompat.setOnActionExpandListener(searchItem, listener);
            searchView.setOnQueryTextListener(listener);
        }
    }

    /**
     * Expands only when collapsed. A null or empty query leaves the current text, and false sets
     * the text without submitting it.
     */
    public void expandAndSearch(String query) {
        if (!MenuItemCompat.isActionViewExpanded(searchItem)) {
            MenuItemCompat.expandActionView(searchItem);
        }
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
        }
    }

    public void setSearchVisible(boolean visible) {
        searchVisible = visible;
        updateMenu();
    }

    /**
     * After everything is hidden, an item is visible only if some tag turns it on; tags it does
     * not recognise are ignored. Example on a phone with tags [FaqCategoryFragment,
     * SingleQuestionFragment1]: search first follows searchVisible, then the question update hides
     * it and sets contact us by its own location rule.
     */
    public void updateMenu() {
        if (!menuCreated) {
            return;
        }

        hideAllMenuItems();
        updateIcons();

        // Iterating a synchronized list needs its lock held by hand, so that adds and removes from
        // other threads cannot change the list mid-loop.
        synchronized (fragmentTags) {
            for (String tag : fragmentTags) {
                if (tag.equals(FaqCategoryFragment.class.getSimpleName())) {
                    updateForSearchVisible();
                } else if (tag.equals(SearchResultFragment.class.getSimpleName())) {
                    updateForSection();
                } else if (tag.equals(SingleQuestionFragment.class.getSimpleName() + "1")) {
                    updateForQuestion();
                } else if (tag.equals(QuestionListFragment.class.getSimpleName())) {
                    updateForQuestionList();
                } else if (tag.equals(SearchFragment.class.getSimpleName())) {
                    updateForSearch();
                } else if (tag.equals(ConversationFragment.class.getSimpleName())) {
                    updateForCustomView();
                } else if (tag.equals(ConversationDetailFragment.class.getSimpleName())) {
                    updateForConversation();
                } else if (tag.equals(SingleQuestionFragment.class.getSimpleName() + "2")) {
                    showDoneItem();
                }
            }
        }
    }

    /**
     * All three views are hidden first. Then 0 shows loading, 2 shows no FAQs and 3 shows the
     * error view. Any other value, such as 1, leaves all three hidden.
     */
    public void showState(int state) {
        noFaqsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadErrorView.setVisibility(View.GONE);

        switch (state) {
            case 0:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                noFaqsView.setVisibility(View.VISIBLE);
                break;
            case 3:
                loadErrorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * An expanded search wins over the requested value. The badge is refreshed afterwards, because
     * updateBadge only draws while the item is visible.
     */
    public void setContactUsVisible(boolean visible) {
        if (MenuItemCompat.isActionViewExpanded(searchItem)) {
            contactUsItem.setVisible(false);
        } else {
            contactUsItem.setVisible(visible);
        }
        updateBadge();
    }

    /**
     * Only clears the stored count; the badge keeps its old number until setBadgeCount or
     * setContactUsVisible redraws it.
     */
    public void resetBadgeCount() {
        badgeCount = 0;
    }

    @Override
    public void addVisibleFragment(String tag) {
        fragmentTags.add(tag);
        updateMenu();
    }

    @Override
    public void removeVisibleFragment(String tag) {
        fragmentTags.remove(tag);
        updateMenu();
    }

    public void setSearchItemVisible(boolean visible) {
        // The search view is collapsed before it is hidden so it does not stay open behind a
        // hidden item; collapsing also notifies the expand listener. A shown item keeps its search.
        if (!visible && MenuItemCompat.isActionViewExpanded(searchItem)) {
            MenuItemCompat.collapseActionView(searchItem);
        }
        searchItem.setVisible(visible);
    }

    /**
     * Pops a single entry, from the first visible FaqsFragment or ConversationHostFragment whose
     * child back stack is not empty. It returns false when no entry was popped.
     */
    public boolean popBackStackIfNeeded() {
        List<Fragment> fragments = getRetainedChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && (fragment instanceof FaqsFragment || fragment instanceof ConversationHostFragment)) {
                    FragmentManager manager = fragment.getChildFragmentManager();
                    if (manager.getBackStackEntryCount() > 0) {
                        manager.popBackStack();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.hs__support_fragment;
    }

    /**
     * In case of nested fragments, the onActivityResult lifecycle method is not called on
     * the child fragment. Therefore, we manually pass this call to the visible
     * conversation host fragment.
     *
     * @param requestCode Integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  Integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first visible conversation host gets the result. When there is none, the base
        // class handles it.
        List<Fragment> fragments = getRetainedChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof ConversationHostFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setRetainInstance(true);
        supportHelper = new SupportHelper(context);
        config = supportHelper.config;
        String domain = supportHelper.getDomain();
        badgeCount = config.getNotificationCount(domain);

        if (menuListener == null) {
            menuListener = new SupportController(getRetainedChildFragmentManager(), getArguments());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the retry button is handled; it asks the FaqsFragment, if present, to load again.
        if (view.getId() == R.id.button_retry) {
            FaqsFragment faqsFragment = FragmentUtil.getFaqsFragment(getRetainedChildFragmentManager());
            if (faqsFragment != null) {
                faqsFragment.retry();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__support_fragment, container, false);
    }

    /**
     * Passes the permission result to the visible conversation host fragment.
     *
     * @param requestCode  The request code of the permission request.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same forwarding as onActivityResult: the first visible conversation host gets the
        // result, or the base class if there is none.
        List<Fragment> fragments = getRetainedChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof ConversationHostFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the controller was made in onAttach.
        menuListener.start();

        setToolbarTitle(getString(R.string.hs__help_header));
        setToolbarVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A configuration change skips the session start, the analytics event and the delegate
        // call, so rotating does not begin a new session. The event depends on "support_mode",
        // which counts as 0 when absent.
        if (!isChangingConfigurations()) {
            SessionUtil.onSessionStarted();
            if (getArguments().getInt("support_mode", 0) == 0) {
                AnalyticsEvents.pushEvent("o");
            } else {
                AnalyticsEvents.pushEvent("d");
            }

            SupportDelegate delegate = DelegateHolder.getDelegate();
            if (delegate != null) {
                delegate.sessionBegan();
            }
        }
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: the session only ends when the stop is not part of a configuration
        // change, and the delegate is told after the helper ends its session.
        if (!isChangingConfigurations()) {
            SessionUtil.onSessionEnded();
            AnalyticsEvents.pushEvent("q");
            isStarted = false;
            supportHelper.endSession();
            SupportDelegate delegate = DelegateHolder.getDelegate();
            if (delegate != null) {
                delegate.sessionEnded();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These views must be found before showState is called, since it uses all three without
        // null checks. The retry button is routed to this fragment's onClick.
        super.onViewCreated(view, savedInstanceState);

        // Initialize views
        noFaqsView = view.findViewById(R.id.view_no_faqs);
        loadingView = view.findViewById(R.id.view_faqs_loading);
        loadErrorView = view.findViewById(R.id.view_faqs_load_error);
        view.findViewById(R.id.button_retry).setOnClickListener(this);
        if (config.isLogoHidden()) {
            view.findViewById(R.id.hs_logo).setVisibility(View.GONE);
        }
    }
}
