/*
 * Exercises the main feed screen against the local replacement server. Accounts and posts are
 * created through otherUser, addFeed and api, a GPS fix is placed, and the feed is started from an
 * email login. The static ActivityFeed.viewPager is the entry to the three tabs; the helpers find
 * each tab's page by its left edge, read the dish-at-restaurant text of its rows, and simulate
 * scrolls and link taps. Two tests point the static Global.SERVER_URL at an unanswered port and
 * restore it in finally, since later tests share it. Several tests then follow the app into the
 * details and restaurant-info screens.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedDetails;
import com.obverio.ActivityRestInfo;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.LoginActivity;
import com.obverio.R;
import com.obverio.adapters.ExploreItemAdapter;
import com.obverio.utils.FeedGetterSetter;
import com.obverio.utils.Global;
import com.obverio.utils.SessionManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J7, J8, J19: browsing the feed's tabs, opening one post, the restaurant's place on the map. */
@RunWith(AppTestRunner.class)
public class FeedTest extends AppTestSupport {

    @Test
    public void latestNearbyAndExploreShowThePosts() throws Exception {
        JSONObject me = otherUser("browser", "Tromso");
        JSONObject cook = otherUser("cook", "Tromso");
        JSONObject traveller = otherUser("traveller", "Narvik");
        // addFeed returns the new post's feed id as a string, later compared with the grid items'
        // ids and the id the session stores.
        String stew = addFeed(cook, "Reindeer stew", "Fiskekompaniet", "69.651", "18.960");
        addFeed(traveller, "Arctic char", "Narvik Hotell", "68.438", "17.427");
        addFeed(cook, "Cloudberry cake", "Emmas", "69.700", "19.000");
        // The fix lies beside the first and third posts; the Narvik post is about 135 km south of
        // it.
        gpsAt(69.650, 18.955);
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));

        // The custom action bar view must carry both the logo and the search icon.
        View bar = feed.getActionBar().getCustomView();
        assertNotNull(bar.findViewById(R.id.imgLogo));
        assertNotNull(bar.findViewById(R.id.imgSearch1));
        ListView drawer = (ListView) feed.findViewById(R.id.left_drawer);
        // One header sits above the menu, so adapter position 1 is the menu row built for
        // inspection.
        assertEquals(1, drawer.getHeaderViewsCount());
        View menu = drawer.getAdapter().getView(1, null, drawer);
        for (int id : new int[] {R.id.layoutNotifications, R.id.layoutSearch, R.id.layoutSettings, R.id.layoutAbout,
                R.id.layoutLogout}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(Arrays.asList("LATEST", "NEARBY", "EXPLORE"), Arrays.asList(title(0), title(1), title(2)));

        ListView latest = pageList(0);
        // At least three, because the server is started once per JVM and Latest may also hold
        // posts from other tests; only the top three are compared.
        waitFor("the latest posts", () -> places(latest).size() >= 3);
        // Newest first: the three appear in the reverse of the order they were added.
        assertEquals(Arrays.asList("Cloudberry cake at Emmas", "Arctic char at Narvik Hotell",
                "Reindeer stew at Fiskekompaniet"), places(latest).subList(0, 3));

        // Nearby: only what lies within the user's 100 km, nearest first, with its distance
        ActivityFeed.viewPager.setCurrentItem(1);
        ListView nearby = pageList(1);
        waitFor("the nearby posts", () -> places(nearby).size() == 2);
        // The stew is about 0.11 km north and 0.19 km east of the fix, about 0.22 km in all, so
        // 0.x km; the cake is about 5.6 km north and 1.7 km east, about 5.8 km, so 5.x km; Narvik
        // is past 100 km and absent.
        assertTrue(places(nearby).get(0), places(nearby).get(0).matches("Reindeer stew at Fiskekompaniet, 0\\.\\d+ km"));
        assertTrue(places(nearby).get(1), places(nearby).get(1).matches("Cloudberry cake at Emmas, 5\\.\\d+ km"));

        // Explore: a grid of the photos; a tap opens the post
        ActivityFeed.viewPager.setCurrentItem(2);
        // The page change is given a frame before the grid is looked up.
        frame();
        GridView[] grid = {null};
        waitFor("the explore grid", () -> (grid[0] = exploreGrid()) != null && grid[0].getAdapter() != null
                && grid[0].getAdapter().getCount() >= 3);
        // The stew's cell is found by feed id rather than assumed at a position, since other posts
        // share the grid.
        int cell = -1;
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++) {
            if (stew.equals(((FeedGetterSetter) grid[0].getAdapter().getItem(i)).getFeed_id())) cell = i;
        }
        assertTrue("the stew is in the grid", cell >= 0);
        // performItemClick needs a view, so the adapter builds one for the cell, and the cell
        // index doubles as the id.
        grid[0].performItemClick(grid[0].getAdapter().getView(cell, null, grid[0]), cell, cell);
        Intent details = nextStarted(feed);
        assertEquals(ActivityFeedDetails.class.getName(), details.getComponent().getClassName());
        // The tap stores the chosen feed id in SessionManager; the details intent is not checked
        // for it.
        assertEquals(stew, new SessionManager(feed).getFeedId());
    }

    @Test
    public void pullToRefreshReloadsAndScrollingLoadsPagesUntilTheLast() throws Exception {
        JSONObject me = otherUser("scroller", "Longyearbyen");
        JSONObject cook = otherUser("cook", "Longyearbyen");
        // Latitudes run 78.201 to 78.212: below 10 a 0 is inserted, so Dish 3 gets 78.203 and Dish
        // 12 gets 78.212, keeping every post distinct and near the fix.
        for (int i = 1; i <= 12; i++) {
            addFeed(cook, "Dish " + i, "Huset", "78.2" + (i < 10 ? "0" : "") + i, "15.6");
        }
        // From 78.20 Dish 1 lies about 0.1 km away and Dish 12 about 1.3 km, so nearest first puts
        // Dish 12 last.
        gpsAt(78.20, 15.60);
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));

        // Nearby holds exactly these twelve: ten on the first page, two on the next, then the end
        ActivityFeed.viewPager.setCurrentItem(1);
        ListView nearby = pageList(1);
        // Ten rows per page: the first load stops at ten, and reaching the end fetches the
        // remaining two.
        waitFor("the first nearby page", () -> places(nearby).size() == 10);
        scrollToEnd(nearby);
        waitFor("the second nearby page", () -> places(nearby).size() == 12);
        assertTrue(places(nearby).get(11), places(nearby).get(11).startsWith("Dish 12 at Huset"));
        scrollToEnd(nearby);
        // A further end-reach asks for a page that has nothing, and the footer switches to its end
        // text.
        waitFor("the end of the list", () -> footerShows(nearby, "No more to show"));
        // Once the end is shown, scrolling again must neither add nor repeat rows.
        scrollToEnd(nearby);
        frame();
        assertEquals(12, places(nearby).size());

        // Latest: its second page follows the first; a pull reloads it from the top
        ActivityFeed.viewPager.setCurrentItem(0);
        ListView latest = pageList(0);
        waitFor("the first latest page", () -> places(latest).size() == 10);
        // Newest first: Dish 12 down to Dish 3 fill the first ten rows, so the second page begins
        // at Dish 2.
        assertEquals("Dish 12 at Huset", places(latest).get(0));
        scrollToEnd(latest);
        waitFor("the second latest page", () -> places(latest).size() > 10);
        assertEquals("Dish 2 at Huset", places(latest).get(10));

        // A new post, then a pull: the first page is fetched again, putting Dish 13 on top and
        // leaving ten rows, with the second page dropped.
        addFeed(cook, "Dish 13", "Huset", "78.213", "15.6");
        ((PullToRefreshBase<?>) latest.getParent()).setRefreshing();
        waitFor("the reloaded first page", () -> "Dish 13 at Huset".equals(places(latest).get(0)));
        assertEquals(10, places(latest).size());
    }

    @Test
    public void aStartWithoutConnectionShowsNoFeedAndWarnsOnSwipe() throws Exception {
        JSONObject me = otherUser("offline", "Mumbai");
        addFeed(otherUser("cook", "Mumbai"), "Vada pav", "Ashok", "19.02", "72.84");
        emailLogin(me.getString("email"), "secret");
        // The saved URL is put back in finally so the later tests reach the server again.
        String online = Global.SERVER_URL;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // With no active network info the device reports itself offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            Global.SERVER_URL = "http://localhost:1/api/"; // nothing answers without a network
            // A cold start from the login screen; the activity it starts next is then started here
            // as the feed.
            LoginActivity launch = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ActivityFeed feed = start(nextStarted(launch));
            ListView latest = pageList(0);
            // The progress image is looked up from the list's grandparent, beside the
            // pull-to-refresh view.
            View spinner = ((View) latest.getParent().getParent()).findViewById(R.id.imgProgress);
            // The spinner hiding marks the failed load as over.
            waitFor("the latest load to give up", () -> spinner.getVisibility() == View.GONE);
            // Nothing keeps a copy of the feed for this (LatestFeedDbHelper's feed rows are never written or read)
            assertEquals(0, places(latest).size());

            ViewPager pager = ActivityFeed.viewPager;
            // Five drags of a tenth of the pager's width each move it half a page towards tab 1;
            // setCurrentItem then settles there.
            pager.beginFakeDrag(); // a swipe towards the next tab
            for (int i = 0; i < 5; i++) pager.fakeDragBy(-pager.getWidth() / 10f);
            pager.endFakeDrag();
            ActivityFeed.viewPager.setCurrentItem(1);
            // Among all dialogs shown so far, exactly one must carry this title.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                    && "Connection Problem".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("This application requires internet connection..",
                    shadowOf(warning).getMessage().toString());
            // The positive button finishes the feed; the main looper is idled so the click's
            // posted work runs before the check.
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(feed.isFinishing());
        } finally {
            Global.SERVER_URL = online;
        }
    }

    @Test
    public void aTapOnThePhotoOpensThePostAndBackReturns() throws Exception {
        JSONObject me = otherUser("reader", "Mumbai");
        JSONObject cook = otherUser("cook", "Mumbai");
        String post = addFeed(cook, "Misal pav", "Aaswad", "19.02", "72.84");
        // One like from a third account and one comment from the reader give the "1 bell" and "1
        // comment" checked on the details screen.
        api("likefeed", "access_token", otherUser("fan", "Mumbai").getString("access_token"), "feed_id", post,
                "action_type", "1");
        api("addfeedcomments", "access_token", me.getString("access_token"), "feed_id", post, "comment", "Spicy!",
                "tagged_users", "[]");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ListView latest = pageList(0);
        waitFor("the post", () -> places(latest).size() > 0 && places(latest).get(0).equals("Misal pav at Aaswad"));

        // The tap lands on the photo in the first post's row.
        shownRow(latest, 0).findViewById(R.id.imgPizza).performClick();
        Intent[] next = {null};
        // The started intent may not be there until the click's work runs, so it is polled and
        // kept in an array the lambda can write.
        waitFor("the details screen", () -> (next[0] = nextStarted(feed)) != null);
        assertEquals(ActivityFeedDetails.class.getName(), next[0].getComponent().getClassName());
        ActivityFeedDetails details = start(next[0]);
        assertEquals("Dish details", ((TextView) details.getActionBar().getCustomView()
                .findViewById(R.id.txtHeaderText)).getText().toString());
        // The details rows live in the ListView inside the pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.listView)).getRefreshableView();
        waitFor("the post's details", () -> places(list).size() == 1);
        // The single post row is the first below the headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Misal pav at Aaswad", text(row, R.id.txtLocations));
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Misal pav at Aaswad", text(row, R.id.txtVisit));
        assertEquals("1 bell", text(row, R.id.txtRingBell));
        assertEquals("1 comment", text(row, R.id.txtComments));

        // Back closes only the details screen; the feed under it is not finishing.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertFalse(feed.isFinishing());
    }

    @Test
    public void theRestaurantNameShowsItsPlaceOnTheMap() throws Exception {
        JSONObject me = otherUser("eater", "Mumbai");
        addFeed(otherUser("cook", "Mumbai"), "Bombay duck", "Gajalee", "19.0996", "72.8265");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ListView latest = pageList(0);
        waitFor("the post", () -> places(latest).size() > 0 && places(latest).get(0).equals("Bombay duck at Gajalee"));

        TextView place = (TextView) shownRow(latest, 0).findViewById(R.id.txtLocations);
        // "Bombay duck at " is 15 characters, so offset 15 is the first letter of the restaurant
        // name, where the link is.
        tapSpanAt(place, "Bombay duck at ".length());
        Intent next = nextStarted(feed);
        assertEquals(ActivityRestInfo.class.getName(), next.getComponent().getClassName());
        // The address is registered with the post's coordinates before ActivityRestInfo starts, so
        // the screen's lookup finds it.
        TestGeocoder.KNOWN.put("Hanuman Road, Vile Parle East, Mumbai", new double[] {19.0996, 72.8265});
        ActivityRestInfo info = start(next);
        String address = ((TextView) info.findViewById(R.id.txtAddress)).getText().toString();
        // The shown address must start with the registered one and contain no "null" text.
        assertTrue(address, address.startsWith("Hanuman Road, Vile Parle East, Mumbai") && !address.contains("null"));
        assertEquals("Gajalee", ((TextView) info.findViewById(R.id.txtRestName)).getText().toString());
        assertEquals("Bombay duck", ((TextView) info.findViewById(R.id.txtDishName)).getText().toString());
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.ratingBar)).getRating(), 0f);
        GoogleMap map = ((MapFragment) info.getFragmentManager().findFragmentById(R.id.map)).getMap();
        List<Marker> markers = map.getMarkers();
        // Exactly one marker at the post's coordinates, to within 1e-9, and the camera centred on
        // its latitude at zoom 15.
        assertEquals(1, markers.size());
        assertEquals(19.0996, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(72.8265, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(19.0996, map.getCameraTarget().latitude, 1e-9);
        assertEquals(15f, map.getCameraZoom(), 0f);
    }

    @Test
    public void exploreShowsAFailedRefreshAndItsThreeColumnsComeBack() throws Exception {
        JSONObject me = otherUser("explorer", "Mumbai");
        addFeed(otherUser("cook", "Mumbai"), "Pav bhaji", "Sardar", "18.97", "72.82");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ActivityFeed.viewPager.setCurrentItem(2);
        frame();
        GridView[] grid = {null};
        // The grid must hold ExploreItemAdapter with items before the failure is staged, so the
        // switch back is recognisable.
        waitFor("the explore grid", () -> (grid[0] = exploreGrid()) != null && grid[0].getAdapter() instanceof ExploreItemAdapter
                && grid[0].getAdapter().getCount() > 0);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) pageView(2).findViewById(R.id.exploreImages);
        String online = Global.SERVER_URL;
        try {
            Global.SERVER_URL = "http://localhost:1/api/"; // the server can't be reached
            // With the server unreachable, the refresh ends with the grid down to one cell showing
            // the empty text.
            pull.setRefreshing();
            waitFor("the refresh to give up", () -> !pull.isRefreshing());
            assertEquals(1, grid[0].getAdapter().getCount());
            assertEquals("No dishes here yet!", text(grid[0].getAdapter().getView(0, null, grid[0]), R.id.txtEmpty));
        } finally {
            Global.SERVER_URL = online;
        }
        // With the URL restored, a second pull brings back ExploreItemAdapter and the three-column
        // layout.
        pull.setRefreshing();
        waitFor("the grid again", () -> !pull.isRefreshing() && grid[0].getAdapter() instanceof ExploreItemAdapter);
        frame();
        assertEquals(3, grid[0].getNumColumns());
    }

    @Test
    public void theFeedListensForPlaceUpdatesOnlyWhileShown() throws Exception {
        JSONObject me = otherUser("returner", "Mumbai");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        // After two pause and resume rounds exactly one receiver matches the location-update
        // action, so registrations do not pile up.
        feed.pause().resume();
        feed.pause().resume();
        Intent update = new Intent("com.krumb.gps");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
        feed.pause();
        // While the feed is paused, no receiver matches.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
        feed.resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
    }

    // ---- helpers ----

    /** The device's GPS has a fix here. */
    private static void gpsAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // simulateLocation delivers the fix as a new reading, not only as the last known location.
        shadowOf(lm).simulateLocation(fix);
    }

    private static String title(int page) {
        // The titles come from the pager's adapter, not from any drawn tab.
        return ActivityFeed.viewPager.getAdapter().getPageTitle(page).toString();
    }

    /** The list of the feed tab laid out at this page. */
    private static ListView pageList(int page) {
        View[] found = {null};
        // The page may not be laid out yet, so the lookup is polled; the inner ListView is then
        // taken from the pull-to-refresh wrapper.
        waitFor("the list of tab " + page, () -> (found[0] = pageView(page)) != null);
        return ((PullToRefreshListView) found[0].findViewById(R.id.listView)).getRefreshableView();
    }

    private static View pageView(int page) {
        for (int i = 0; i < ActivityFeed.viewPager.getChildCount(); i++) {
            View v = ActivityFeed.viewPager.getChildAt(i);
            // Children are matched by position: tab n's page starts at n times the pager width,
            // for example left 2 × width for tab 2.
            if (v.getLeft() == page * ActivityFeed.viewPager.getWidth()) return v;
        }
        return null;
    }

    private static GridView exploreGrid() {
        View page = pageView(2);
        // Null while the explore page is not laid out.
        return page == null ? null : ((PullToRefreshGridView) page.findViewById(R.id.exploreImages)).getRefreshableView();
    }

    /** "<dish> at <restaurant>[, <km> km]" of each post the list shows, top down. */
    private static List<String> places(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows run from after the headers to before the footers; rows without a txtLocations view
        // are skipped.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
                && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh from the adapter, so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.txtLocations) != null) rows.add(text(row, R.id.txtLocations));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean footerShows(ListView list, String text) {
        // Only the footer positions, the last getFooterViewsCount entries, are checked;
        // contentEquals compares the CharSequence as is.
        for (int i = list.getAdapter().getCount() - list.getFooterViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtfooterUser);
            if (t != null && text.contentEquals(t.getText())) return true;
        }
        return false;
    }

    /**
     * The list is brought to its end and the person's finger drags it a little and lets go slowly: the list reports a
     * touch scroll, then that it came to rest there.
     */
    private static void scrollToEnd(ListView list) {
        // Selecting the last item and drawing a frame repeats until that item is visible, since
        // layout can lag the selection.
        waitFor("the end on the screen", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            frame();
            return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
        });
        // The gesture goes to the pull-to-refresh container: down, moves of 10 and 20 px at 400
        // and 800 ms, and up at 1600 ms, a slow 20 px drag.
        View area = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = area.getWidth() / 2f, y = area.getHeight() / 2f;
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y + 10, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + 20, 0));
    }

    /** A tap on the link of the text at this character, as LinkMovementMethod hands it on. */
    private static void tapSpanAt(TextView view, int at) {
        Spanned text = (Spanned) view.getText();
        // getSpans with start and end both at the offset returns the spans covering that
        // character; the first is clicked.
        ClickableSpan[] spans = text.getSpans(at, at, ClickableSpan.class);
        assertTrue("a link at " + at, spans.length > 0);
        spans[0].onClick(view);
    }
}
