/*
 * Drives the sign-in screens under Robolectric: the email form with its checks and server
 * refusals, a login with no reachable server, password reset, and Facebook login. Each test builds
 * LoginActivity, taps views, and follows the Intent that each screen starts. Where an answer comes
 * back later from the server, the test waits for it with waitFor. Global.SERVER_URL and the
 * current FacebookAccount are static and shared by every test, so a test that changes either puts
 * it back in a finally block.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.facebook.FacebookAccount;
import com.obverio.ActivityFeed;
import com.obverio.ActivityForgotPassword;
import com.obverio.ActivityInstructions;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.EmailLoginActivity;
import com.obverio.LoginActivity;
import com.obverio.R;
import com.obverio.utils.Global;
import com.obverio.utils.FbFrndList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void knownUserGoesStraightToFeedAndARestartSkipsLogin() throws Exception {
        JSONObject known = otherUser("known", "Mumbai");
        // A successful email login goes to the feed and tags the Intent with loginType
        // "emailLogin"; the Facebook tests below expect "faceBookLogin" instead.
        Intent next = emailLogin(known.getString("email"), "secret");
        assertEquals(ActivityFeed.class.getName(), next.getComponent().getClassName());
        assertEquals("emailLogin", next.getStringExtra("loginType"));
        assertEquals("Login successfully", lastToast());

        // A fresh LoginActivity built after the login finishes itself at once and opens the feed,
        // which shows the sign-in outlives the first activity.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(restarted.isFinishing());
        assertEquals(ActivityFeed.class.getName(), nextStarted(restarted).getComponent().getClassName());
    }

    @Test
    public void emailFormChecksItsFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.layoutEmail);
        EmailLoginActivity screen = start(nextStarted(login));
        // The required-fields check comes before the address-format check, so a tap with nothing
        // typed gets the required-fields message.
        click(screen, R.id.btnLogin);
        assertEquals("All fields are Required", lastToast());
        type(screen, R.id.edEmail, "not-an-address");
        type(screen, R.id.edPswd, "pw");
        click(screen, R.id.btnLogin);
        assertEquals("Enter valid email address", lastToast());

        JSONObject known = otherUser("careful", "Delhi");
        type(screen, R.id.edEmail, known.getString("email"));
        type(screen, R.id.edPswd, "wrong");
        click(screen, R.id.btnLogin);
        // The test takes the button turning enabled again as the end of the request, and reads the
        // toast only after that.
        waitFor("the server's refusal", () -> screen.findViewById(R.id.btnLogin).isEnabled());
        assertEquals("Invalid email or password", lastToast());
        // A refused login must not start any further screen.
        assertNull(nextStarted(screen));
    }

    @Test
    public void aLoginThatCannotReachTheServerSaysSoAndFreesTheForm() throws Exception {
        JSONObject known = otherUser("offline", "Delhi");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.layoutEmail);
        EmailLoginActivity screen = start(nextStarted(login));
        type(screen, R.id.edEmail, known.getString("email"));
        type(screen, R.id.edPswd, "secret");
        String serverUrl = Global.SERVER_URL;
        // Nothing normally listens on port 1 of localhost, so the connection fails rather than
        // reaching a server.
        Global.SERVER_URL = "http://localhost:1/api/"; // the network is down
        try {
            click(screen, R.id.btnLogin);
            waitFor("the form back", () -> screen.findViewById(R.id.btnLogin).isEnabled());
        } finally {
            // Restored even if waitFor throws, because the URL is static and the later tests need
            // the real server.
            Global.SERVER_URL = serverUrl;
        }
        assertEquals("Please try again", lastToast());
        // Besides the button being enabled again, the progress image must be hidden, or the form
        // would still look busy.
        assertEquals(View.GONE, screen.findViewById(R.id.imgProgress).getVisibility());
        assertNull(nextStarted(screen));
    }

    @Test
    public void forgotPasswordChecksTheFieldAndShowsTheServerAnswer() throws Exception {
        JSONObject known = otherUser("forgetful", "Pune");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.layoutEmail);
        EmailLoginActivity screen = start(nextStarted(login));
        click(screen, R.id.txtForgotPassword);
        ActivityForgotPassword forgot = start(nextStarted(screen));

        click(forgot, R.id.btnSubmit);
        assertEquals("Please fill email", lastToast());

        // A fresh newEmail address is expected to be unregistered; after the refusal the screen
        // must stay open.
        type(forgot, R.id.edEmail, newEmail("stranger"));
        click(forgot, R.id.btnSubmit);
        waitFor("the server's refusal", () -> "This email address is not registered".equals(lastToast()));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edEmail, known.getString("email"));
        click(forgot, R.id.btnSubmit);
        // A one-element array lets the lambda hand out the Intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor("the way back to the login", () -> (next[0] = nextStarted(forgot)) != null);
        assertEquals(EmailLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("A link to reset your password has been sent to " + known.getString("email"), lastToast());
    }

    @Test
    public void facebookLoginCollectsFriendsOnTheAppAndRoutesANewcomerToOnboarding() throws Exception {
        String friendFbId = "1000" + System.nanoTime();
        // Registers a friend first, with a token of the same "fbtoken-" plus id form that
        // FacebookAccount.accessToken() gives; nanoTime makes the id different on each run.
        api("facebook", "email", newEmail("fbfriend"), "fb_id", friendFbId, "fb_token", "fbtoken-" + friendFbId);
        // ListFbUserId is static and outlives a test, so it is emptied here, making the contains
        // check below depend on this login alone.
        FbFrndList.ListFbUserId.clear(); // a fresh start of the app
        FacebookAccount me = new FacebookAccount("2000" + System.nanoTime(), "Asha", "Rao", newEmail("asha"));
        // Makes Asha the account that a Facebook login signs in; reset() in the finally block
        // returns to the System-property account and clears the posted photos.
        FacebookAccount.setCurrent(me);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.layoutFacebook);
            Intent[] next = new Intent[1];
            waitFor("the screen after the Facebook login", () -> (next[0] = nextStarted(login)) != null);

            // Asha has set no place yet, so she lands on onboarding instead of the feed.
            assertEquals(ActivityInstructions.class.getName(), next[0].getComponent().getClassName());
            assertEquals("faceBookLogin", next[0].getStringExtra("loginType"));
            assertEquals("Asha", next[0].getStringExtra("firstName"));
            assertTrue(FbFrndList.ListFbUserId.contains(friendFbId));
            // The server has stored Asha's Facebook id against her e-mail.
            assertEquals(me.id, server().userByEmail(me.email).fbId);
        } finally {
            FacebookAccount.reset();
        }
    }

    @Test
    public void facebookLoginOfAUserWithAPlaceOpensTheFeed() throws Exception {
        FacebookAccount me = new FacebookAccount("5000" + System.nanoTime(), "Meera", "Shah", newEmail("meera"));
        // Signs Meera up through the facebook endpoint with the same token her login will present,
        // then reads her own access_token from the first entry of the "user" array.
        JSONObject account = api("facebook", "email", me.email, "fb_id", me.id, "fb_token", me.accessToken())
                .getJSONArray("user").getJSONObject(0);
        // Setting location_text gives her a place, which sends her to the feed rather than to
        // onboarding.
        api("profile", "access_token", account.getString("access_token"), "first_name", "Meera",
                "username", "meera" + System.nanoTime() % 100000, "location_text", "Jaipur", "profile_type", "public");
        FacebookAccount.setCurrent(me);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, R.id.layoutFacebook);
            Intent[] next = new Intent[1];
            waitFor("the screen after the Facebook login", () -> (next[0] = nextStarted(login)) != null);
            assertEquals(ActivityFeed.class.getName(), next[0].getComponent().getClassName());
            assertEquals("faceBookLogin", next[0].getStringExtra("loginType"));
            // The stored fbToken is "fbtoken-" plus her id, which is the token this login
            // presented.
            assertEquals(me.accessToken(), server().userByEmail(me.email).fbToken);
        } finally {
            FacebookAccount.reset();
        }
    }
}
