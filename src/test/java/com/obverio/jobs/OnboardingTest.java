/*
 * Robolectric tests follow a new user from first login through the onboarding screens to the feed.
 * They cover the instructions screen, ActivitySetFields with its input checks and its cancel that
 * logs out, saving a completed profile, and the Facebook path that ends on a screen of friends
 * already on the app. Accounts are created and checked through the stub backend via api(...) and
 * server(). halfRegisteredLogin prepares a user who lands straight on ActivitySetFields, pickCity
 * selects a city from the autocomplete popup, and rowOf finds a user's row in a list by username.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.FacebookAccount;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obverio.ActivityFeed;
import com.obverio.ActivityInstructions;
import com.obverio.ActivitySetFields;
import com.obverio.ActivityShowFollow;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.LoginActivity;
import com.obverio.R;
import com.obverio.utils.FbFrndList;
import com.obverio.utils.SessionManager;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubs.backend.Api;

@RunWith(AppTestRunner.class)
public class OnboardingTest extends AppTestSupport {

    @Test
    public void newcomerSeesTheInstructionsWhoseTickOpensSetFields() {
        // A login with an email the server has never seen lands on the instructions first.
        Intent next = emailLogin(newEmail("newcomer"), "pw");
        assertEquals(ActivityInstructions.class.getName(), next.getComponent().getClassName());
        ActivityInstructions instructions = start(next);
        click(instructions, R.id.btnTick);
        Intent setFields = nextStarted(instructions);
        assertEquals(ActivitySetFields.class.getName(), setFields.getComponent().getClassName());
        // The tick passes on how the user logged in, and an empty first name for an email login.
        assertEquals("emailLogin", setFields.getStringExtra("loginType"));
        assertEquals("", setFields.getStringExtra("firstName"));
        // The instructions screen closes once it has moved on.
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void setFieldsAnswersEachMissingFieldAndCancellingLogsOut() throws Exception {
        ActivitySetFields screen = start(halfRegisteredLogin(newEmail("checks")));
        // Each tap reports the first check that fails: terms first, then an empty username or
        // location, then a location not chosen from the suggestions.
        click(screen, R.id.btnGetStarted);
        assertEquals("Please accept terms and conditions", lastToast());
        click(screen, R.id.checkBox);
        click(screen, R.id.btnGetStarted);
        assertEquals("User name or location can not be null", lastToast());
        // The nanoTime suffix, below 100000, varies the username between runs.
        type(screen, R.id.edUserName, "checker" + System.nanoTime() % 100000);
        type(screen, R.id.edUserLocation, "Pune"); // typed, not picked from the list
        click(screen, R.id.btnGetStarted);
        assertEquals("Please select location from list", lastToast());

        // Kept before cancelling, which clears the stored session.
        String token = new SessionManager(screen).getAccessToken();
        click(screen, R.id.txtCancelRegistration);
        assertEquals("Logout successfully", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Polls until the server rejects the old token, since the server side of the logout may
        // complete after the toast.
        waitFor("the server to end the session", () -> api("feed", "access_token", token).optString("error")
                .equals("Access Token is invalid, please login again."));
    }

    @Test
    public void completingTheProfileSavesItAndOpensTheFeed() throws Exception {
        JSONObject taken = otherUser("taken", "Mumbai");
        String email = newEmail("completer");
        ActivitySetFields screen = start(halfRegisteredLogin(email));
        click(screen, R.id.checkBox);
        // A username another user already holds must be refused by the server.
        type(screen, R.id.edUserName, taken.getString("username"));
        pickCity(screen, "Pun", "Pune, Maharashtra, India");
        click(screen, R.id.btnGetStarted);
        // The refusal shows as a toast only after the server answers, so it is polled for.
        waitFor("the server's refusal", () -> "Username already taken".equals(lastToast()));

        String username = "completer" + System.nanoTime() % 100000;
        type(screen, R.id.edUserName, username);
        click(screen, R.id.btnGetStarted);
        Intent[] feed = new Intent[1];
        // The one-element array carries the found intent out of the lambda.
        waitFor("the feed", () -> (feed[0] = nextStarted(screen)) != null);
        assertEquals(ActivityFeed.class.getName(), feed[0].getComponent().getClassName());
        Api.User saved = server().userByEmail(email);
        assertEquals(username, saved.username);
        assertEquals("Pune, Maharashtra, India", saved.locationText);
        // The completed profile is saved as public.
        assertEquals("public", saved.profileType);
    }

    @Test
    public void facebookNewcomerFollowsFriendsAlreadyOnTheApp() throws Exception {
        // The nanoTime-based fb id keeps this friend's Facebook account distinct between runs.
        String friendFbId = "3000" + System.nanoTime();
        JSONObject friend = api("facebook", "email", newEmail("palfb"), "fb_id", friendFbId, "fb_token", "fbtoken-" + friendFbId)
                .getJSONArray("user").getJSONObject(0);
        String friendName = "pal" + System.nanoTime() % 100000;
        // The friend completes a public profile so it can be listed and followed without a
        // request.
        api("profile", "access_token", friend.getString("access_token"), "first_name", "Pal", "username", friendName,
                "location_text", "Pune", "profile_type", "public");
        FbFrndList.ListFbUserId.clear(); // a fresh start of the app
        FacebookAccount me = new FacebookAccount("4000" + System.nanoTime(), "Ravi", "Kumar", newEmail("ravi"));
        // Made current for the app's Facebook login; the finally block resets it so later tests
        // start without it.
        FacebookAccount.setCurrent(me);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // A Facebook newcomer is also routed to the instructions first.
            click(login, R.id.layoutFacebook);
            Intent[] next = new Intent[1];
            waitFor("the instructions", () -> (next[0] = nextStarted(login)) != null);
            ActivityInstructions instructions = start(next[0]);
            click(instructions, R.id.btnTick);
            ActivitySetFields setFields = start(nextStarted(instructions));
            click(setFields, R.id.checkBox);
            type(setFields, R.id.edUserName, "ravi" + System.nanoTime() % 100000);
            pickCity(setFields, "Mum", "Mumbai, Maharashtra, India");
            click(setFields, R.id.btnGetStarted);
            waitFor("the friends screen", () -> (next[0] = nextStarted(setFields)) != null);
            assertEquals(ActivityShowFollow.class.getName(), next[0].getComponent().getClassName());
            // The Facebook first name is stored on the server account.
            assertEquals("Ravi", server().userByEmail(me.email).firstName);

            ActivityShowFollow follow = start(next[0]);
            ListView list = ((PullToRefreshListView) follow.findViewById(R.id.listView)).getRefreshableView();
            // Polls until the list has a row for the friend.
            waitFor("the friends on the app", () -> rowOf(list, friendName) != null);
            View row = rowOf(list, friendName);
            TextView label = row.findViewById(R.id.txtFollow);
            assertEquals("FOLLOW", label.getText().toString());
            // The label flips to FOLLOWING at the tap itself, before the server has recorded the
            // follow, which is polled for next.
            row.findViewById(R.id.layoutFollow).performClick();
            assertEquals("FOLLOWING", label.getText().toString());
            // The friend's profile is public, so the follow is recorded as accepted straight away.
            waitFor("the follow on the server", () -> server().follows().stream().anyMatch(
                    f -> f.follower.email.equals(me.email) && f.followee.username.equals(friendName) && f.accepted));

            // The tick in the action bar's custom view moves on to the feed.
            follow.getActionBar().getCustomView().findViewById(R.id.btnTick).performClick();
            assertEquals(ActivityFeed.class.getName(), nextStarted(follow).getComponent().getClassName());
        } finally {
            FacebookAccount.reset();
        }
    }

    /** Logs in as someone who signed up earlier but never completed the profile: the app routes to ActivitySetFields. */
    private static Intent halfRegisteredLogin(String email) {
        // Logging in directly against the server creates the account without the app's onboarding,
        // so the app's own login next finds an incomplete profile.
        api("login", "email", email, "password", "pw");
        Intent next = emailLogin(email, "pw");
        assertEquals(ActivitySetFields.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types into the city field, waits out the pause after typing and taps the suggestion. */
    private static void pickCity(ActivitySetFields screen, String typed, String suggestion) throws Exception {
        AutoCompleteTextView city = screen.findViewById(R.id.edUserLocation);
        // The field needs focus for its suggestion popup to show.
        city.requestFocus();
        city.setText(typed);
        // The app looks the city up once typing has paused for idle_min by the wall clock: keep the
        // looper's clock in step with it while waiting.
        waitAfterTyping("the city suggestions", () -> city.isPopupShowing());
        // The popup is AutoCompleteTextView's private mPopup field, read by reflection to reach
        // its ListView.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(city)).getListView();
        int at = -1;
        // Scans every suggestion and keeps the last index whose text equals the wanted one,
        // leaving -1 when none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (suggestion.equals(list.getAdapter().getItem(i))) at = i;
        }
        assertTrue("no suggestion " + suggestion, at >= 0);
        // Clicks the row as a tap would, with both position and id set to the index.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // Picking fills the field with the suggestion's full text, which the profile check at
        // btnGetStarted needs.
        assertEquals(suggestion, city.getText().toString());
    }

    /** The list's row for a user, as the list would show it. */
    private static View rowOf(ListView list, String username) {
        // Returns null while no adapter is set, so waitFor can keep polling.
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter; the one returned is the view whose follow
            // control the test clicks and whose label it then reads.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.txtUserName);
            if (name != null && username.equals(name.getText().toString())) return row;
        }
        return null;
    }
}
