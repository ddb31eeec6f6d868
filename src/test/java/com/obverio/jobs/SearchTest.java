/*
 * Robolectric tests for the search screen: finding users and dishes by name, opening what is
 * found, the dish link inside a post, pull-to-refresh on an empty search, and the screen's
 * broadcast receiver across a rebuild. Names carry a tag() mark so that matches on the shared
 * server come only from the current test. Lists are read through listOf. Their ListView puts a
 * pull-to-refresh header at position 0, so shows and rowStartingWith count data rows from position
 * 1.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityComments;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedDetails;
import com.obverio.ActivitySearchDishFeed;
import com.obverio.ActivityUserProfile;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.R;
import com.obverio.SearchScreen;
import com.obverio.adapters.FeedAdapter;
import com.obverio.adapters.UserAdapter;
import com.obverio.utils.SessionManager;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SearchTest extends AppTestSupport {

    @Test
    public void usersAreFoundByNameAndOpenTheirProfile() throws Exception {
        String tag = tag();
        JSONObject me = otherUser("seeker", "Mumbai");
        JSONObject marlo = otherUser(tag + "marlo", "Pune");
        JSONObject marlowe = otherUser(tag + "marlowe", "Pune");
        // Three tagged users: the query marl matches marlo and marlowe but not zed.
        otherUser(tag + "zed", "Pune");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));

        // The drawer's search entry and the feed's search icon both start SearchScreen; only the
        // second Intent is launched.
        ActivityFeed.mDrawerList.findViewById(R.id.layoutSearch).performClick();
        assertEquals(SearchScreen.class.getName(), nextStarted(feed).getComponent().getClassName());
        click(feed, R.id.imgSearch1);
        SearchScreen search = start(nextStarted(feed));
        ListView list = listOf(search, R.id.listView_users);

        // Typing runs the search. The wait needs exactly two user rows from a UserAdapter.
        type(search, R.id.etSearch, tag + "marl");
        waitFor("two users", () -> shows(list, UserAdapter.class, 2));
        int row = rowShowing(list, marlowe.getString("username"));
        // Both names are in data rows above the header, in whatever order the server returns them.
        assertTrue(row > 0 && rowShowing(list, marlo.getString("username")) > 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent profile = nextStarted(search);
        assertEquals(ActivityUserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(marlowe.getString("user_id"), profile.getStringExtra("searchUserId"));

        // A name no one has shows the users placeholder row.
        type(search, R.id.etSearch, tag + "nobody");
        waitFor("the empty result", () -> rowShowing(list, "No users here yet!") > 0);
    }

    @Test
    public void dishesAreFoundAndOpenTheirPosts() throws Exception {
        String tag = tag();
        JSONObject me = otherUser("taster", "Mumbai");
        // Two cooks post under the same dish name, so that dish counts two posts. The Puri dish is
        // a second, separate match, and Vada does not match.
        JSONObject cook = otherUser("cook", "Mumbai"), other = otherUser("cook", "Pune");
        String bhel = "Bhel" + tag;
        addFeed(cook, bhel, "Chowpatty");
        // newest keeps the id of the second Bhel post, which is expected first in the dish's post
        // list.
        String newest = addFeed(other, bhel, "Juhu");
        addFeed(cook, bhel + " Puri", "Chowpatty");
        addFeed(cook, "Vada" + tag, "Dadar");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        click(feed, R.id.imgSearch1);
        SearchScreen search = start(nextStarted(feed));
        ListView list = listOf(search, R.id.listView_users);

        // The lowercase query finds no users, yet it still matches the dishes once the dishes tab
        // is on.
        type(search, R.id.etSearch, bhel.toLowerCase());
        waitFor("no users of that name", () -> rowShowing(list, "No users here yet!") > 0);
        // Switching to the dishes tab reruns the same text. Dish rows also use UserAdapter.
        click(search, R.id.txtSearchDishes);
        waitFor("two dishes", () -> shows(list, UserAdapter.class, 2));
        int row = rowShowing(list, bhel);
        // The count is pluralised: 2 Reviews for two posts, 1 Review for one.
        assertEquals("2 Reviews", text(list.getAdapter().getView(row, null, list), R.id.txtBio));
        assertEquals("1 Review", text(list.getAdapter().getView(rowShowing(list, bhel + " Puri"), null, list), R.id.txtBio));

        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = nextStarted(search);
        // The dish name is sent in its stored case, not in the query's lowercase.
        assertEquals(bhel, next.getStringExtra("searchFeedName"));
        ActivitySearchDishFeed posts = start(next);
        ListView feedList = listOf(posts, R.id.listView);
        waitFor("the dish's two posts", () -> shows(feedList, FeedAdapter.class, 2));
        // Row 1 is the newest post; tapping its photo opens its details.
        feedList.getAdapter().getView(1, null, feedList).findViewById(R.id.imgPizza).performClick();
        Intent[] details = new Intent[1];
        // The details screen starts asynchronously, so the wait polls nextStarted and stores the
        // Intent in a one-element array the lambda can write.
        waitFor("the post's details", () -> (details[0] = nextStarted(posts)) != null);
        assertEquals(ActivityFeedDetails.class.getName(), details[0].getComponent().getClassName());
        // The opened post is the newest one, stored in the session as the feed id.
        assertEquals(newest, new SessionManager(posts).getFeedId());

        type(search, R.id.etSearch, tag + "nothing");
        // Tagged text that matches no dish shows the dishes placeholder.
        waitFor("the empty result", () -> rowShowing(list, "No dishes here yet!") > 0);
    }

    @Test
    public void theDishOfAPostOpensItsSearch() throws Exception {
        String tag = tag();
        JSONObject me = otherUser("browser", "Mumbai");
        String dish = "Kulfi" + tag;
        addFeed(otherUser("cook", "Mumbai"), dish, "Mohammed Ali Road");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ListView list = ((PullToRefreshListView) ActivityFeed.viewPager.getChildAt(0).findViewById(R.id.listView)).getRefreshableView();
        int[] row = {-1};
        // The row index leaves the lambda through a one-element array. rowStartingWith returns -1
        // until the post is in the list.
        waitFor("the post in the feed", () -> (row[0] = rowStartingWith(list, R.id.txtLocations, dish)) > 0);

        View post = list.getAdapter().getView(row[0], null, list);
        // The dish name is the link at the start of the location text. intentType 1 marks a dish
        // search.
        Intent next = clickDish(feed, post.findViewById(R.id.txtLocations));
        assertEquals(SearchScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("intentType", 0));
        assertEquals(dish, next.getStringExtra("feedName"));

        post.findViewById(R.id.imgComment1).performClick();
        // Idling the main looper for 200 ms runs the work the tap scheduled, after which the
        // comments screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ActivityComments comments = start(nextStarted(feed));
        // The comments screen carries the same dish link and produces the same Intent.
        Intent fromComments = clickDish(comments, comments.findViewById(R.id.txtLocations));
        assertEquals(SearchScreen.class.getName(), fromComments.getComponent().getClassName());
        assertEquals(1, fromComments.getIntExtra("intentType", 0));
        assertEquals(dish, fromComments.getStringExtra("feedName"));

        // Started from the link, the search fills its box with the dish and lists it with its
        // single review.
        SearchScreen search = start(next);
        assertEquals(dish, ((TextView) search.findViewById(R.id.etSearch)).getText().toString());
        ListView found = listOf(search, R.id.listView_users);
        waitFor("the dish", () -> shows(found, UserAdapter.class, 1));
        assertEquals("1 Review", text(found.getAdapter().getView(rowShowing(found, dish), null, found), R.id.txtBio));
    }

    @Test
    public void aPullOnTheEmptySearchEndsItsRefresh() throws Exception {
        JSONObject me = otherUser("puller", "Mumbai");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        click(feed, R.id.imgSearch1);
        SearchScreen search = start(nextStarted(feed));
        PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.listView_users);
        // Starting a refresh by hand must end it once the search has answered, shown by the
        // progress image turning GONE.
        pull.setRefreshing();
        View spinner = search.findViewById(R.id.imgProgress);
        waitFor("the search's answer", () -> spinner.getVisibility() == View.GONE);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aRebuiltSearchScreenListensOnceAndNotAfterItCloses() throws Exception {
        JSONObject me = otherUser("turner", "Mumbai");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        click(feed, R.id.imgSearch1);
        ActivityController<SearchScreen> search = Robolectric.buildActivity(SearchScreen.class, nextStarted(feed)).setup();
        // recreate destroys and rebuilds the activity. Exactly one receiver must then remain for
        // the action, so the old instance's receiver was removed and the new one registered only
        // once.
        search.recreate();
        Intent typed = new Intent("com.obverio.search");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(typed).size());
        search.get().onBackPressed();
        // After Back and a full teardown, no receiver remains.
        search.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(typed).size());
    }

    /** Taps the dish name, the link at the start of "dish at restaurant"; returns the screen it opens. */
    private static Intent clickDish(android.app.Activity a, TextView where) {
        ((Spanned) where.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(where);
        // getSpans over the first character finds the link that starts at offset 0. The first such
        // span is clicked, and the Intent it started is read from the given screen.
        return nextStarted(a);
    }

    /** A short mark that keeps this test's names apart from other tests' on the shared server. */
    private static String tag() {
        // The remainder of nanoTime is written in base 36 after a q; for example, 100 gives q2s.
        return "q" + Long.toString(System.nanoTime() % 2176782336L, 36);
    }

    private static ListView listOf(android.app.Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The list shows rows of that adapter class, this many (besides the pull-to-refresh header). */
    private static boolean shows(ListView list, Class<?> adapter, int rows) {
        ListAdapter a = list.getAdapter();
        // The adapter must be a HeaderViewListAdapter around the expected class. For 2 rows the
        // count is 3 because of the header. No adapter yet, or another class, gives false.
        return a instanceof HeaderViewListAdapter && adapter.isInstance(((HeaderViewListAdapter) a).getWrappedAdapter())
                && a.getCount() == rows + 1;
    }

    private static int rowStartingWith(ListView list, int id, String text) {
        // Starts at 1 to skip the header. The adapter is read on every pass because it may still
        // be null or be replaced while waiting.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            // Rows without that view are skipped.
            if (t != null && t.getText().toString().startsWith(text)) return i;
        }
        // -1 means not found, which callers treat as a reason to keep waiting.
        return -1;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
