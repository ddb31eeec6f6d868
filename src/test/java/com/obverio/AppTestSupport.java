package com.obverio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.ArrayList;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import stubs.backend.BackendServer;

/** Shared steps of the job tests: the local server, waiting for background work, and starting as a person would. */
public abstract class AppTestSupport {
    /**
     * Only newEmail changes this, under the class lock, so no two addresses get the same number.
     */
    private static int counter;

    @After
    public void forgetPlaces() {
        // KNOWN is static and shared by all tests, so places set by one test would otherwise be
        // found in the next.
        TestGeocoder.KNOWN.clear();
    }

    protected static BackendServer server() {
        return TestBackend.get();
    }

    /** Runs the main looper until the condition holds; AsyncTasks run on real background threads meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is measured by the wall clock, because the work being awaited runs on real
        // threads.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // This delivers whatever background threads have posted, such as onPostExecute, and
            // runs messages that are due.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The short sleep gives background threads time to run between rounds.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Waits for what the app looks up once typing has paused. The app times the pause (2 s at most) by the wall clock
     * and checks it from a message posted on the looper: the wall clock passes the pause first, then the looper's
     * clock follows, and the lookup's answer is awaited.
     */
    protected static void waitAfterTyping(String what, BooleanSupplier condition) {
        // 2100 ms is past both the 2000 ms delay of the posted check and its 1500 ms idle test.
        // The wall clock has to move first so that the check sees the pause.
        try { Thread.sleep(2100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        // Advances the looper's clock so that the delayed check is run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        waitFor(what, condition);
    }

    /** A direct call to the server, for setting up what another user did. */
    protected static JSONObject api(String endpoint, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // The arguments come as key/value pairs. Values are URL-encoded and keys are sent as
            // given.
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            // The obverio.host property must end with "/".
            HttpURLConnection c = (HttpURLConnection) new URL(host() + "api/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing a body makes HttpURLConnection send a POST.
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes("UTF-8")); }
            // An error status throws here, and the test fails with a RuntimeException.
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
        // Starts the server if needed, so the property is set before it is read.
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
        // The token comes from the first user row of the login answer.
        JSONObject u = api("login", "email", email, "password", "secret").getJSONArray("user").getJSONObject(0);
        // Appending counter gives each made account a different user name.
        api("profile", "access_token", u.getString("access_token"), "first_name", username, "username",
                username + counter, "location_text", place, "latitude", "19.07", "longitude", "72.87",
                "profile_type", "public", "nearby_search_km", "100");
        // Logs in again so that the returned user object includes the profile just set.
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
            // The intent must name a component, because its class name picks the activity.
            Class<T> k = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume.
            return Robolectric.buildActivity(k, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> k, Intent intent) {
        // setClass changes the caller's intent as well.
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
        // The one-element array lets the lambda pass the intent out.
        waitFor("the screen after login", () -> (next[0] = nextStarted(screen)) != null);
        return next[0];
    }

    /** A small JPEG photo (two colours, top and bottom half), as a camera or gallery would give. */
    protected static byte[] jpeg(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(200, 120, 40));
        Paint p = new Paint();
        p.setColor(Color.rgb(30, 90, 160));
        c.drawRect(0, height / 2, width, height, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A post with a small photo that the user made (multipart addfeed, as the posting screen sends it); returns its feed_id. */
    protected static String addFeed(JSONObject user, String dish, String restaurant) throws Exception {
        return addFeed(user, dish, restaurant, "19.07", "72.87");
    }

    /** The same at a restaurant with these coordinates; rating 4, review "<dish> at <restaurant>". */
    protected static String addFeed(JSONObject user, String dish, String restaurant, String lat, String lng) throws Exception {
        String boundary = "----post" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] kv = {"access_token", user.getString("access_token"), "dish_name", dish, "restaurant_name", restaurant,
                "restaurant_lat", lat, "restaurant_long", lng, "feed_rating", "4", "feed_review", dish + " at " + restaurant};
        for (int i = 0; i < kv.length; i += 2) {
            // Each text field is its own part. Values go in as raw UTF-8 text, without encoding.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"feed_image\"; filename=\"dish.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg(16, 16));
        // The closing boundary ends with "--" after the image bytes.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(host() + "api/addfeed").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toByteArray()); }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("feed_id");
        }
    }

    /**
     * From the feed's logo: the camera, a photo taken under the camera skin page
     * {@code skin} (0-5), the skin pager's Done. Returns the composer (ActivityFeedPost), started and resumed.
     */
    protected static ActivityController<ActivityFeedPost> composePhoto(ActivityFeed feed, int skin) {
        click(feed, R.id.imgLogo);
        CustomCameraActivity camera = start(nextStarted(feed));
        ((ViewPager) camera.findViewById(R.id.pager2_aboutUS)).setCurrentItem(skin);
        // Set before the shutter tap, because CameraWithPicture hands this array to the JPEG
        // callback.
        CameraWithPicture.picture = jpeg(480, 640);
        click(camera, R.id.camera);
        PicturePagerActivity skins = start(nextStarted(camera));
        click(skins, R.id.btnDone);
        // Returns the controller rather than the activity, so that pick can pause and resume the
        // composer.
        return Robolectric.buildActivity(ActivityFeedPost.class, nextStarted(skins)).setup();
    }

    /**
     * Taps a composer field that opens ActivitySelectLoc (the composer pauses meanwhile), waits for the list row
     * showing {@code row} and taps it; the picker closes and the composer resumes.
     */
    protected static ActivitySelectLoc pick(ActivityController<ActivityFeedPost> composer, int field, String row) {
        click(composer.get(), field);
        Intent intent = nextStarted(composer.get());
        // Pauses the composer before the picker starts, in the order the system uses.
        composer.pause();
        ActivitySelectLoc picker = start(intent);
        ListView list = (ListView) picker.findViewById(R.id.listSelect);
        int[] at = {-1};
        waitFor("a row " + row, () -> (at[0] = rowShowing(list, row)) >= 0);
        // The click goes through a fresh row view from the adapter, with the position as the id.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        waitFor("the picker to close", picker::isFinishing);
        composer.resume();
        return picker;
    }

    /** ActivityFeed's Latest list: the tab page laid out at the pager's left edge (Latest is page 0, shown first), or null. */
    protected static ListView latestList() {
        // viewPager is static and stays null until a feed has been built.
        for (int i = 0; ActivityFeed.viewPager != null && i < ActivityFeed.viewPager.getChildCount(); i++) {
            View page = ActivityFeed.viewPager.getChildAt(i);
            // The pager also lays out neighbouring pages. Only the current page sits at left 0.
            if (page.getLeft() == 0 && page.findViewById(R.id.listView) instanceof PullToRefreshListView) {
                return ((PullToRefreshListView) page.findViewById(R.id.listView)).getRefreshableView();
            }
        }
        return null;
    }

    /** Index of the list row whose views show the text, or -1. */
    protected static int rowShowing(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (showsText(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    private static boolean showsText(View v, String text) {
        // contentEquals compares the characters, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Types into a place field with Places suggestions, waits out the app's pause after typing (by the wall clock,
     * keeping the looper's clock in step) and taps the suggestion, as a person picks a place from the list.
     */
    protected static void pickSuggestion(android.widget.AutoCompleteTextView field, String typed, String suggestion)
            throws Exception {
        field.requestFocus();
        field.setText(typed);
        waitAfterTyping("the suggestions for " + typed, () -> field.isPopupShowing());
        // The popup is a private field of AutoCompleteTextView, so it is reached by reflection.
        java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((android.widget.ListPopupWindow) popup.get(field)).getListView();
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the adapter must hold Strings. If several match,
            // the last one wins.
            if (suggestion.equals(list.getAdapter().getItem(i))) at = i;
        }
        assertTrue("no suggestion " + suggestion, at >= 0);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // A pick writes the suggestion into the field.
        assertTrue(suggestion.contentEquals(field.getText()));
    }

    /** One frame of time passes on the looper's clock: layout and drawing catch up. */
    protected static void frame() {
        // 17 ms is about one frame at 60 per second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
    }

    /** The row at this index of the list's data (after its header rows), scrolled to and laid out on the screen. */
    protected static View shownRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        waitFor("row " + index + " on the screen", () -> {
            // The selection is set again every round, until the row falls inside the visible
            // range.
            list.setSelection(position);
            frame();
            return position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition();
        });
        // Child indexes count from the first visible position, not from the start of the list.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The geocoder under Robolectric, set for every test in robolectric.properties: it finds only the places a test
     * puts in {@link #KNOWN} (a typed prefix of three letters or more finds them; their exact coordinates give their
     * name as the one address line) and otherwise fails at once, as on a device without a geocoding service, instead
     * of stalling the main thread.
     */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        public static final Map<String, double[]> KNOWN = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            // Matching ignores case and surrounding spaces. Under three letters, nothing matches
            // and the call fails.
            String typed = name.trim().toLowerCase(Locale.ROOT);
            for (Map.Entry<String, double[]> place : KNOWN.entrySet()) {
                // If several places share the prefix, the first in HashMap order is returned, and
                // that order is not fixed.
                if (typed.length() >= 3 && place.getKey().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    Address a = new Address(Locale.US);
                    a.setLocality(place.getKey());
                    a.setLatitude(place.getValue()[0]);
                    a.setLongitude(place.getValue()[1]);
                    // This is a mutable copy, because List.of returns an immutable list.
                    return new ArrayList<>(List.of(a));
                }
            }
            throw new IOException("Service not Available");
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            for (Map.Entry<String, double[]> place : KNOWN.entrySet()) {
                // Doubles are compared exactly, so the coordinates must be the very values put in
                // KNOWN.
                if (place.getValue()[0] == latitude && place.getValue()[1] == longitude) {
                    Address a = new Address(Locale.US);
                    a.setAddressLine(0, place.getKey());
                    return new ArrayList<>(List.of(a));
                }
            }
            throw new IOException("Service not Available");
        }
    }

    /**
     * The host camera under Robolectric, giving the shutter's JPEG callback {@link #picture} instead of
     * ShadowCamera's empty buffer. Set for every test in robolectric.properties.
     */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        public static byte[] picture = new byte[0];
        @RealObject private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            // The callbacks run at once on the caller's thread: shutter, then raw with null data,
            // then JPEG.
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpegCallback != null) jpegCallback.onPictureTaken(picture, camera);
        }
    }
}
