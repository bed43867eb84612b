/*
 * A Robolectric test that opens SupportFragment in a FragmentActivity and prints what the screen
 * shows after each step, with no assertions. The test first writes a three-question FAQ file and a
 * domain with a notification count into the activity's storage, so both exist before the fragment
 * is added. It then searches, closes the search and goes back, and taps contact us, draining the
 * main looper after each step. After each step, print reports the title, action bar, state views,
 * visible menu items, contact-us badge, the nested fragments and their content.
 */
package com.helpshift.support.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.SupportConfig;
import com.helpshift.support.SupportHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The support screen started as an app starts it: SupportFragment.newInstance in an activity with
 * an action bar. Run with: mvn -q test -Dtest=SupportScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreenExample {
    /**
     * Set at the start of the test and read by print, which needs it non-null.
     */
    private FragmentActivity activity;

    @Test
    public void openSearchAndContactUs() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so its window and
        // options menu exist before any fragment is added.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two of the three questions contain "slider", which the later search step uses as its
        // query.
        Files.write(new File(activity.getFilesDir(), FaqsFragment.FAQ_FILE_NAME).toPath(),
                "[\"How do I reset the slider?\", \"Why is the slider icon hidden?\", \"Where are my settings?\"]".getBytes());
        // The count key is the prefix plus the domain stored under KEY_DOMAIN, so the count 2 is
        // filed under "example.com"; commit() writes synchronously, before the fragment is added.
        activity.getSharedPreferences(SupportConfig.PREFS_NAME, 0).edit()
                .putString(SupportHelper.KEY_DOMAIN, "example.com")
                .putInt(SupportConfig.KEY_NOTIFICATION_COUNT_PREFIX + "example.com", 2).commit();

        Bundle args = new Bundle();
        args.putInt("support_mode", 0);
        // commitNow applies the transaction at once rather than queueing it, so the fragment is
        // attached when idle() runs.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SupportFragment.newInstance(args)).commitNow();
        idle();
        print("Opened in FAQ mode");

        // The options menu the activity built; the same object is reused for every later step.
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Expanding the item first opens the search view as a tap would, and setQuery with true
        // also submits the query.
        menu.findItem(R.id.hs__search).expandActionView();
        ((SearchView) menu.findItem(R.id.hs__search).getActionView()).setQuery("slider", true);
        idle();
        print("Searched for \"slider\"");

        // The search is collapsed and then the back stack is popped through SupportFragment
        // itself, which is looked up again by its container id.
        menu.findItem(R.id.hs__search).collapseActionView();
        SupportFragment support = (SupportFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        support.popBackStackIfNeeded();
        idle();
        print("Closed search and went back");

        // The click goes to the item's action view, not the menu item, so only a listener on that
        // view reacts.
        menu.findItem(R.id.hs__contact_us).getActionView().performClick();
        idle();
        print("Tapped contact us");
    }

    /**
     * Runs every task posted to the main looper, so work the fragments posted has finished before
     * print reads the views.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String step) {
        System.out.println("== " + step);
        System.out.println("title: " + activity.getTitle() + ", action bar shown: " + activity.getActionBar().isShowing());
        // Searching from the window's root view also finds views outside the support container.
        // Each of the three state ids must exist in that tree, or findViewById returns null and
        // the visibility check throws.
        View root = activity.findViewById(R.id.support_fragment_container).getRootView();
        for (int id : new int[] {R.id.view_faqs_loading, R.id.view_no_faqs, R.id.view_faqs_load_error}) {
            if (root.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("state view: " + activity.getResources().getResourceEntryName(id));
            }
        }
        StringBuilder items = new StringBuilder();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Only visible top-level items are listed, as for example " [Search] [Contact Us]"; hidden
        // items leave no trace.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.append(" [").append(item.getTitle()).append("]");
            }
        }
        System.out.println("menu:" + items);
        // The badge is looked up even when the item is hidden, but it is printed only for a
        // visible item: its text when shown, else "none".
        TextView badge = menu.findItem(R.id.hs__contact_us).getActionView().findViewById(R.id.hs__notification_badge);
        if (menu.findItem(R.id.hs__contact_us).isVisible()) {
            System.out.println("badge: " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "none"));
        }
        // The fragments nest two levels deep: SupportFragment's child manager holds the host in
        // support_fragment_container, and the host's child manager holds the screen in
        // hs__child_container. The line prints as "Host > Screen", or "Host > -" when no screen is
        // present.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.support_fragment_container);
        Fragment screen = host.getChildFragmentManager().findFragmentById(R.id.hs__child_container);
        System.out.println("screen: " + host.getClass().getSimpleName() + " > " + (screen == null ? "-" : screen.getClass().getSimpleName()));
        // A ListView screen prints each adapter item through its toString. Any other ViewGroup
        // prints only its direct TextView children, EditText included, with text and hint. Deeper
        // views and screens of other kinds print nothing more.
        if (screen != null && screen.getView() instanceof ListView) {
            ListView list = (ListView) screen.getView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  * " + list.getAdapter().getItem(i));
            }
        } else if (screen != null && screen.getView() instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) screen.getView();
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof TextView) {
                    TextView text = (TextView) view.getChildAt(i);
                    System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText() + " (hint: " + text.getHint() + ")");
                }
            }
        }
    }
}
