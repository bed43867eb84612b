/*
 * Robolectric tests that add a SupportFragment to a FragmentActivity and check its title, logo,
 * state views, menu items, session callbacks and stored events. open builds the activity, writes
 * the optional FAQ file, adds the fragment and idles the main looper so the posted FAQ load and
 * pending commits run. Static state in ContactUsFilter, DelegateHolder, AnalyticsEvents and
 * SessionUtil outlives a test, so setUp and tearDown reset it.
 */
package com.helpshift.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.ContactUsFilter;
import com.helpshift.support.ContactUsLocation;
import com.helpshift.support.ConversationDetailFragment;
import com.helpshift.support.ConversationFragment;
import com.helpshift.support.DelegateHolder;
import com.helpshift.support.SupportConfig;
import com.helpshift.support.SupportDelegate;
import com.helpshift.support.SupportHelper;
import com.helpshift.support.faqs.QuestionListFragment;
import com.helpshift.support.util.FragmentUtil;
import com.helpshift.support.util.SessionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private SupportFragment fragment;
    private SharedPreferences config;
    /**
     * Collects delegate calls in order, e.g. "began;ended;".
     */
    private final StringBuilder delegateCalls = new StringBuilder();

    @Before
    public void setUp() {
        // Events left by an earlier test's unended session, then a clean config.
        new SupportHelper(RuntimeEnvironment.getApplication()).endSession();
        // Mode 0 is MODE_PRIVATE, the same store SupportHelper opens by PREFS_NAME.
        config = RuntimeEnvironment.getApplication().getSharedPreferences(SupportConfig.PREFS_NAME, 0);
        // commit writes synchronously; the domain makes count keys end in example.com.
        config.edit().clear().putString(SupportHelper.KEY_DOMAIN, "example.com").commit();
        DelegateHolder.setDelegate(new SupportDelegate() {
            public void sessionBegan() { delegateCalls.append("began;"); }
            public void sessionEnded() { delegateCalls.append("ended;"); }
        });
    }

    @After
    public void tearDown() {
        // Restores defaults the static holders would otherwise carry into the next test.
        DelegateHolder.setDelegate(null);
        for (ContactUsLocation location : ContactUsLocation.values()) {
            ContactUsFilter.setShown(location, true);
        }
    }

    private void open(int supportMode, String faqs) throws Exception {
        // setup runs the activity through create, start and resume before anything is added.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        if (faqs != null) {
            // Written after the activity exists, since the path uses its files folder, and before
            // the fragment is added, so the first load finds it.
            writeFaqs(faqs);
        }
        Bundle args = new Bundle();
        args.putInt("support_mode", supportMode);
        fragment = SupportFragment.newInstance(args);
        // commitNow adds the fragment synchronously; the FAQ load and child commits stay queued
        // until idle.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    private void writeFaqs(String json) throws Exception {
        Files.write(new File(activity.getFilesDir(), FaqsFragment.FAQ_FILE_NAME).toPath(), json.getBytes());
    }

    private void idle() {
        // Runs every task queued on the main looper, including posts and fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MenuItem item(int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /**
     * Only VISIBLE counts; GONE and INVISIBLE both read as not shown.
     */
    private boolean shown(int viewId) {
        return fragment.getView().findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private void click(int itemId) {
        // Runs the item's click listener as a menu tap would, then idles so any commit takes
        // effect.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private ConversationHostFragment host() {
        // Null while the FAQ screen is shown instead of the conversation host.
        return FragmentUtil.getConversationHostFragment(fragment.getRetainedChildFragmentManager());
    }

    @Test
    public void faqModeStartsSessionShowsFaqsAndEndsSessionOnStop() throws Exception {
        open(0, "[\"Reset\"]");
        // In mode 0 the title is "Help", the action bar shows and the logo shows, since
        // KEY_LOGO_HIDDEN defaults to false.
        assertEquals("Help", activity.getTitle());
        assertTrue(activity.getActionBar().isShowing());
        assertNotNull(FragmentUtil.getFaqsFragment(fragment.getRetainedChildFragmentManager()));
        assertTrue(shown(R.id.hs_logo));
        assertTrue(SessionUtil.isSessionOpen());
        assertEquals("began;", delegateCalls.toString());

        // Stopping ends the session: the flag clears, sessionEnded follows sessionBegan, and the
        // session's events are stored as "o,q".
        controller.pause().stop();
        assertFalse(SessionUtil.isSessionOpen());
        assertEquals("began;ended;", delegateCalls.toString());
        assertEquals("o,q", config.getString(SupportHelper.KEY_PENDING_EVENTS, ""));
    }

    @Test
    public void conversationModeShowsHostHidesLogoAndCountsD() throws Exception {
        // Set before open, so the logo is hidden from the first layout.
        config.edit().putBoolean(SupportConfig.KEY_LOGO_HIDDEN, true).commit();
        open(1, null);
        // The new-conversation screen sits in the host's child manager, one level below
        // SupportFragment's.
        assertNotNull(FragmentUtil.getConversationFragment(host().getRetainedChildFragmentManager()));
        assertFalse(shown(R.id.hs_logo));
        controller.pause().stop();
        assertEquals("d,q", config.getString(SupportHelper.KEY_PENDING_EVENTS, ""));
    }

    @Test
    public void faqLoadStatesAndRetry() throws Exception {
        // No FAQ file: view_no_faqs shows and search hides.
        open(0, null);
        assertTrue(shown(R.id.view_no_faqs));
        assertFalse(item(R.id.hs__search).isVisible());

        writeFaqs("not json");
        // The retry button reloads; before idle only the loading view is up, and after idle the
        // bad JSON gives the error view.
        fragment.getView().findViewById(R.id.button_retry).performClick();
        assertTrue(shown(R.id.view_faqs_loading));
        idle();
        assertTrue(shown(R.id.view_faqs_load_error));

        writeFaqs("[]");
        fragment.getView().findViewById(R.id.button_retry).performClick();
        idle();
        assertTrue(shown(R.id.view_no_faqs));

        writeFaqs("[\"Reset\", \"Icons\"]");
        fragment.getView().findViewById(R.id.button_retry).performClick();
        idle();
        // With titles every state view is hidden and both search and contact us show.
        assertFalse(shown(R.id.view_no_faqs) || shown(R.id.view_faqs_loading) || shown(R.id.view_faqs_load_error));
        assertTrue(item(R.id.hs__search).isVisible());
        assertTrue(item(R.id.hs__contact_us).isVisible());
    }

    @Test
    public void questionTagsFollowContactUsFilterAndSearch() throws Exception {
        open(1, null);
        // Tags are added by hand, without starting screens; with ACTION_BAR hidden, a question
        // list keeps search but hides contact us.
        ContactUsFilter.setShown(ContactUsLocation.ACTION_BAR, false);
        fragment.addVisibleFragment(QuestionListFragment.class.getSimpleName());
        assertTrue(item(R.id.hs__search).isVisible());
        assertFalse(item(R.id.hs__contact_us).isVisible());

        // A suffixed tag still counts as a single-question screen, so two can be visible at once;
        // one hides search and brings contact us back.
        fragment.addVisibleFragment(SingleQuestionFragment.class.getSimpleName() + "1");
        assertFalse(item(R.id.hs__search).isVisible());
        assertTrue(item(R.id.hs__contact_us).isVisible());

        // A search screen hides search and done; a second single question then brings done back.
        fragment.addVisibleFragment(SearchFragment.class.getSimpleName());
        assertFalse(item(R.id.hs__search).isVisible());
        assertFalse(item(R.id.hs__action_done).isVisible());
        fragment.addVisibleFragment(SingleQuestionFragment.class.getSimpleName() + "2");
        assertTrue(item(R.id.hs__action_done).isVisible());
    }

    @Test
    public void contactUsBadgeAndTapOpenConversation() throws Exception {
        // Three unread messages for the current domain, set before open so the badge starts at 3.
        config.edit().putInt(SupportConfig.KEY_NOTIFICATION_COUNT_PREFIX + "example.com", 3).commit();
        open(0, "[\"Reset\"]");
        View actionView = item(R.id.hs__contact_us).getActionView();
        View badge = actionView.findViewById(R.id.hs__notification_badge);
        assertEquals("3", ((TextView) badge).getText().toString());
        // The padding view is the badge's counterpart: gone while a count shows, visible once
        // setBadgeCount(0) hides the badge.
        assertEquals(View.GONE, actionView.findViewById(R.id.hs__notification_badge_padding).getVisibility());

        fragment.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.VISIBLE, actionView.findViewById(R.id.hs__notification_badge_padding).getVisibility());

        // A tap on the action view acts as the contact us item: the conversation host opens and
        // contact us hides there.
        actionView.performClick();
        idle();
        assertNotNull(host());
        assertFalse(item(R.id.hs__contact_us).isVisible());
    }

    @Test
    public void searchShowsResultsKeepsThemOnCollapseAndBackPopsThem() throws Exception {
        open(0, "[\"Reset the slider\", \"Icons\"]");
        MenuItem search = item(R.id.hs__search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("sli", false);
        // A menu rebuild with the query typed but not submitted keeps search expanded and keeps
        // the text.
        fragment.updateMenu();
        assertTrue(search.isActionViewExpanded());
        assertEquals("sli", ((SearchView) search.getActionView()).getQuery().toString());
        ((SearchView) search.getActionView()).setQuery("slider", true);
        idle();
        FaqsFragment faqs = FragmentUtil.getFaqsFragment(fragment.getRetainedChildFragmentManager());
        // Results live in FaqsFragment's child manager, the one its SearchController was built
        // with.
        SearchResultFragment results = FragmentUtil.getSearchResultFragment(faqs.getRetainedChildFragmentManager());
        assertEquals("slider", results.getSearchQuery());
        assertEquals(1, ((ListView) results.getView()).getAdapter().getCount());
        assertFalse(item(R.id.hs__contact_us).isVisible());

        search.collapseActionView();
        idle();
        // This collapse leaves the results in place, and the next menu rebuild expands search
        // again with the submitted query.
        assertNotNull(FragmentUtil.getSearchResultFragment(faqs.getRetainedChildFragmentManager()));
        fragment.updateMenu();
        assertTrue(search.isActionViewExpanded());
        assertEquals("slider", ((SearchView) search.getActionView()).getQuery().toString());

        search.collapseActionView();
        // popBackStackIfNeeded returns true while there is a result to pop and false once it is
        // gone.
        assertTrue(fragment.popBackStackIfNeeded());
        idle();
        assertNull(FragmentUtil.getSearchResultFragment(faqs.getRetainedChildFragmentManager()));
        assertFalse(fragment.popBackStackIfNeeded());
    }

    @Test
    public void conversationItemsStartAttachAndFinish() throws Exception {
        open(1, null);
        // With an empty message the start item hides; attach shows while no screenshot is set.
        assertFalse(item(R.id.hs__start_new_conversation).isVisible());
        assertTrue(item(R.id.hs__attach_screenshot).isVisible());
        ConversationFragment screen = FragmentUtil.getConversationFragment(host().getRetainedChildFragmentManager());
        ((EditText) ((ViewGroup) screen.getView()).getChildAt(0)).setText("It vibrates");
        assertTrue(item(R.id.hs__start_new_conversation).isVisible());

        click(R.id.hs__attach_screenshot);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked URI reaches the visible ConversationFragment, which keeps it and so hides
        // attach.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
        assertFalse(screen.canAttachScreenshot());
        assertFalse(item(R.id.hs__attach_screenshot).isVisible());

        // The detail screen goes on the host's back stack, so done returns to the new-conversation
        // screen.
        click(R.id.hs__start_new_conversation);
        assertNotNull(FragmentUtil.getConversationDetailFragment(host().getRetainedChildFragmentManager()));
        assertFalse(item(R.id.hs__start_new_conversation).isVisible());
        click(R.id.hs__action_done);
        assertNotNull(FragmentUtil.getConversationFragment(host().getRetainedChildFragmentManager()));
    }

    @Test
    public void screenshotItemNeedsConfigOpenConversationAndNewMessages() throws Exception {
        open(1, null);
        // A detail screen with no new messages hides attach.
        showDetail(false);
        assertFalse(item(R.id.hs__attach_screenshot).isVisible());

        config.edit().putInt(SupportConfig.KEY_NOTIFICATION_COUNT_PREFIX + "example.com", 1).commit();
        // One new message on an open conversation shows attach; a closed one hides it again.
        showDetail(false);
        assertTrue(item(R.id.hs__attach_screenshot).isVisible());
        showDetail(true);
        assertFalse(item(R.id.hs__attach_screenshot).isVisible());

        // Disabling attachments hides the item on the detail screen and on a fresh
        // new-conversation screen.
        config.edit().putBoolean(SupportConfig.KEY_SCREENSHOT_ATTACHMENT_DISABLED, true).commit();
        showDetail(false);
        assertFalse(item(R.id.hs__attach_screenshot).isVisible());
        FragmentUtil.showFragment(host().getRetainedChildFragmentManager(), R.id.hs__child_container, new ConversationFragment(), false);
        idle();
        assertFalse(item(R.id.hs__attach_screenshot).isVisible());
    }

    /**
     * Replaces the host's current screen without a back stack entry and idles so the new screen is
     * started before the asserts.
     */
    private void showDetail(boolean closed) {
        FragmentUtil.showFragment(host().getRetainedChildFragmentManager(), R.id.hs__child_container,
                ConversationDetailFragment.newInstance("It vibrates", closed), false);
        idle();
    }
}
