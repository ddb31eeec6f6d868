/*
 * Robolectric tests drive what a logged-in user does with one post: the feed, comments, likers and
 * edit screens run against a stub backend, and each test checks both the screen and the records
 * that backend holds. Each test seeds users and posts through the support class, then starts the
 * feed from an email-login intent. It finds a post's row by its "<dish> at <restaurant>" text,
 * clicks views, and waits for background work before asserting. A click that opens a screen only
 * records the intent, so tests read that intent and build the next activity themselves; where back
 * navigation matters, they drive the feed's lifecycle by hand through an ActivityController.
 * Private helpers at the end share the steps of finding a loaded row, using the post's menu,
 * entering and leaving comments, draining the AsyncTask serial executor and tapping a mention
 * suggestion.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityComments;
import com.obverio.ActivityEditFeed;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedLike;
import com.obverio.ActivityUserProfile;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.R;
import com.obverio.utils.CommentGtrStr;
import com.obverio.utils.Global;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.Api;

/** J12 to J18: what a person does with one post of the feed. */
@RunWith(AppTestRunner.class)
public class PostActionsTest extends AppTestSupport {

    @Test
    public void theBellAndADoubleTapLikeAndTheBellUnlikes() throws Exception {
        // The post belongs to another user, so the logged-in user can like it; the stub server
        // records likes by numeric user id, which is why myId is an int.
        String post = addFeed(otherUser("cook", "Mumbai"), "Kulfi", "Parsi Dairy");
        JSONObject me = otherUser("fan", "Mumbai");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        View row = postRow("Kulfi at Parsi Dairy");
        int myId = me.getInt("user_id");

        // The count text and the solid bell are asserted straight after the click, before any
        // wait, so the row must change on the screen at once; the server write is only awaited
        // afterwards.
        row.findViewById(R.id.imgBell1).performClick();
        assertEquals("1 bell", text(row, R.id.txtRingBell));
        assertEquals(R.drawable.bellbig_solid, shadowOf(row.findViewById(R.id.imgBell1).getBackground()).getCreatedFromResId());
        waitFor("the like on the server", () -> post(post).likes.contains(myId));
        // A second tap on an already liked post takes the like back; the count falls to "0 bell",
        // singular.
        row.findViewById(R.id.imgBell1).performClick();
        assertEquals("0 bell", text(row, R.id.txtRingBell));
        assertEquals(R.drawable.bellbig, shadowOf(row.findViewById(R.id.imgBell1).getBackground()).getCreatedFromResId());
        waitFor("the unlike on the server", () -> post(post).likes.isEmpty());

        // Two clicks in a row on the photo count as a double tap; after the unlike above, it must
        // like again and show the centre bell.
        View photo = row.findViewById(R.id.imgPizza);
        photo.performClick();
        photo.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.centerBell).getVisibility());
        assertEquals("1 bell", text(row, R.id.txtRingBell));
        assertEquals(R.drawable.bellbig_solid, shadowOf(row.findViewById(R.id.imgBell1).getBackground()).getCreatedFromResId());
        waitFor("the like on the server", () -> post(post).likes.contains(myId));
    }

    @Test
    public void theBellsListWhoLikedAndANameOpensTheirProfile() throws Exception {
        JSONObject cook = otherUser("cook", "Mumbai");
        String post = addFeed(cook, "Falooda", "Badshah");
        JSONObject first = otherUser("first", "Mumbai");
        JSONObject second = otherUser("second", "Mumbai");
        // Both likes go straight through the API with action_type "1" before the owner logs in, so
        // the feed loads already showing two.
        for (JSONObject fan : new JSONObject[] {first, second}) {
            api("likefeed", "access_token", fan.getString("access_token"), "feed_id", post, "action_type", "1");
        }
        ActivityFeed feed = start(emailLogin(cook.getString("email"), "secret"));
        View row = postRow("Falooda at Badshah");
        // With two likes the label turns plural, "2 bells", unlike the "1 bell" of a single like.
        assertEquals("2 bells", text(row, R.id.txtRingBell));

        row.findViewById(R.id.txtRingBell).performClick();
        Intent next = nextStarted(feed);
        assertEquals(ActivityFeedLike.class.getName(), next.getComponent().getClassName());
        ActivityFeedLike likers = start(next);
        ListView list = ((PullToRefreshListView) likers.findViewById(R.id.listView)).getRefreshableView();
        // A one-element array lets the lambda given to waitFor store the row index it found.
        int[] at = {-1};
        waitFor("the second fan in the list", () -> (at[0] = rowShowing(list, "second")) >= 0);
        assertTrue(rowShowing(list, "first") >= 0);
        // The click uses the index rowShowing returned as both position and id; the profile to
        // open comes from the row at that index.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        Intent profile = nextStarted(likers);
        assertEquals(ActivityUserProfile.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the liker's id as a String extra, so it is compared with
        // user_id read as a string.
        assertEquals(second.getString("user_id"), profile.getStringExtra("searchUserId"));
    }

    @Test
    public void theHeartAddsToTheWishListAndTakesOut() throws Exception {
        String post = addFeed(otherUser("cook", "Mumbai"), "Sev puri", "Elco");
        JSONObject me = otherUser("wisher", "Mumbai");
        // The user's own post is loaded as well, to show that the heart is hidden (GONE) on one's
        // own posts.
        addFeed(me, "Pani puri", "Elco");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        assertEquals(View.GONE, postRow("Pani puri at Elco").findViewById(R.id.imgAddToWish).getVisibility());
        View heart = postRow("Sev puri at Elco").findViewById(R.id.imgAddToWish);
        // The stub's user record is read live in the waits below; its wishlist holds Integer ids,
        // so the string post id is converted first.
        Api.User user = server().userByEmail(me.getString("email"));

        heart.performClick();
        // The heart turns active as soon as it is clicked; only the server's wish list is awaited.
        assertEquals(R.drawable.like_active, shadowOf(heart.getBackground()).getCreatedFromResId());
        waitFor("the post in the wish list", () -> user.wishlist.contains(Integer.valueOf(post)));
        heart.performClick();
        assertEquals(R.drawable.like, shadowOf(heart.getBackground()).getCreatedFromResId());
        waitFor("the post out of the wish list", () -> user.wishlist.isEmpty());
    }

    @Test
    public void aCommentWithAMentionShowsInTheThreadAndBackInTheFeed() throws Exception {
        String post = addFeed(otherUser("cook", "Mumbai"), "Bun maska", "Kyani");
        JSONObject friend = otherUser("zubin", "Mumbai");
        JSONObject me = otherUser("talker", "Mumbai");
        // A controller rather than start() is used so the feed can be paused, stopped and resumed
        // around the comments screen.
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        ActivityController<ActivityComments> comments = openComments(feed, "Bun maska at Kyani");
        MultiAutoCompleteTextView field = (MultiAutoCompleteTextView) comments.get().findViewById(R.id.etComments);
        View send = comments.get().findViewById(R.id.btnComments);
        // Send is disabled while the field is empty and is enabled by the first typed character.
        assertFalse(send.isEnabled());

        String name = friend.getString("username");
        // Characters are appended one at a time so each keystroke reaches the field's text
        // watchers; four letters of the name after "@" are enough to raise suggestions.
        for (char c : ("Try it with @" + name.substring(0, 4)).toCharArray()) field.append(String.valueOf(c));
        assertTrue(send.isEnabled());
        waitAfterTyping("the suggestions", () -> field.isPopupShowing());
        // Picking the suggestion replaces the partial "@" plus four letters with the full user
        // name.
        pickSuggestion(field, name);
        assertEquals("Try it with @" + name, field.getText().toString());
        send.performClick();
        ListView thread = (ListView) comments.get().findViewById(R.id.listComments);
        // A thread row shows the author's user name, then the comment text.
        String shown = me.getString("username") + " Try it with @" + name;
        waitFor("the comment in the thread", () -> rowShowing(thread, shown) >= 0);
        // The count label reads "1 comments" here, with no singular form for one comment.
        assertEquals("1 comments", text(comments.get().getWindow().getDecorView(), R.id.txtComments));
        Api.Comment saved = post(post).comments.get(0);
        assertEquals(me.getString("username"), saved.user.username);
        // The server keeps the picked user as the comment's first tagged user.
        assertEquals(name, saved.tagged.get(0).username);
        // setText replaces the whole text, so this second comment carries no mention.
        field.setText("And again");
        send.performClick();
        String again = me.getString("username") + " And again";
        waitFor("the second comment", () -> rowShowing(thread, again) >= 0);
        assertEquals("2 comments", text(comments.get().getWindow().getDecorView(), R.id.txtComments));

        back(comments, feed);
        // The count of two comments made on the comments screen is already on the feed row once
        // the feed is resumed.
        assertEquals("2 comments", text(postRow("Bun maska at Kyani"), R.id.txtComments));

        // The feed reloads with a newer post on top; coming back to it later leaves that post's count alone
        addFeed(otherUser("cook", "Mumbai"), "Irani chai", "Kyani");
        ((PullToRefreshBase<?>) latestList().getParent()).setRefreshing();
        waitFor("the newer post", () -> rowShowing(latestList(), "Irani chai at Kyani") == 1);
        feed.pause().stop();
        feed.restart().resume();
        // A post with no comments shows the singular form, "0 comment".
        assertEquals("0 comment", text(postRow("Irani chai at Kyani"), R.id.txtComments));
        assertEquals("2 comments", text(postRow("Bun maska at Kyani"), R.id.txtComments));
    }

    @Test
    public void aCommentThatCannotBeSentStaysTypedAndTheThreadStays() throws Exception {
        JSONObject cook = otherUser("cook", "Mumbai");
        String post = addFeed(cook, "Keema pav", "Olympia");
        // The cook's comment is seeded through the API with an empty tagged_users array, so the
        // thread has one row before the user writes.
        api("addfeedcomments", "access_token", cook.getString("access_token"), "feed_id", post, "comment", "Crisp edges",
                "tagged_users", "[]");
        JSONObject me = otherUser("offline", "Mumbai");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        ActivityController<ActivityComments> comments = openComments(feed, "Keema pav at Olympia");
        MultiAutoCompleteTextView field = (MultiAutoCompleteTextView) comments.get().findViewById(R.id.etComments);
        ListView thread = (ListView) comments.get().findViewById(R.id.listComments);
        String earlier = cook.getString("username") + " Crisp edges";
        waitFor("the thread", () -> rowShowing(thread, earlier) >= 0);

        // The real server URL is kept so the finally block can put it back even if the click
        // throws, leaving later tests unaffected.
        String online = Global.SERVER_URL;
        try {
            Global.SERVER_URL = "http://localhost:1/api/"; // the network drops
            field.setText("Too much butter");
            comments.get().findViewById(R.id.btnComments).performClick();
            // The failed send runs on the AsyncTask executor; draining it and the main looper
            // makes its result reach the screen before the asserts.
            backgroundDone();
        } finally {
            Global.SERVER_URL = online;
        }
        // After the failed send, the typed text is still in the field, and the earlier comment
        // still shows in the thread.
        assertEquals("Too much butter", field.getText().toString());
        assertTrue(rowShowing(thread, earlier) >= 0);
    }

    @Test
    public void aMentionThatFindsNoOneLetsTheNextMentionSearch() throws Exception {
        addFeed(otherUser("cook", "Mumbai"), "Kheema ghotala", "Olympia");
        JSONObject friend = otherUser("zubin", "Mumbai");
        JSONObject me = otherUser("asker", "Mumbai");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        MultiAutoCompleteTextView field = (MultiAutoCompleteTextView) openComments(feed, "Kheema ghotala at Olympia")
                .get().findViewById(R.id.etComments);
        // "@qqqq" is a mention that matches no user.
        for (char c : "@qqqq".toCharArray()) field.append(String.valueOf(c));
        // The condition is always true, so this only lets the typing delay pass; backgroundDone
        // then waits for the search itself.
        waitAfterTyping("the search for qqqq", () -> true);
        backgroundDone();
        assertFalse(field.isPopupShowing());

        // The second mention follows in the same field, so it is searched even though the previous
        // mention found no one.
        for (char c : (" or @" + friend.getString("username").substring(0, 4)).toCharArray()) field.append(String.valueOf(c));
        waitAfterTyping("the suggestions", () -> field.isPopupShowing());
        pickSuggestion(field, friend.getString("username"));
        assertEquals("@qqqq or @" + friend.getString("username"), field.getText().toString());
    }

    @Test
    public void aLikeOnTheCommentsScreenShowsOnceBackInTheFeed() throws Exception {
        String post = addFeed(otherUser("cook", "Mumbai"), "Akuri", "Kyani");
        JSONObject me = otherUser("liker", "Mumbai");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        ActivityController<ActivityComments> comments = openComments(feed, "Akuri at Kyani");
        // The photo on the comments screen also likes the post on a double tap.
        View photo = comments.get().findViewById(R.id.imgPizza);
        photo.performClick();
        photo.performClick();
        assertEquals("1 bell", text(comments.get().getWindow().getDecorView(), R.id.txtRingBell));
        // optInt reads the id as an int, matching the ints in the server's like list.
        waitFor("the like on the server", () -> post(post).likes.contains(me.optInt("user_id")));
        back(comments, feed);
        View row = postRow("Akuri at Kyani");
        assertEquals("1 bell", text(row, R.id.txtRingBell));
        // After returning, the feed row shows the like made on the comments screen: count and
        // solid bell.
        assertEquals(R.drawable.bellbig_solid, shadowOf(row.findViewById(R.id.imgBell1).getBackground()).getCreatedFromResId());

        // Looking at the comments again leaves the like as it is: still liked, counted once
        back(openComments(feed, "Akuri at Kyani"), feed);
        // The row is looked up again rather than reused, since the feed may rebind its rows on
        // resume.
        row = postRow("Akuri at Kyani");
        assertEquals("1 bell", text(row, R.id.txtRingBell));
        assertEquals(R.drawable.bellbig_solid, shadowOf(row.findViewById(R.id.imgBell1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theOwnerEditsRatingAndReview() throws Exception {
        JSONObject me = otherUser("owner", "Mumbai");
        String post = addFeed(me, "Berry pulao", "Britannia");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ActivityEditFeed edit = start(fromPostMenu(feed, "Berry pulao at Britannia", R.id.txtEditFeed));
        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) edit.findViewById(R.id.etExp);
        // The edit screen opens with the post's current review, which addFeed sets to the "<dish>
        // at <restaurant>" text.
        assertEquals("Berry pulao at Britannia", review.getText().toString());

        ((RatingBar) edit.findViewById(R.id.feedRatingBar)).setRating(2f);
        review.setText("Less berries than last year");
        // The save tick sits in the action bar's custom view, not in the activity layout.
        edit.getActionBar().getCustomView().findViewById(R.id.btnTick).performClick();
        Intent[] next = {null};
        // Saving ends by starting the feed again; the wait captures that intent for the assertion
        // below.
        waitFor("the feed again", () -> (next[0] = nextStarted(edit)) != null);
        assertEquals("Feed updated", lastToast());
        assertEquals(ActivityFeed.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Less berries than last year", post(post).review);
        // A delta of 0 requires the stored rating to be exactly 2.
        assertEquals(2f, post(post).rating, 0f);
    }

    @Test
    public void theOwnerEditsAPostWhosePhotoDidNotLoad() throws Exception {
        JSONObject me = otherUser("owner", "Mumbai");
        // posted without a photo file (the composer then sends an empty feed_image), so no photo loads
        String post = api("addfeed", "access_token", me.getString("access_token"), "dish_name", "Bombil fry",
                "restaurant_name", "Gajalee", "restaurant_lat", "19.07", "restaurant_long", "72.87",
                "feed_rating", "4", "feed_review", "Bombil fry at Gajalee").getString("feed_id");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        int[] at = {-1};
        // postRow cannot be used here because it also waits for a BitmapDrawable photo, which
        // never loads for this post.
        waitFor("the post", () -> latestList() != null && (at[0] = rowShowing(latestList(), "Bombil fry at Gajalee")) >= 0);
        // shownRow takes an adapter position, so the list's header rows are taken off the index
        // rowShowing returned.
        View row = shownRow(latestList(), at[0] - latestList().getHeaderViewsCount());
        row.findViewById(R.id.layoutAbuse).performClick();
        // The "..." layout opens a menu dialog; the edit entry in it starts the edit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtEditFeed).performClick();
        ActivityEditFeed edit = start(nextStarted(feed));
        ((MultiAutoCompleteTextView) edit.findViewById(R.id.etExp)).setText("Crisp");
        edit.getActionBar().getCustomView().findViewById(R.id.btnTick).performClick();
        waitFor("the feed again", () -> nextStarted(edit) != null);
        assertEquals("Crisp", post(post).review);
    }

    @Test
    public void anEditNeedsAReviewAndKeepsAnUntouchedRating() throws Exception {
        JSONObject me = otherUser("owner", "Mumbai");
        String post = addFeed(me, "Caramel custard", "Britannia");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ActivityEditFeed edit = start(fromPostMenu(feed, "Caramel custard at Britannia", R.id.txtEditFeed));
        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) edit.findViewById(R.id.etExp);

        // An empty review is refused with a toast, and the server keeps the old review.
        review.setText("");
        edit.getActionBar().getCustomView().findViewById(R.id.btnTick).performClick();
        assertEquals("Please share your experience", lastToast());
        assertEquals("Caramel custard at Britannia", post(post).review);

        review.setText("Smooth");
        edit.getActionBar().getCustomView().findViewById(R.id.btnTick).performClick();
        waitFor("the feed again", () -> nextStarted(edit) != null);
        assertEquals("Smooth", post(post).review);
        // The rating was not touched, so it stays at the value the post was created with, 4 here.
        assertEquals(4f, post(post).rating, 0f);
    }

    @Test
    public void anAtSignAloneInTheEditStartsNoSearch() throws Exception {
        JSONObject me = otherUser("owner", "Mumbai");
        addFeed(me, "Mutton dhansak", "Britannia");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ActivityEditFeed edit = start(fromPostMenu(feed, "Mutton dhansak at Britannia", R.id.txtEditFeed));
        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) edit.findViewById(R.id.etExp);
        // An "@" with nothing after it must not start a search, so the progress bar stays GONE.
        review.append(" @");
        assertEquals(View.GONE, edit.findViewById(R.id.pBar).getVisibility());
    }

    @Test
    public void aMentionInTheEditThatFindsNoOneLetsTheNextSearch() throws Exception {
        JSONObject friend = otherUser("zubin", "Mumbai");
        JSONObject me = otherUser("owner", "Mumbai");
        addFeed(me, "Mawa cake", "Kyani");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ActivityEditFeed edit = start(fromPostMenu(feed, "Mawa cake at Kyani", R.id.txtEditFeed));
        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) edit.findViewById(R.id.etExp);
        View progress = edit.findViewById(R.id.pBar);
        // The prefilled review is cleared so the field starts with the mention.
        review.setText("");
        for (char c : "@qqqq".toCharArray()) review.append(String.valueOf(c));
        // The end of the search for "qqqq" is taken as the progress bar being hidden again.
        waitAfterTyping("the search for qqqq", () -> progress.getVisibility() == View.GONE);
        assertFalse(review.isPopupShowing());

        for (char c : (" and @" + friend.getString("username").substring(0, 4)).toCharArray()) review.append(String.valueOf(c));
        waitAfterTyping("the suggestions", () -> review.isPopupShowing());
        pickSuggestion(review, friend.getString("username"));
        assertEquals("@qqqq and @" + friend.getString("username"), review.getText().toString());
    }

    @Test
    public void aMentionInTheEditFindsAFriendByFullName() throws Exception {
        JSONObject friend = otherUser("zubin", "Mumbai");
        // The friend's first_name is set to a full name with a space, so the mention below has to
        // be matched on the full name.
        api("profile", "access_token", friend.getString("access_token"), "first_name", "Zubin Mehta");
        JSONObject me = otherUser("owner", "Mumbai");
        addFeed(me, "Chicken farcha", "Britannia");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        ActivityEditFeed edit = start(fromPostMenu(feed, "Chicken farcha at Britannia", R.id.txtEditFeed));
        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) edit.findViewById(R.id.etExp);
        // The typed mention "@Zubin M" contains a space, yet it still yields suggestions.
        for (char c : " with @Zubin M".toCharArray()) review.append(String.valueOf(c));
        waitAfterTyping("the suggestions", () -> review.isPopupShowing());
        // The first suggestion is a CommentGtrStr whose user name must be the friend's.
        assertEquals(friend.getString("username"), ((CommentGtrStr) review.getAdapter().getItem(0)).getUserName());
    }

    @Test
    public void theOwnerDeletesAfterConfirming() throws Exception {
        JSONObject me = otherUser("owner", "Mumbai");
        // A second user's post keeps the Latest list non-empty after the delete, so its absence
        // can be checked against a loaded list.
        addFeed(otherUser("cook", "Mumbai"), "Raspberry soda", "Britannia");
        String post = addFeed(me, "Salli boti", "Jimmy Boy");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        // The delete entry opens a confirmation dialog rather than a screen, so no intent has been
        // started yet.
        assertEquals(null, fromPostMenu(feed, "Salli boti at Jimmy Boy", R.id.txtDeleteFeed));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete dish", shadowOf(confirm).getTitle().toString());
        // Until the user confirms, the post is still on the server.
        assertNotNull(post(post));

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = {null};
        waitFor("the feed again", () -> (next[0] = nextStarted(feed)) != null);
        assertEquals("Feed successfully deleted", lastToast());
        // After deleting, the feed finishes itself and starts a fresh feed, which is started here
        // to check the list.
        assertTrue(feed.isFinishing());
        assertEquals(null, post(post));
        start(next[0]);
        ListView latest = latestList();
        // The adapter is null until the fresh feed has loaded, so that is checked before searching
        // rows.
        waitFor("the latest posts", () -> latest.getAdapter() != null && rowShowing(latest, "Raspberry soda at Britannia") >= 0);
        assertEquals(-1, rowShowing(latest, "Salli boti at Jimmy Boy"));
    }

    @Test
    public void anotherUsersPostIsReported() throws Exception {
        String post = addFeed(otherUser("cook", "Mumbai"), "Cutting chai", "Irani Cafe");
        JSONObject me = otherUser("critic", "Mumbai");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        assertEquals(null, fromPostMenu(feed, "Cutting chai at Irani Cafe", R.id.txtReportAbuse));
        waitFor("the report's answer",
                () -> "The feed has been submitted to the administrator for review.".equals(lastToast()));
        // The stub records each report as "<post id>:<reporter id>".
        assertTrue(server().abuseReports().contains(post + ":" + me.getString("user_id")));
    }

    // ---- helpers ----

    private static Api.Post post(String id) {
        // Linear scan comparing each numeric id as a string; returns null when no post has the id,
        // which the delete test relies on.
        for (Api.Post p : server().posts()) {
            if (String.valueOf(p.id).equals(id)) return p;
        }
        return null;
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The Latest row showing this "<dish> at <restaurant>", on the screen with its photo loaded. */
    private static View postRow(String place) {
        // The one-element array carries the index found inside the waitFor lambda out to the code
        // after it.
        int[] at = {-1};
        waitFor("the post " + place, () -> latestList() != null && (at[0] = rowShowing(latestList(), place)) >= 0);
        ListView list = latestList();
        View[] row = {null};
        // The row must be on screen and its photo must hold a BitmapDrawable, so drawable
        // assertions on the row run after the photo has loaded.
        waitFor("its photo", () -> (row[0] = shownRow(list, at[0] - list.getHeaderViewsCount())) != null
                && ((ImageView) row[0].findViewById(R.id.imgPizza)).getDrawable() instanceof BitmapDrawable);
        return row[0];
    }

    /** The post's "..." menu, then the entry; returns the screen the entry opened, if any. */
    private static Intent fromPostMenu(ActivityFeed feed, String place, int entry) {
        // layoutAbuse is the post's "..." button; its dialog holds the edit, delete and report
        // entries.
        postRow(place).findViewById(R.id.layoutAbuse).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
        // Idling the main looper runs work the entry's click posted before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the entry started no screen, as for delete and report.
        return nextStarted(feed);
    }

    /** The comment icon of the post: the feed goes to the background behind the comments screen. */
    private static ActivityController<ActivityComments> openComments(ActivityController<ActivityFeed> feed, String place) {
        postRow(place).findViewById(R.id.imgComment1).performClick();
        // The main looper clock is moved on by 200 ms so delayed work posted by the click runs
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = nextStarted(feed.get());
        assertEquals(ActivityComments.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping the feed puts it in the background, so back() can later take it
        // through restart and resume.
        feed.pause().stop();
        ActivityController<ActivityComments> comments = Robolectric.buildActivity(ActivityComments.class, next).setup();
        View progress = comments.get().findViewById(R.id.progressBar1);
        // The thread has loaded once the comments screen hides its progress bar.
        waitFor("the thread", () -> progress.getVisibility() == View.GONE);
        return comments;
    }

    /** Back from the comments screen: it closes and the feed comes to the front again. */
    private static void back(ActivityController<ActivityComments> comments, ActivityController<ActivityFeed> feed) {
        comments.get().onBackPressed();
        // Back must finish the comments screen before the feed is brought forward.
        assertTrue(comments.get().isFinishing());
        feed.restart().resume();
    }

    /** Waits until the background tasks started so far have ended and their results reached the screen. */
    private static void backgroundDone() {
        AtomicBoolean done = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time in submission order, so this marker
        // runs only after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the background tasks", done::get);
        // Idling afterwards delivers the results those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the suggestion of this user name. */
    private static void pickSuggestion(MultiAutoCompleteTextView field, String username) throws Exception {
        // The suggestion popup is AutoCompleteTextView's private mPopup field, reached by
        // reflection because the widget gives no access to its list.
        Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(field)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Suggestions are matched on the CommentGtrStr user name, not on the text shown in the
            // row.
            if (username.equals(((CommentGtrStr) list.getAdapter().getItem(i)).getUserName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Failing here means the popup held no entry for that user name.
        throw new AssertionError("no suggestion " + username);
    }
}
