/*
 * Drives the post composer end to end against the local replacement server. Each test creates
 * accounts, logs one in by email, opens the feed and pauses it, then opens a composer on a photo
 * under a chosen skin index. The restaurant and dish pickers, the review's @mention drop-down and
 * the rating bar are filled through the support helpers. The tick helper presses the tick, waits
 * for the composer to finish, resumes the feed, and checks the uploaded bytes and the top of
 * Latest. Assertions read both the screens and the server's recorded posts, whose count is the
 * baseline for whether an upload happened.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedPost;
import com.obverio.ActivitySelectLoc;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.CustomCameraActivity;
import com.obverio.PicturePagerActivity;
import com.obverio.R;
import com.obverio.utils.CommentGtrStr;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.backend.Api;

/** J9, second half: the composer (restaurant, dish, place, review with @mentions, rating) and the upload to Latest. */
@RunWith(AppTestRunner.class)
public class ComposePostTest extends AppTestSupport {

    @Test
    public void twoPostsFromTheSkinPagerReachLatestWithTheirImages() throws Exception {
        // The restaurant picker is later expected to list Cafe Madras first as the nearest, and
        // that order rests on this last known fix.
        deviceAt(19.03, 72.85); // Matunga, Mumbai
        // Three accounts: the first logs in and posts, the second is the @mention target, and the
        // third, in another city, reads Latest at the end to see both posts as someone else.
        JSONObject me = otherUser("poster", "Mumbai");
        JSONObject friend = otherUser("meenal", "Mumbai");
        JSONObject reader = otherUser("reader", "Pune");
        // The intent emailLogin returns is what the feed is built from; setup() leaves the feed
        // resumed, which is why it is paused before each composer opens.
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();

        // First post, under skin 3: the nearest restaurant, a new dish, a review that mentions a friend.
        feed.pause();
        // Skin index 2 is the one the section comment calls skin 3, which is why rLayoutSkin3 and
        // txtDishName3 are checked after the upload.
        ActivityController<ActivityFeedPost> composer = composePhoto(feed.get(), 2);
        // pick returns the picker it opened, kept here only to read its list after the choice.
        ActivitySelectLoc restaurants = pick(composer, R.id.etRestName, "Cafe Madras");
        assertEquals(0, rowShowing((ListView) restaurants.findViewById(R.id.listSelect), "Cafe Madras")); // the nearest
        // The dish picker is not driven through pick, because its intent is inspected first: it
        // must carry the chosen restaurant under the extra restName.
        click(composer.get(), R.id.etDishName);
        Intent dishPicker = nextStarted(composer.get());
        assertEquals("Cafe Madras", dishPicker.getStringExtra("restName"));
        // The composer is paused while the picker is in front and resumed once it closes, matching
        // a real return; the dish field is only read after the resume.
        composer.pause();
        ActivitySelectLoc picker = start(dishPicker);
        // A dish missing from the list is entered by tapping the row that echoes the typed text.
        type(picker, R.id.etSelectSearch, "Masala Dosa");
        click(picker, R.id.txtSelectTyped);
        composer.resume();
        assertEquals("Masala Dosa", ((TextView) composer.get().findViewById(R.id.etDishName)).getText().toString());

        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) composer.get().findViewById(R.id.etExp);
        // The @ arrives with setText and the name fragment with a separate append, as two edits;
        // suggestions are then expected for the fragment meen.
        review.setText("Crisp, thanks @");
        review.append("meen");
        String mention = "@" + friend.getString("username");
        // A one-element array lets the lambda record the found position, since a captured local
        // must be effectively final.
        int[] at = {-1};
        // suggestion returns -1 until the drop-down's adapter holds the friend, so the wait ends
        // only once the entry has arrived.
        waitAfterTyping("friends matching meen", () -> (at[0] = suggestion(review, mention)) >= 0);
        assertTrue(review.isPopupShowing());
        // Selecting the row and completing replaces the fragment, so the text ends with the full
        // @username rather than @meen.
        review.setListSelection(at[0]);
        review.performCompletion();
        assertTrue(review.getText().toString(), review.getText().toString().endsWith(mention));
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(4);
        // Fills the photo folder before the tick; the loop after it shows whether saving the new
        // photo touched any of these files.
        File photos = earlierPhotos();
        Api.Post first = tick(feed, composer);
        // Each earlier file still being one byte long shows that the saved photo overwrote none of
        // them.
        for (int i = 0; i < 10000; i++) assertEquals(1, new File(photos, "DishImage-" + i + ".jpg").length());
        assertEquals("Masala Dosa", first.dishName);
        assertEquals("Cafe Madras", first.restaurantName);
        // 19.0271 differs from the device fix of 19.03, so the post carries the picked
        // restaurant's latitude, not the phone's.
        assertEquals("19.0271", first.restaurantLat);
        // The stored review is the typed text with the fragment swapped for the handle and nothing
        // after it.
        assertEquals("Crisp, thanks " + mention, first.review);
        assertEquals(4f, first.rating, 0f);
        // The composer is finishing, yet its views can still be read, so the rendered skin is
        // checked after the upload.
        View skin3 = composer.get().findViewById(R.id.rLayoutSkin3);
        assertEquals(View.VISIBLE, skin3.getVisibility());
        assertEquals("Masala Dosa", ((TextView) composer.get().findViewById(R.id.txtDishName3)).getText().toString());

        // Second post, without a skin: the dish now comes from the list; the first tick forgets the rating.
        feed.pause();
        // Index 5 is past the five skin layouts; each of them is expected gone below.
        composer = composePhoto(feed.get(), 5);
        pick(composer, R.id.etRestName, "Cafe Madras");
        pick(composer, R.id.etDishName, "Masala Dosa");
        // A tick with restaurant and dish but no rating is refused with a toast and leaves the
        // composer open, so the same composer is ticked again once rated.
        click(composer.get(), R.id.btnTick);
        assertEquals("Please give dish rating", lastToast());
        assertFalse(composer.get().isFinishing());
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(5);
        Api.Post second = tick(feed, composer);
        for (int id : new int[] {R.id.rLayoutSkin1, R.id.rLayoutSkin2, R.id.rLayoutSkin3, R.id.rLayoutSkin4, R.id.rLayoutSkin5}) {
            assertEquals(View.GONE, composer.get().findViewById(id).getVisibility());
        }

        // Another user sees both, newest first, with the rendered photos served back.
        JSONArray latest = api("feed", "access_token", reader.getString("access_token"), "feed_type", "1",
                "page", "1", "user_lat", "", "user_long", "").getJSONArray("feed");
        // Feed ids come back as strings, hence String.valueOf on the numeric ids; index 0 holding
        // the second post means newest first.
        assertEquals(String.valueOf(second.id), latest.getJSONObject(0).getString("feed_id"));
        assertEquals(String.valueOf(first.id), latest.getJSONObject(1).getString("feed_id"));
        for (int i = 0; i < 2; i++) {
            JSONObject item = latest.getJSONObject(i);
            // Each photo is fetched back through the URL the feed item gives, with 720 as the size
            // segment; try-with-resources closes the stream even if an assertion fails.
            try (InputStream in = new URL(item.getString("image_url") + "/720/" + item.getString("feed_image")).openStream()) {
                Bitmap image = BitmapFactory.decodeStream(in); // the square photo with the 25 px strip below it
                assertTrue(image.getHeight() > image.getWidth());
            }
        }
    }

    @Test
    public void reviewMentionsAFriendFirstAndAnotherAfterAPauseAtTheAt() throws Exception {
        JSONObject meenal = otherUser("meenal", "Mumbai");
        JSONObject rohan = otherUser("rohan", "Mumbai");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(otherUser("thanker", "Mumbai").getString("email"), "secret")).setup();
        // Only the review field of the new composer is kept; the composer itself is never ticked.
        feed.pause();
        MultiAutoCompleteTextView review = (MultiAutoCompleteTextView) composePhoto(feed.get(), 0).get().findViewById(R.id.etExp);
        // Starting from a bare @ makes the first mention the whole text, which the equality check
        // relies on.
        review.setText("@");
        review.append("meen");
        String first = "@" + meenal.getString("username");
        mention(review, first);
        assertEquals(first, review.getText().toString());
        // The second @ is followed by a wait whose condition is always true, so time passes at the
        // @ before any letters; the name typed afterwards must still bring up its suggestion.
        review.append(" @");
        waitAfterTyping("a pause before the name", () -> true);
        review.append("roh");
        String second = "@" + rohan.getString("username");
        mention(review, second);
        // Both handles remain, joined by the single space typed before the second @, so the second
        // completion left the first intact.
        assertEquals(first + " " + second, review.getText().toString());
    }

    @Test
    public void tickWantsRestaurantAndDishBeforeRating() throws Exception {
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(otherUser("hasty", "Mumbai").getString("email"), "secret")).setup();
        feed.pause();
        ActivityController<ActivityFeedPost> composer = composePhoto(feed.get(), 0);
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(3);
        // The server's post count is taken before any tick; an upload slipping through would show
        // as a larger count at the end.
        int posts = server().posts().size();
        click(composer.get(), R.id.btnTick);
        assertEquals("Restaurant name and dish name can not be empty", lastToast());
        // With only the restaurant chosen the same toast appears, so both names are required.
        pick(composer, R.id.etRestName, "Cafe Madras");
        click(composer.get(), R.id.btnTick);
        assertEquals("Restaurant name and dish name can not be empty", lastToast());
        assertFalse(composer.get().isFinishing());
        assertEquals(posts, server().posts().size());
    }

    @Test
    public void givingUpAfterARefusedTickUploadsNothing() throws Exception {
        // Seeds a post by another account naming this restaurant and dish before the pickers run,
        // so both names exist on the server.
        api("addfeed", "access_token", otherUser("cook", "Mumbai").getString("access_token"), "dish_name", "Masala Dosa",
                "restaurant_name", "Cafe Madras", "feed_rating", "4", "feed_review", "thin");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(otherUser("undecided", "Mumbai").getString("email"), "secret")).setup();
        feed.pause();
        ActivityController<ActivityFeedPost> composer = composePhoto(feed.get(), 0);
        pick(composer, R.id.etRestName, "Cafe Madras");
        pick(composer, R.id.etDishName, "Masala Dosa");
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(3);
        // A first, complete post is uploaded so the count taken after it is the baseline for the
        // second photo.
        tick(feed, composer);
        int posts = server().posts().size();

        // A second photo: the tick is refused, and the person backs out through the composer, the skins and the camera.
        feed.pause();
        // The second composer is ticked while empty and refused; tapping the image, then the back
        // button on the skin pager and on the camera screen, walks the person back to the feed.
        composer = composePhoto(feed.get(), 0);
        click(composer.get(), R.id.btnTick);
        assertEquals("Restaurant name and dish name can not be empty", lastToast());
        click(composer.get(), R.id.layoutImage);
        click(PicturePagerActivity.fa1, R.id.rLayoutBackBtn);
        click(CustomCameraActivity.fa, R.id.rLayoutBackBtn);
        // Resuming the feed is where an upload would begin, as it does in tick.
        feed.resume();
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... none) { return null; }
        }.execute(); // AsyncTasks run one after another: when this one is done, any upload started before it is too
        // Only once the no-op task has finished is the unchanged post count meaningful.
        waitFor("background work started on return", () -> marker.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(posts, server().posts().size());
    }

    @Test
    public void placePickerMovesTheUserToTheChosenCityAndThePostStillUploads() throws Exception {
        api("addfeed", "access_token", otherUser("cook", "Mumbai").getString("access_token"), "dish_name", "Vada Pav",
                "restaurant_name", "Cafe Madras", "feed_rating", "4", "feed_review", "hot");
        JSONObject me = otherUser("mover", "Mumbai");
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(me.getString("email"), "secret")).setup();
        feed.pause();
        // Skin index 1 this time; the place picker is reached from the composer's location icon.
        ActivityController<ActivityFeedPost> composer = composePhoto(feed.get(), 1);
        click(composer.get(), R.id.imgLocation);
        Intent intent = nextStarted(composer.get());
        // The place picker is the same ActivitySelectLoc class as the restaurant and dish pickers,
        // started with the type extra selectLoc.
        assertEquals("selectLoc", intent.getStringExtra("type"));
        ActivitySelectLoc picker = start(intent);
        // Three letters are typed, and the wait covers the delay before the city rows appear.
        type(picker, R.id.etSelectSearch, "Pun");
        ListView list = (ListView) picker.findViewById(R.id.listSelect);
        waitAfterTyping("cities", () -> rowShowing(list, "Pune, Maharashtra, India") >= 0);
        int row = rowShowing(list, "Pune, Maharashtra, India");
        // performItemClick needs a row view, so one is built from the adapter at the found
        // position, which is also passed as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // After the picker closes, both the toast and the server's stored location text show the
        // user was moved to the chosen city.
        waitFor("the picker to close", picker::isFinishing);
        assertEquals("Location updated", lastToast());
        assertEquals("Pune, Maharashtra, India", server().userByEmail(me.getString("email")).locationText);

        // The composer goes on: the feed it returns to rebuilds its pages and tops Latest with the upload.
        pick(composer, R.id.etRestName, "Cafe Madras");
        // The composer, still open beneath the picker, is filled and ticked as usual; tick returns
        // only once the post tops Latest on the feed.
        pick(composer, R.id.etDishName, "Vada Pav");
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(4);
        assertEquals("Vada Pav", tick(feed, composer).dishName);
    }

    /** The composer's tick: the skin is rendered, the composer closes, and the feed uploads on resume. */
    private static Api.Post tick(ActivityController<ActivityFeed> feed, ActivityController<ActivityFeedPost> composer) {
        // The wait below ends on any new post, and the last post the server holds is taken as this
        // tick's upload.
        int before = server().posts().size();
        click(composer.get(), R.id.btnTick);
        // The composer finishing marks that the skin was rendered and saved; realPath is read only
        // after this.
        waitFor("the composer to close", () -> composer.get().isFinishing());
        // realPath is the static path of the saved photo; it must lie in DCIM/Obverio under the
        // DishImage- prefix, the same folder earlierPhotos fills.
        String path = ActivityFeedPost.realPath;
        assertTrue(path, path.contains("/DCIM/Obverio/DishImage-"));
        // Nothing reaches the server until this resume, so the upload wait would time out without
        // it.
        feed.resume();
        waitFor("the upload", () -> server().posts().size() > before);
        Api.Post post = server().posts().get(server().posts().size() - 1);
        try {
            // The server must hold exactly the bytes of the rendered file on disk.
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(path)), server().image(post.imageFile)));
        } catch (java.io.IOException e) {
            // The helper declares no checked exceptions, so a read failure is rethrown unchecked
            // and still fails the test.
            throw new RuntimeException(e);
        }
        // The row text takes the form "<dish> at <restaurant>", for example "Masala Dosa at Cafe
        // Madras".
        String top = post.dishName + " at " + post.restaurantName;
        waitFor("the new post on top of Latest", () -> {
            ListView list = latestList();
            // A position equal to the header count is the first item below the list's headers,
            // that is, the top of Latest.
            return list != null && rowShowing(list, top) == list.getHeaderViewsCount();
        });
        return post;
    }

    /** Waits out the pause after typing and picks the mention from the drop-down. */
    private static void mention(MultiAutoCompleteTextView review, String mention) {
        // The same three steps as the inline mention in the first test: poll for the entry, select
        // it, then complete.
        int[] at = {-1};
        waitAfterTyping("the suggestion " + mention, () -> (at[0] = suggestion(review, mention)) >= 0);
        review.setListSelection(at[0]);
        review.performCompletion();
    }

    /** The phone's photo folder already holds a saved photo under every number a new one's name can draw. */
    static File earlierPhotos() throws java.io.IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Obverio");
        // mkdirs returns false when the folder already exists; that result is ignored.
        dir.mkdirs();
        // Writes DishImage-0.jpg through DishImage-9999.jpg, each holding one byte, so an
        // overwrite would show as a different length.
        for (int i = 0; i < 10000; i++) Files.write(new File(dir, "DishImage-" + i + ".jpg").toPath(), new byte[] {1});
        return dir;
    }

    /** Position of the @ suggestion for the mention, or -1. */
    private static int suggestion(MultiAutoCompleteTextView review, String mention) {
        // The adapter is null-checked on each round because suggestions may not have arrived; each
        // item is a CommentGtrStr whose user name, prefixed with @, is compared with the mention.
        for (int i = 0; review.getAdapter() != null && i < review.getAdapter().getCount(); i++) {
            if (mention.equals("@" + ((CommentGtrStr) review.getAdapter().getItem(i)).getUserName())) return i;
        }
        // No adapter or no matching entry both give -1.
        return -1;
    }

    /** The phone's last location fix. */
    private static void deviceAt(double lat, double lng) {
        // The fix is only set as the last known location, with GPS enabled; gpsAt in FeedTest
        // simulates it instead.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
