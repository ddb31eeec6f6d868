/*
 * Robolectric tests for the profile screen and the screens around it: opening a profile from a
 * feed name, the drawer or a comment mention, following public and private users, the followers
 * and following lists, and the own profile's settings form. Each test first builds users, posts,
 * wish lists and follows on the shared test server with otherUser, addFeed and api, then logs in
 * with emailLogin. It then drives the activities one by one: each screen's outgoing Intent is read
 * with nextStarted and launched with start, so every hop can be checked before the next screen
 * opens. Asynchronous server answers are awaited with waitFor, and loaded and form hold a screen
 * back until it has filled in.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityEditProfile;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedDetails;
import com.obverio.ActivityFollowers;
import com.obverio.ActivityUserProfile;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.R;
import com.obverio.utils.DBHelper;
import com.obverio.utils.SessionManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.backend.Api;

/** J21-J23: view a profile, follow from it, its followers and following, edit the own profile. */
@RunWith(AppTestRunner.class)
public class ProfileTest extends AppTestSupport {

    @Test
    public void nameInTheFeedOpensTheProfileWithPostsAndWishList() throws Exception {
        // cook gets a bio, wishes one post by another user and adds two posts of its own, so the
        // profile's two tabs have different counts: two posts and one wish-list item.
        JSONObject cook = otherUser("cook", "Goa");
        String token = cook.getString("access_token");
        api("profile", "access_token", token, "user_bio", "Fish curry every day");
        String wished = addFeed(otherUser("friend", "Pune"), "Misal", "Bedekar");
        // Action 1 adds the friend's Misal post to cook's wish list; the wish-list tab later
        // expects exactly this one item.
        api("userwishlist", "access_token", token, "feed_id", wished, "action", "1");
        addFeed(cook, "Xacuti", "Ritz");
        // Bebinca is added last, so it is the newest post and is expected in the first data row of
        // Latest.
        addFeed(cook, "Bebinca", "Vinayak");
        JSONObject me = otherUser("viewer", "Mumbai");

        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        // Latest is the pager's first page. Position 0 of its list is the pull-to-refresh header,
        // so the first post sits at position 1 and the wait needs a count above 1.
        ListView latest = ((PullToRefreshListView) ActivityFeed.viewPager.getChildAt(0).findViewById(R.id.listView)).getRefreshableView();
        waitFor("the latest posts", () -> latest.getAdapter() != null && latest.getAdapter().getCount() > 1);
        View row = latest.getAdapter().getView(1, null, latest);
        assertTrue(((TextView) row.findViewById(R.id.txtLocations)).getText().toString().startsWith("Bebinca"));
        // Tapping the author name starts cook's profile; the Intent is read from the feed and
        // launched.
        row.findViewById(R.id.txtProfileName).performClick();
        ActivityUserProfile profile = loaded(start(nextStarted(feed)));
        assertEquals("cook", text(profile, R.id.txtProfileName));
        assertEquals("@" + cook.getString("username"), text(profile, R.id.txtProfileUserName));
        assertEquals("Fish curry every day", text(profile, R.id.txtProfileBio));
        assertEquals("Goa", text(profile, R.id.txtProfilePlace));
        // Two posts: the wished Misal belongs to another user and is not counted here.
        assertEquals("2", text(profile, R.id.txtPostsCount));
        // The viewer does not follow cook, so the action button offers Follow rather than edit.
        assertEquals("Follow", text(profile, R.id.btnProfileAction));
        // The same grid shows whichever tab is selected; the posts tab is shown first and holds
        // cook's two posts.
        assertEquals(2, grid(profile).getAdapter().getCount());

        // Switching tabs refills the same grid with the wish list.
        click(profile, R.id.txtTabWishList);
        assertEquals(1, grid(profile).getAdapter().getCount());
        click(profile, R.id.txtTabMyPosts);
        GridView posts = grid(profile);
        // Opening a post from the grid both starts the details screen and finishes the profile, as
        // the next two asserts check.
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        Intent details = nextStarted(profile);
        assertEquals(ActivityFeedDetails.class.getName(), details.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        ActivityFeedDetails detail = start(details);
        // The profile was finished, so Back from the details must start a new profile screen. Its
        // extras must still name cook and mark the profile as someone else's.
        detail.onBackPressed();
        Intent back = nextStarted(detail);
        assertEquals(ActivityUserProfile.class.getName(), back.getComponent().getClassName());
        assertEquals(cook.getString("user_id"), back.getStringExtra("searchUserId"));
        assertEquals("false", back.getStringExtra("isEditProfile"));
    }

    @Test
    public void drawerOpensTheOwnProfileWithItsEditButton() throws Exception {
        JSONObject me = otherUser("owner", "Nashik");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        // btnViewProfile is the drawer's own-profile entry. It passes the logged-in user's id with
        // isEditProfile as the string true.
        click(feed, R.id.btnViewProfile);
        Intent next = nextStarted(feed);
        assertEquals(me.getString("user_id"), next.getStringExtra("searchUserId"));
        assertEquals("true", next.getStringExtra("isEditProfile"));
        ActivityUserProfile profile = loaded(start(next));
        assertEquals("owner", text(profile, R.id.txtProfileName));
        // On the own profile the first tab reads My posts.
        assertEquals("My posts", text(profile, R.id.txtTabMyPosts));
        // The same flag is expected in the session, as the string true.
        assertEquals("true", new SessionManager(profile).getEditProfile());
        // On the own profile the action button opens the settings form instead of following, with
        // loginType afterLogin.
        click(profile, R.id.btnProfileAction);
        Intent edit = nextStarted(profile);
        assertEquals(ActivityEditProfile.class.getName(), edit.getComponent().getClassName());
        assertEquals("afterLogin", edit.getStringExtra("loginType"));
    }

    @Test
    public void mentionOpensTheProfileByUserNameAndAnUnknownNameSaysSo() throws Exception {
        JSONObject cook = otherUser("mentioned", "Goa");
        // Logging in as a different user means the mention has to resolve someone other than the
        // viewer.
        emailLogin(otherUser("reader", "Mumbai").getString("email"), "secret");
        // a tap on "@name " in a comment: the caller strips the "@" and keeps the trailing space
        ActivityUserProfile profile = loaded(openProfile("0", cook.getString("username") + " "));
        assertEquals("mentioned", text(profile, R.id.txtProfileName));
        // The id passed was 0. The screen found the user by name, trailing space included, and
        // stored the real id in the session.
        assertEquals(cook.getString("user_id"), new SessionManager(profile).getSearchUserId());

        // A name with the current nanoTime appended matches no user.
        ActivityUserProfile nobody = openProfile("0", "nobody" + System.nanoTime());
        // loaded is not used for this screen: for an unknown user the action button stays
        // invisible, so waiting for it would never end. The toast marks the answer instead.
        waitFor("the server's answer", () -> "User not found".equals(lastToast()));
        assertEquals(View.INVISIBLE, nobody.findViewById(R.id.btnProfileAction).getVisibility());
    }

    @Test
    public void followAndUnfollowAPublicProfile() throws Exception {
        JSONObject chef = otherUser("chef", "Goa");
        JSONObject me = otherUser("fan", "Mumbai");
        emailLogin(me.getString("email"), "secret");
        ActivityUserProfile profile = loaded(openProfile(chef.getString("user_id"), null));
        // No one follows chef yet.
        assertEquals("0", text(profile, R.id.txtFollowersCount));

        // chef's profile is public, so the follow takes effect at once: the button reads Following
        // and the count rises to 1.
        click(profile, R.id.btnProfileAction);
        waitFor("the follow", () -> "Following".equals(text(profile, R.id.btnProfileAction)));
        assertEquals("1", text(profile, R.id.txtFollowersCount));
        // The server holds the follow record, already accepted.
        assertTrue(follow(me, chef).accepted);

        click(profile, R.id.btnProfileAction);
        waitFor("the unfollow", () -> "Follow".equals(text(profile, R.id.btnProfileAction)));
        assertEquals("0", text(profile, R.id.txtFollowersCount));
        // After unfollowing, no record links the two users, so follow returns null.
        assertEquals(null, follow(me, chef));
    }

    @Test
    public void privateProfileHidesItsPostsUntilTheRequestIsApproved() throws Exception {
        JSONObject shy = otherUser("shy", "Pune");
        // Making shy private changes what a non-follower sees and turns a follow into a request.
        api("profile", "access_token", shy.getString("access_token"), "profile_type", "private");
        addFeed(shy, "Poha", "Home");
        JSONObject me = otherUser("curious", "Mumbai");
        emailLogin(me.getString("email"), "secret");
        ActivityUserProfile profile = loaded(openProfile(shy.getString("user_id"), null));
        // Before approval the private notice shows and the post grid is GONE.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layoutPrivateUser).getVisibility());
        assertEquals(View.GONE, grid(profile).getVisibility());

        click(profile, R.id.btnProfileAction);
        waitFor("the request", () -> "Requested".equals(text(profile, R.id.btnProfileAction)));
        assertEquals("Follow request sent", lastToast());
        // A pending request is not counted as a follower.
        assertEquals("0", text(profile, R.id.txtFollowersCount));
        // The record exists but is not accepted.
        assertFalse(follow(me, shy).accepted);

        // shy approves the request from the notifications
        JSONObject request = api("showfriendrequestnotification", "access_token", shy.getString("access_token"))
                .getJSONArray("notification").getJSONObject(0);
        // Approval is the userfollow call with action 1, sent with the access token carried by the
        // first friend-request notification.
        api("userfollow", "access_token", request.getString("access_token"), "user_id", shy.getString("user_id"), "action", "1");
        // A fresh profile screen is opened so its state is read again from the server.
        ActivityUserProfile again = loaded(openProfile(shy.getString("user_id"), null));
        assertEquals("Following", text(again, R.id.btnProfileAction));
        assertEquals(View.GONE, again.findViewById(R.id.layoutPrivateUser).getVisibility());
        // Now the grid is shown and holds shy's one post.
        assertEquals(1, grid(again).getAdapter().getCount());
    }

    @Test
    public void countsOpenFollowersAndFollowingWhoseRowsOpenTheirProfiles() throws Exception {
        JSONObject star = otherUser("star", "Goa");
        JSONObject admirer = otherUser("admirer", "Pune");
        JSONObject idol = otherUser("idol", "Delhi");
        // These follows need no approval, as the counts of 1 below show: admirer follows star, and
        // star follows idol.
        api("userfollow", "access_token", admirer.getString("access_token"), "user_id", star.getString("user_id"), "action", "1");
        api("userfollow", "access_token", star.getString("access_token"), "user_id", idol.getString("user_id"), "action", "1");
        emailLogin(otherUser("visitor", "Mumbai").getString("email"), "secret");
        ActivityUserProfile profile = loaded(openProfile(star.getString("user_id"), null));
        assertEquals("1", text(profile, R.id.txtFollowersCount));
        assertEquals("1", text(profile, R.id.txtFollowingCount));

        // The followers list is told which list to show in value and whose list in userId.
        click(profile, R.id.layoutFollowers);
        Intent next = nextStarted(profile);
        assertEquals("followers", next.getStringExtra("value"));
        assertEquals(star.getString("user_id"), next.getStringExtra("userId"));
        ActivityFollowers followers = start(next);
        // admirer is star's only follower, so it is the first data row.
        tapFirstRow(followers, "admirer");
        Intent rowProfile = nextStarted(followers);
        assertEquals(ActivityUserProfile.class.getName(), rowProfile.getComponent().getClassName());
        assertEquals(admirer.getString("user_id"), rowProfile.getStringExtra("searchUserId"));
        // Back from the list starts star's profile again rather than only closing.
        followers.onBackPressed();
        Intent back = nextStarted(followers);
        assertEquals(star.getString("user_id"), back.getStringExtra("searchUserId"));
        assertEquals("false", back.getStringExtra("isEditProfile"));

        // The rebuilt profile opens the following list, whose header title reads FOLLOWING.
        profile = loaded(start(back));
        click(profile, R.id.layoutFollowing);
        ActivityFollowers following = start(nextStarted(profile));
        assertEquals("FOLLOWING", ((TextView) following.getActionBar().getCustomView().findViewById(R.id.txtHeaderText)).getText().toString());
        tapFirstRow(following, "idol");
        assertEquals(idol.getString("user_id"), nextStarted(following).getStringExtra("searchUserId"));
    }

    @Test
    public void aFollowersListKeepsItsUserAfterAnotherUsersEmptyList() throws Exception {
        JSONObject star = otherUser("celeb", "Goa");
        JSONObject loner = otherUser("loner", "Pune");
        // loner follows celeb, so celeb's followers list has one row while loner's own followers
        // list stays empty.
        api("userfollow", "access_token", loner.getString("access_token"), "user_id", star.getString("user_id"), "action", "1");
        emailLogin(otherUser("browser", "Mumbai").getString("email"), "secret");
        ActivityUserProfile profile = loaded(openProfile(star.getString("user_id"), null));
        click(profile, R.id.layoutFollowers);
        // A controller keeps celeb's followers screen alive so it can be paused and later resumed
        // after another user's list has been open.
        ActivityController<ActivityFollowers> starFollowers = Robolectric.buildActivity(ActivityFollowers.class,
                nextStarted(profile)).setup();
        tapFirstRow(starFollowers.get(), "loner");
        ActivityUserProfile lonerProfile = loaded(start(nextStarted(starFollowers.get())));
        // Pausing mirrors leaving the screen while loner's profile and list are in front.
        starFollowers.pause();

        click(lonerProfile, R.id.layoutFollowers);
        ActivityFollowers empty = start(nextStarted(lonerProfile));
        ListView none = ((PullToRefreshListView) empty.findViewById(R.id.listView)).getRefreshableView();
        // With no followers, the list shows a single placeholder row at position 1.
        waitFor("the empty list", () -> rowShowing(none, "No user here yet!") == 1);
        none.performItemClick(none.getAdapter().getView(1, null, none), 1, 1);
        // Tapping the placeholder must start nothing.
        assertNull(nextStarted(empty));

        ListView list = ((PullToRefreshListView) starFollowers.get().findViewById(R.id.listView)).getRefreshableView();
        // The current adapter is kept so the wait can tell that resuming rebuilt the list.
        Object shown = list.getAdapter();
        starFollowers.resume();
        waitFor("the list again", () -> list.getAdapter() != shown);
        // After loner's empty list, the resumed list must still be celeb's, with loner as its only
        // row.
        assertEquals(1, rowShowing(list, "loner"));
        starFollowers.get().onBackPressed();
        // Back from the resumed list must also lead to celeb's profile, not loner's.
        assertEquals(star.getString("user_id"), nextStarted(starFollowers.get()).getStringExtra("searchUserId"));
    }

    @Test
    public void settingsSaveEveryFieldToTheServerTheSessionAndTheLocalProfile() throws Exception {
        JSONObject me = otherUser("editor", "Mumbai");
        // A controller keeps the feed so it can be paused while settings are open and resumed
        // after the save.
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        // layoutSettings opens the same edit form as the own profile's button, with loginType
        // afterLogin.
        click(feed.get(), R.id.layoutSettings);
        Intent next = nextStarted(feed.get());
        assertEquals(ActivityEditProfile.class.getName(), next.getComponent().getClassName());
        feed.pause();
        assertEquals("afterLogin", next.getStringExtra("loginType"));
        ActivityEditProfile settings = form(start(next));
        // The form is filled from the logged-in user: its username and the city given when the
        // user was created.
        assertEquals(me.getString("username"), text(settings, R.id.edUserName));
        assertEquals("Mumbai", text(settings, R.id.edUserLocation));

        // The remainder keeps the name short and new on each run. For example, nanoTime 123456789
        // gives edited56789.
        String username = "edited" + System.nanoTime() % 100000;
        type(settings, R.id.edFirstName, "Edith");
        type(settings, R.id.edUserName, username);
        type(settings, R.id.edUserBio, "Street food only");
        type(settings, R.id.edPhone, "9800000000");
        // The location has to be picked from the suggestions: typing Pun and choosing the full
        // place text is what the save accepts.
        pickSuggestion(settings.findViewById(R.id.edUserLocation), "Pun", "Pune, Maharashtra, India");
        click(settings, R.id.rbPrivate);
        type(settings, R.id.edNearbyKm, "25");
        ((CompoundButton) settings.findViewById(R.id.switchPushLikes)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.switchPushFollow)).setChecked(false);
        // The save counts as done once the form closes itself, which is why the wait uses
        // isFinishing.
        click(settings, R.id.btnSaveProfile);
        waitFor("the save", settings::isFinishing);
        assertEquals("Profile updated", lastToast());

        // Each field is checked where it lands: the server's user record, then the local database,
        // the session and the Feeds preferences.
        Api.User saved = server().userByEmail(me.getString("email"));
        assertEquals("Edith", saved.firstName);
        assertEquals(username, saved.username);
        assertEquals("Street food only", saved.userBio);
        assertEquals("9800000000", saved.phone);
        assertEquals("Pune, Maharashtra, India", saved.locationText);
        assertEquals("private", saved.profileType);
        assertEquals("25", saved.nearbySearchKm);
        // A switch turned off saves the string 0, and the untouched comments switch saves 1.
        assertEquals("0", saved.pushLikes);
        assertEquals("1", saved.pushComments);
        assertEquals("0", saved.pushFollow);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Pune, Maharashtra, India", new DBHelper(app).retreiveData().getLocationText());
        assertEquals(username, new SessionManager(app).getUserName());
        // The likes and comments push flags are also mirrored in the Feeds preferences.
        SharedPreferences feeds = app.getSharedPreferences("Feeds", Context.MODE_PRIVATE);
        assertEquals("0", feeds.getString("push_notification_likes", null));
        assertEquals("1", feeds.getString("push_notification_comments", null));

        // Back on the feed, which rebuilds its pages after the save: the tabs and the Latest list show again.
        feed.resume();
        // The tab strip's first child holds one view per pager page, so equal counts show the tabs
        // were rebuilt along with the pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) feed.get().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(ActivityFeed.viewPager.getAdapter().getCount(), tabs.getChildCount());
        // latestList becomes non-null once the Latest page's list exists again.
        waitFor("the Latest list", () -> latestList() != null);
    }

    @Test
    public void settingsCheckTheirFields() throws Exception {
        // taken's username is used later to make the server refuse the save.
        JSONObject taken = otherUser("taken", "Pune");
        JSONObject me = otherUser("checked", "Mumbai");
        emailLogin(me.getString("email"), "secret");
        // The form is started directly, with the same loginType the drawer passes.
        ActivityEditProfile settings = form(start(ActivityEditProfile.class, new Intent().putExtra("loginType", "afterLogin")));
        // The checks are reached in order, each one fixed before the next: the local checks come
        // first and the server's last.
        type(settings, R.id.edUserName, "");
        click(settings, R.id.btnSaveProfile);
        // An empty username is refused without any request.
        assertEquals("User name or location can not be null", lastToast());

        type(settings, R.id.edUserName, taken.getString("username"));
        AutoCompleteTextView city = settings.findViewById(R.id.edUserLocation);
        // The field is focused and given text directly, so no suggestion is chosen.
        city.requestFocus();
        city.setText("Nagpur"); // typed, not picked from the list
        click(settings, R.id.btnSaveProfile);
        assertEquals("Please select location from list", lastToast());

        city.setText("Mumbai"); // the place as loaded counts as picked
        // Zero is refused as a nearby distance.
        type(settings, R.id.edNearbyKm, "0");
        click(settings, R.id.btnSaveProfile);
        assertEquals("Please enter the nearby distance in km", lastToast());

        // Once every local check passes, the request reaches the server, which refuses taken's
        // username.
        type(settings, R.id.edNearbyKm, "50");
        click(settings, R.id.btnSaveProfile);
        waitFor("the server's refusal", () -> "Username already taken".equals(lastToast()));
        // On refusal the form stays open and the server keeps the old username.
        assertFalse(settings.isFinishing());
        assertEquals(me.getString("username"), server().userByEmail(me.getString("email")).username);
    }

    /** Opens the profile as a feed name or a comment mention does: searchUserId, and getUser for a mention. */
    private static ActivityUserProfile openProfile(String userId, String mention) {
        // searchUserId is always set. getUser is added only for a mention, where the screen looks
        // the user up by name.
        Intent intent = new Intent().putExtra("searchUserId", userId);
        if (mention != null) intent.putExtra("getUser", mention);
        return start(ActivityUserProfile.class, intent);
    }

    /**
     * The action button turns VISIBLE once the profile has loaded. It stays invisible for an
     * unknown user, so callers that expect a miss cannot use this.
     */
    private static ActivityUserProfile loaded(ActivityUserProfile profile) {
        waitFor("the profile", () -> profile.findViewById(R.id.btnProfileAction).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * The form counts as loaded when Save is enabled and the progress bar is GONE.
     */
    private static ActivityEditProfile form(ActivityEditProfile settings) {
        waitFor("the form", () -> settings.findViewById(R.id.btnSaveProfile).isEnabled()
                && settings.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return settings;
    }

    private static String text(Activity a, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static GridView grid(ActivityUserProfile profile) {
        // wishImages is the single grid shared by both tabs.
        return (GridView) profile.findViewById(R.id.wishImages);
    }

    private static Api.Follow follow(JSONObject follower, JSONObject followee) throws Exception {
        String a = follower.getString("email"), b = followee.getString("email");
        // Matches follow records by both users' emails, in server order. Returns null when there
        // is none and the first one when there are several.
        return server().follows().stream().filter(f -> f.follower.email.equals(a) && f.followee.email.equals(b))
                .findFirst().orElse(null);
    }

    /** Waits for the list, checks its first row's name and taps it. */
    private static void tapFirstRow(ActivityFollowers screen, String name) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        // The count must be above 1 because position 0 is the pull-to-refresh header.
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txtUserName)).getText().toString());
        // Position and id 1 are passed for the tapped row, matching its adapter position.
        list.performItemClick(row, 1, 1);
    }
}
