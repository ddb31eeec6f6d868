/*
 * Robolectric tests cover the notifications list, the follow-request list and the single pushed
 * follow-request screen. Each scenario is set up through stub-backend api calls made by several
 * otherUser accounts acting on one user: follows, likes, comments, a Facebook friend joining and,
 * once the profile is private, follow requests. The tests then check both the screens and the
 * server's follow records. Lists are read through listOf and row, where position 0 is the
 * pull-to-refresh header, so every awaited count includes it. follow() looks up a server record to
 * tell an approved request (accepted) from an ignored one (gone). pushedRequest delivers a
 * follow-request push and returns what tapping it would start.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gcm.GCMBaseIntentService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedDetails;
import com.obverio.ActivityFollowRequests;
import com.obverio.ActivityNotifications;
import com.obverio.ActivityUserProfile;
import com.obverio.ActivityUsersFollowRequests;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.R;
import com.obverio.adapters.MenuDrawerAdapter;
import com.obverio.utils.SessionManager;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.backend.Api;

@RunWith(AppTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    @Test
    public void notificationsShowEachKindClearTheBadgesAndLeadOn() throws Exception {
        JSONObject me = otherUser("host", "Mumbai");
        // The post is what the like and comment below point at; its id is checked again when the
        // comment row's thumbnail is tapped.
        String post = addFeed(me, "Misal Pav", "Aaswad");
        JSONObject fan = otherUser("fan", "Pune");
        JSONObject liker = otherUser("liker", "Pune");
        JSONObject critic = otherUser("critic", "Pune");
        JSONObject asker = otherUser("asker", "Pune");
        // The profile is still public here, so this is a plain follow and the oldest notification
        // of the five.
        api("userfollow", "access_token", fan.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        api("likefeed", "access_token", liker.getString("access_token"), "feed_id", post, "action_type", "1");
        api("addfeedcomments", "access_token", critic.getString("access_token"), "feed_id", post, "comment", "Too spicy");
        // These two Facebook sign-ups, one with my email and one for pal, produce the "Facebook
        // friend ... is now on Obverio" row checked below.
        api("facebook", "fb_id", "fb-" + me.getString("user_id"), "email", me.getString("email"), "fb_token", "t1");
        JSONObject pal = api("facebook", "fb_id", "fb-pal-" + me.getString("user_id"), "email", newEmail("pal"), "fb_token", "t2")
                .getJSONArray("user").getJSONObject(0);
        // The first name Pal is what the friend row's text quotes.
        api("profile", "access_token", pal.getString("access_token"), "first_name", "Pal", "username", "pal" + me.getString("user_id"));
        // Switching to private only now keeps the fan's earlier follow a plain follow, while the
        // asker's follow on the next line becomes a request.
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        api("userfollow", "access_token", asker.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");

        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        // The bell is already visible right after login because there are unread notifications.
        assertEquals(View.VISIBLE, ActivityFeed.imgNotiIcon.getVisibility());
        View drawer = ActivityFeed.mDrawerList;
        // Five unread: the follow, the like, the comment, the friend joining and the request; the
        // list below holds six rows because the header counts too.
        assertEquals("5", text(drawer, R.id.txtUnreadNoti));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.txtUnreadNoti).getVisibility());

        drawer.findViewById(R.id.layoutNotifications).performClick();
        ActivityNotifications screen = start(nextStarted(feed));
        ListView list = listOf(screen);
        // 6 is the header plus the five notifications.
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // Opening the list resets the stored unread count to "0" in the notiValue preferences and
        // hides both the bell and the drawer badge.
        assertEquals("0", prefs("notiValue").getString("notiValue", null));
        assertEquals(View.GONE, ActivityFeed.imgNotiIcon.getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.txtUnreadNoti).getVisibility());

        // newest first, after the list's pull-to-refresh header
        View request = row(list, 1), friend = row(list, 2), comment = row(list, 3), like = row(list, 4), follow = row(list, 5);
        assertEquals("Follow Requests", text(request, R.id.txtUserName));
        assertTrue(text(friend, R.id.txtUserName).startsWith("Your Facebook friend Pal is now on Obverio."));
        assertEquals("Approve or ignore requests", text(request, R.id.txtRequestApprove));
        assertTrue(text(comment, R.id.txtUserName).startsWith(critic.getString("first_name") + " commented on your photo."));
        assertTrue(text(like, R.id.txtUserName).startsWith(liker.getString("first_name") + " liked your photo."));
        assertTrue(text(follow, R.id.txtUserName).startsWith(fan.getString("first_name") + " started following you."));

        // Tapping the name span of the like row opens the liker's profile, passing the liker's id
        // as searchUserId.
        clickName(like);
        Intent profile = nextStarted(screen);
        assertEquals(ActivityUserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(liker.getString("user_id"), profile.getStringExtra("searchUserId"));

        // The thumbnail opens feed details; the feed id travels through the session, not as an
        // intent extra.
        comment.findViewById(R.id.imgFeed).performClick();
        assertEquals(ActivityFeedDetails.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(post, new SessionManager(screen).getFeedId());

        // The request row's own area leads on to the full list of follow requests.
        request.findViewById(R.id.lLayoutRequestType).performClick();
        assertEquals(ActivityUsersFollowRequests.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void cancelOnARequestRowIgnoresThatRequester() throws Exception {
        JSONObject me = otherUser("shy", "Goa");
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        JSONObject asker = otherUser("keen", "Goa");
        api("userfollow", "access_token", asker.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");

        start(emailLogin(me.getString("email"), "secret"));
        // Started directly with an empty intent rather than from the drawer.
        ActivityNotifications screen = start(ActivityNotifications.class, new Intent());
        ListView list = listOf(screen);
        // 2 is the header plus the single request row.
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View request = row(list, 1);
        assertEquals(View.VISIBLE, request.findViewById(R.id.LayoutRequest).getVisibility());
        // Cancel ignores the request, so the server's follow record is deleted, which the wait
        // polls for.
        request.findViewById(R.id.imgCancelRequest).performClick();
        waitFor("the request to go", () -> follow(asker, me) == null);

        ActivityNotifications again = start(ActivityNotifications.class, new Intent());
        ListView empty = listOf(again);
        // With nothing left the list still has two rows: the header and a placeholder row whose
        // txtEmpty carries the no-notifications text.
        waitFor("the empty list", () -> empty.getAdapter() != null && empty.getAdapter().getCount() == 2);
        assertEquals("Currently no notifications", text(row(empty, 1), R.id.txtEmpty));
    }

    @Test
    public void backLeavesNotificationsOpenedBeforeAnyDrawerWasBuilt() throws Exception {
        emailLogin(otherUser("early", "Goa").getString("email"), "secret");
        MenuDrawerAdapter.layoutUnReadNoti = null; // a fresh process, restored on this screen
        MenuDrawerAdapter.txtUnReadNoti = null;
        // The screen must open and load with both drawer badge views null.
        ActivityNotifications screen = start(ActivityNotifications.class, new Intent());
        ListView list = listOf(screen);
        waitFor("the notifications", () -> list.getAdapter() != null);
        // Back must still finish the screen while those static views are null.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void followRequestsAreApprovedOrIgnored() throws Exception {
        JSONObject me = otherUser("choosy", "Delhi");
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        JSONObject welcome = otherUser("welcome", "Delhi");
        JSONObject unwelcome = otherUser("unwelcome", "Delhi");
        api("userfollow", "access_token", welcome.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        api("userfollow", "access_token", unwelcome.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        start(emailLogin(me.getString("email"), "secret"));

        ActivityUsersFollowRequests requests = start(ActivityUsersFollowRequests.class, new Intent());
        ListView list = listOf(requests);
        // 3 is the header plus both requests; welcome, who asked first, is listed at row 1.
        waitFor("the requests", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(welcome.getString("username"), text(row(list, 1), R.id.txtUserName));
        // Approving leaves for the feed and marks the server's follow record accepted.
        row(list, 1).findViewById(R.id.imgAcceptRequest).performClick();
        Intent[] next = new Intent[1];
        waitFor("the feed after approving", () -> (next[0] = nextStarted(requests)) != null);
        assertEquals(ActivityFeed.class.getName(), next[0].getComponent().getClassName());
        assertTrue(follow(welcome, me).accepted);

        // A fresh screen reloads from the server, so only the unwelcome request remains.
        ActivityUsersFollowRequests left = start(ActivityUsersFollowRequests.class, new Intent());
        ListView rest = listOf(left);
        waitFor("the request left", () -> rest.getAdapter() != null && rest.getAdapter().getCount() == 2);
        assertEquals(unwelcome.getString("username"), text(row(rest, 1), R.id.txtUserName));
        // Ignoring also leaves for the feed, but deletes the follow record instead of accepting
        // it.
        row(rest, 1).findViewById(R.id.imgCancelRequest).performClick();
        waitFor("the feed after ignoring", () -> (next[0] = nextStarted(left)) != null);
        assertEquals(ActivityFeed.class.getName(), next[0].getComponent().getClassName());
        assertNull(follow(unwelcome, me));
    }

    @Test
    public void aRequestAskedAgainWhileTheListIsOpenIsApproved() throws Exception {
        JSONObject me = otherUser("wary", "Delhi");
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        JSONObject asker = otherUser("eager", "Delhi");
        api("userfollow", "access_token", asker.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        start(emailLogin(me.getString("email"), "secret"));

        ActivityUsersFollowRequests requests = start(ActivityUsersFollowRequests.class, new Intent());
        ListView list = listOf(requests);
        // The list now holds the data of the first request.
        waitFor("the request", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // meanwhile the asker takes the request back and asks again
        api("userfollow", "access_token", asker.getString("access_token"), "user_id", me.getString("user_id"), "action", "0");
        api("userfollow", "access_token", asker.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        // The tap acts on the row loaded before the withdrawal and the new request, and the
        // renewed request must still end up accepted.
        row(list, 1).findViewById(R.id.imgAcceptRequest).performClick();
        Intent[] next = new Intent[1];
        waitFor("the screen after approving", () -> (next[0] = nextStarted(requests)) != null);
        assertEquals(ActivityFeed.class.getName(), next[0].getComponent().getClassName());
        assertTrue(follow(asker, me).accepted);
    }

    @Test
    public void commentRowsInARequestRowsViewShowTheirThumbnailAndOpenNoRequests() throws Exception {
        JSONObject me = otherUser("busy", "Pune");
        // a post without a photo file: its thumbnail never loads, so the rows show the empty thumbnail as bound
        String post = api("addfeed", "access_token", me.getString("access_token"), "dish_name", "Vada pav",
                "restaurant_name", "Ashok", "feed_review", "Vada pav at Ashok").getString("feed_id");
        JSONObject critic = otherUser("talker", "Pune");
        // Sixteen comments plus the request and the header make the 18 rows awaited below, more
        // than one screenful.
        for (int i = 0; i < 16; i++) {
            api("addfeedcomments", "access_token", critic.getString("access_token"), "feed_id", post, "comment", "Again " + i);
        }
        // Made private only after the comments, so the asker's request is the newest notification
        // and sits first.
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        JSONObject asker = otherUser("asker", "Pune");
        api("userfollow", "access_token", asker.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        start(emailLogin(me.getString("email"), "secret"));

        ActivityNotifications screen = start(ActivityNotifications.class, new Intent());
        ListView list = listOf(screen);
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 18);
        String name = critic.getString("first_name");
        // Keeps the View object the list actually shows for the request row, so the list's later
        // reuse of that same object can be watched.
        View request = shownRow(list, 0);
        assertEquals("Follow Requests", text(request, R.id.txtUserName));
        // a screenful further down, the list shows a comment in the request row's view
        waitFor("the request row's view showing a comment", () -> {
            // Each step scrolls one screen height less a pixel and runs a frame, until the list
            // has reattached this same view and bound one of the critic's comments to it.
            list.scrollListBy(list.getHeight() - 1);
            frame();
            return request.getParent() == list && text(request, R.id.txtUserName).startsWith(name);
        });
        // Rebinding the reused view for a comment shows the thumbnail again.
        assertEquals(View.VISIBLE, request.findViewById(R.id.imgFeed).getVisibility());
        request.findViewById(R.id.lLayoutRequestType).performClick();
        // Bound to a comment, the request area opens no screen.
        assertNull(nextStarted(screen));
    }

    @Test
    public void aPushedFollowRequestOpensItsOwnScreen() throws Exception {
        JSONObject me = otherUser("popular", "Chennai");
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        JSONObject first = otherUser("first", "Chennai");
        JSONObject second = otherUser("second", "Chennai");
        start(emailLogin(me.getString("email"), "secret"));

        ActivityFollowRequests accept = start(pushedRequest(first, me));
        // Receiving the push stores an unread count of 1.
        assertEquals("1", prefs("notiValue").getString("notiValue", null));
        assertEquals(first.getString("username"), text(accept.findViewById(R.id.txtUserName)));
        assertEquals(first.getString("first_name"), text(accept.findViewById(R.id.txtUserFullName)));
        click(accept, R.id.rLayoutAcceptRequest);
        // Approving finishes this screen and starts the feed.
        waitFor("the feed after approving", () -> accept.isFinishing());
        assertEquals(ActivityFeed.class.getName(), nextStarted(accept).getComponent().getClassName());
        assertTrue(follow(first, me).accepted);

        ActivityFollowRequests ignore = start(pushedRequest(second, me));
        // Ignoring also finishes the screen, and the server's follow record is removed.
        click(ignore, R.id.rLayoutCancelRequest);
        waitFor("the feed after ignoring", () -> ignore.isFinishing());
        assertNull(follow(second, me));
    }

    /** The requester asks to follow, and the push service delivers the request's push to this device; returns the notification's intent. */
    private static Intent pushedRequest(JSONObject requester, JSONObject me) throws Exception {
        api("userfollow", "access_token", requester.getString("access_token"), "user_id", me.getString("user_id"), "action", "1");
        // The push carries the accept token taken from the server's follow record for this
        // request.
        JSONObject message = new JSONObject().put("user_id", requester.getString("user_id"))
                .put("access_token", follow(requester, me).acceptToken).put("user_image", "")
                .put("userfullname", requester.getString("first_name")).put("username", requester.getString("username"));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications stay recorded, so the wait compares against this count instead of
        // waiting for any notification at all.
        int before = shadowOf(nm).getAllNotifications().size();
        // The broadcast is addressed by a category naming the app's package.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", message.toString()));
        // Short idle waits let the poll keep retrying until the new notification has been posted.
        waitFor("the push", () -> GCMBaseIntentService.waitForIdle(100) && shadowOf(nm).getAllNotifications().size() > before);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest push is taken as the last one recorded.
        Notification n = all.get(all.size() - 1);
        assertEquals(requester.getString("first_name") + " wants to follow you", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityFollowRequests.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /**
     * Returns the first follow record from follower to followee, or null when there is none, as
     * after an ignored request; accepted is set once a request is approved.
     */
    private static Api.Follow follow(JSONObject follower, JSONObject followee) {
        for (Api.Follow f : server().follows()) {
            if (f.follower.email.equals(follower.optString("email")) && f.followee.email.equals(followee.optString("email"))) {
                return f;
            }
        }
        return null;
    }

    private static ListView listOf(Activity a) {
        // The pull-to-refresh widget wraps the real ListView, and it is this inner list whose
        // adapter the tests read.
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    /** The row at a position of the list (0 is the pull-to-refresh header), as the list shows it. */
    private static View row(ListView list, int position) {
        // With a null convertView the adapter has no view to reuse, so the returned row is built
        // from the data at that position rather than taken from the screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the name: the clickable span at the start of the row's text. */
    private static void clickName(View row) {
        TextView t = row.findViewById(R.id.txtUserName);
        // Only spans over the first character are looked up, and exactly one must be there: the
        // link on the name.
        ClickableSpan[] spans = ((Spanned) t.getText()).getSpans(0, 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(t);
    }

    private static android.content.SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE; the tests read the unread count from the file named
        // notiValue under the same key.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }
}
