package com.obverio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.backend.BackendServer;

/** Shared steps of the job tests: the local server, waiting for background work, and starting as a person would. */
public abstract class AppTestSupport {
    private static int counter;

    protected static BackendServer server() {
        return TestBackend.get();
    }

    /** Runs the main looper until the condition holds; AsyncTasks run on real background threads meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A direct call to the server, for setting up what another user did. */
    protected static JSONObject api(String endpoint, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(host() + "api/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes("UTF-8")); }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static String host() {
        server();
        return System.getProperty("obverio.host");
    }

    /** A fresh e-mail address, so that tests don't share accounts. */
    protected static synchronized String newEmail(String name) {
        return name + (++counter) + "-" + System.nanoTime() % 100000 + "@example.com";
    }

    /** An account that another person made: signed up, with a user name and a place. Returns its login user object. */
    protected static JSONObject otherUser(String username, String place) throws Exception {
        String email = newEmail(username);
        JSONObject u = api("login", "email", email, "password", "secret").getJSONArray("user").getJSONObject(0);
        api("profile", "access_token", u.getString("access_token"), "first_name", username, "username",
                username + counter, "location_text", place, "latitude", "19.07", "longitude", "72.87",
                "profile_type", "public", "nearby_search_km", "100");
        return api("login", "email", email, "password", "secret").getJSONArray("user").getJSONObject(0);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> k = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(k, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> k, Intent intent) {
        return Robolectric.buildActivity(k, intent.setClass(RuntimeEnvironment.getApplication(), k)).setup().get();
    }

    /** Logs in through LoginActivity and EmailLoginActivity as a person would; returns the screen the login opened. */
    protected static Intent emailLogin(String email, String password) {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.layoutEmail);
        EmailLoginActivity screen = start(nextStarted(login));
        type(screen, R.id.edEmail, email);
        type(screen, R.id.edPswd, password);
        click(screen, R.id.btnLogin);
        Intent[] next = new Intent[1];
        waitFor("the screen after login", () -> (next[0] = nextStarted(screen)) != null);
        return next[0];
    }
}
