/*
 * Robolectric tests drive the app's logout and push flows end to end against the stub backend.
 * They reach it through api(...) for requests and server() for its stored devices. Each test
 * creates its own user with otherUser and logs in with emailLogin. It then checks the app side
 * (toasts, started intents, notifications, dialogs, the stored session) and the server side
 * (registered devices, token validity), awaiting asynchronous work with waitFor. The private
 * helpers return the shared application, find a user's registered device by email and list the
 * notifications posted through the shadowed NotificationManager.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFollowRequests;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.LoginActivity;
import com.obverio.R;
import com.obverio.utils.SessionManager;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.backend.Api;

@RunWith(AppTestRunner.class)
public class LogoutAndPushTest extends AppTestSupport {

    /**
     * Error text the server puts under "error" once an access token is no longer valid; the logout
     * test compares the replayed feed call's answer against it.
     */
    private static final String BAD_TOKEN = "Access Token is invalid, please login again.";

    @Test
    public void logoutFromTheDrawerEndsTheSessionHereAndOnTheServer() throws Exception {
        JSONObject user = otherUser("leaver", "Pune");
        ActivityFeed feed = start(emailLogin(user.getString("email"), "secret"));
        // Waiting for the device to appear first means the later wait for it to disappear proves
        // the logout unregistered it, not that it never registered.
        waitFor("the push registration", () -> deviceOf(user) != null);
        // Read before logging out, because the logout clears the stored session; this token is
        // replayed against the server afterwards.
        String token = new SessionManager(feed).getAccessToken();

        click(feed, R.id.layoutLogout);
        assertEquals("Logout successfully", lastToast());
        Intent next = nextStarted(feed);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must be started with CLEAR_TASK so the feed is not left on the back
        // stack behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitFor("the device to be unregistered", () -> deviceOf(user) == null);
        // Replaying the old token on a feed request shows the server ended the session too, not
        // just the app.
        assertEquals(BAD_TOKEN, api("feed", "access_token", token, "page", "1", "feed_type", "1").getString("error"));
        // A freshly built login screen stays open, so no leftover session forwards it onward.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void anExpiredTokenSendsTheUserBackToLogin() throws Exception {
        JSONObject user = otherUser("expired", "Pune");
        emailLogin(user.getString("email"), "secret");
        // The call uses the token the app stored, so the app keeps holding a token the server no
        // longer accepts.
        api("unregisterdevice", "access_token", new SessionManager(app()).getAccessToken()); // the server drops the token

        // With the session still stored locally, the login screen forwards to the feed, and
        // starting that feed makes it talk to the server with the dropped token.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityFeed feed = start(nextStarted(restarted));
        // A one-element array lets the lambda hand the found intent back out, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the way back to the login", () -> (next[0] = nextStarted(feed)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Please login again"));
        // Besides the redirect and the toast, the locally stored session is cleared.
        assertFalse(new SessionManager(app()).isLoggedIn());
    }

    @Test
    public void deviceRegistersForPushAndAFollowRequestPushOpensTheRequest() throws Exception {
        JSONObject me = otherUser("shy", "Pune");
        // A private profile turns the fan's follow below into a request, which is what the
        // follow-request push is about.
        api("profile", "access_token", me.getString("access_token"), "profile_type", "private");
        emailLogin(me.getString("email"), "secret");
        waitFor("the push registration", () -> deviceOf(me) != null);
        // The device the server holds carries this installation's GCM registration id as its
        // token.
        assertEquals(GCMRegistrar.getRegistrationId(app()), deviceOf(me).deviceToken);

        JSONObject fan = otherUser("fan", "Mumbai");
        assertEquals("Follow request sent", api("userfollow", "access_token", fan.getString("access_token"),
                "user_id", me.getString("user_id"), "action", "1").getString("msg"));
        // The pending request's own access_token, as the server's notification list reports it,
        // goes into the push message.
        JSONObject request = api("showfriendrequestnotification", "access_token", me.getString("access_token"))
                .getJSONArray("notification").getJSONObject(0);
        JSONObject message = new JSONObject().put("user_id", fan.getString("user_id"))
                .put("access_token", request.getString("access_token")).put("user_image", "")
                .put("userfullname", fan.getString("first_name")).put("username", fan.getString("username"));
        // the push service hands the message to the app
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("message", message.toString()));
        // Polls until the GCM intent service has gone idle and at least one notification has been
        // posted.
        waitFor("the notification", () -> GCMBaseIntentService.waitForIdle(5000) && !notifications().isEmpty());

        Notification n = notifications().get(0);
        assertEquals(fan.getString("first_name") + " wants to follow you", n.extras.getString(Notification.EXTRA_TEXT));
        // Starting the intent saved in the notification's PendingIntent opens the screen a tap on
        // the notification would open.
        ActivityFollowRequests screen = start(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(fan.getString("first_name"), ((TextView) screen.findViewById(R.id.txtUserFullName)).getText().toString());
        assertEquals(fan.getString("username"), ((TextView) screen.findViewById(R.id.txtUserName)).getText().toString());

        // the unread count went up: reopening the app shows the bell
        start(nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        // imgNotiIcon is a static field, so it reflects the feed started on the line above.
        assertEquals(View.VISIBLE, ActivityFeed.imgNotiIcon.getVisibility());
    }

    @Test
    public void anAdminPushShowsItsMessageUntilOkOnly() throws Exception {
        JSONObject me = otherUser("reader", "Pune");
        emailLogin(me.getString("email"), "secret");
        // An admin push carries only push_type and the text to show, with no user fields.
        JSONObject message = new JSONObject().put("push_type", "admin").put("message", "New dishes this week");
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("message", message.toString()));
        waitFor("the notification", () -> GCMBaseIntentService.waitForIdle(5000) && !notifications().isEmpty());

        // The feed is built from the notification's saved intent, so it opens the way a tap on the
        // admin notification would.
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                shadowOf(notifications().get(0).contentIntent).getSavedIntent()).setup();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New dishes this week", shadowOf(shown).getMessage().toString());
        // OK is the positive button; the test expects pressing it to dismiss the message for good.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the dismissal finish before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming checks that coming back to the feed does not show the message
        // again.
        feed.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first server device whose user has this email, or null while none is registered;
     * the tests poll it before and after logout.
     */
    private static Api.Device deviceOf(JSONObject user) {
        for (Api.Device d : server().devices()) {
            if (d.user.email.equals(user.optString("email"))) return d;
        }
        return null;
    }

    /**
     * Every notification posted so far in the test, as recorded by Robolectric's shadow of the
     * system service.
     */
    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }
}
