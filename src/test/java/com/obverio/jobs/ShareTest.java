/*
 * Robolectric tests for sharing to Facebook and Twitter, from the new-post composer and from the
 * re-share screen, plus the older composer's Instagram sign-in and Twitter failure, which are run
 * directly. Sharing is switched on through the on-screen toggles, and the Twitter and Instagram
 * sign-in pages are approved by approve(). The results are then read from FacebookAccount's posted
 * photos and from the server's Twitter statuses. Captions carry System.nanoTime so that tweets()
 * can pick out this test's status from the shared server.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.facebook.FacebookAccount;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedPost;
import com.obverio.ActivitySelectLoc;
import com.obverio.ActivityShareFeed;
import com.obverio.ActivitySharePost;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.R;
import com.obverio.Twitt;
import com.obverio.adapters.FeedAdapter;
import com.obverio.instagram.InstagramApp;
import com.obverio.twitter.TwitterApp;
import com.obverio.utils.Constants;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.Api;
import stubs.backend.Twitter;

/** J10 and J11: sharing a new post and re-sharing an old one to Facebook and Twitter; the older composer's Instagram sign-in. */
@RunWith(AppTestRunner.class)
public class ShareTest extends AppTestSupport {

    @Before
    public void nothingSharedYet() {
        server(); // the app's settings point at the local server from the start
        // The size() == 1 waits below count only this test's photo because of this reset.
        FacebookAccount.reset();
    }

    @Test
    public void newPostGoesToFacebookAndTwitterOnceUploaded() throws Exception {
        // The feed is kept in a controller and paused while the composer is in front.
        ActivityController<ActivityFeed> feed = Robolectric.buildActivity(ActivityFeed.class,
                emailLogin(otherUser("sharer", "Mumbai").getString("email"), "secret")).setup();
        feed.pause();
        // The composer is built from the paused feed as a controller, so it can pause while the
        // dish picker is open.
        ActivityController<ActivityFeedPost> composer = composePhoto(feed.get(), 4);
        pick(composer, R.id.etRestName, "Bademiya");
        click(composer.get(), R.id.etDishName);
        Intent dish = nextStarted(composer.get());
        composer.pause();
        ActivitySelectLoc picker = start(dish);
        type(picker, R.id.etSelectSearch, "Seekh Kebab");
        // Typing a dish and tapping the typed-text entry picks a new dish name, which the saved
        // post must carry.
        click(picker, R.id.txtSelectTyped);
        composer.resume();
        // The nanoTime makes the caption unique on the shared server.
        String review = "Smoky seekh kebabs " + System.nanoTime();
        type(composer.get(), R.id.etExp, review);
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(5);

        switchOnFacebook(composer.get());
        switchOnTwitter(composer.get());
        click(composer.get(), R.id.btnTick);
        // Sharing follows the upload, so both waits start only after the composer has closed and
        // the feed is back in front.
        waitFor("the composer to close", () -> composer.get().isFinishing());
        feed.resume();
        waitFor("the photo on Facebook", () -> FacebookAccount.POSTED_PHOTOS.size() == 1);
        waitFor("the tweet", () -> tweets(review).size() == 1);

        // The last post in the server's list is taken as this upload.
        Api.Post post = server().posts().get(server().posts().size() - 1);
        assertEquals("Seekh Kebab", post.dishName);
        byte[] uploaded = server().image(post.imageFile);
        FacebookAccount.Photo photo = FacebookAccount.POSTED_PHOTOS.get(0);
        assertEquals(review, photo.message);
        // Facebook receives a Bitmap, so only the decoded size can be compared; the tweet's media
        // must equal the uploaded bytes exactly.
        Bitmap posted = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(posted.getWidth(), photo.bitmap.getWidth());
        assertEquals(posted.getHeight(), photo.bitmap.getHeight());
        assertArrayEquals(uploaded, tweets(review).get(0).media);
    }

    @Test
    public void ownOldPostIsReSharedWithAnEditedCaption() throws Exception {
        JSONObject me = otherUser("resharer", "Mumbai");
        addFeed(me, "Filter Coffee", "Cafe Madras");
        ActivityFeed feed = start(emailLogin(me.getString("email"), "secret"));
        View[] row = {null};
        // Waiting for a laid-out row whose photo has become a BitmapDrawable makes sure the image
        // has loaded before sharing starts.
        waitFor("my post in Latest with its photo", () -> (row[0] = rowOnScreen("Filter Coffee at Cafe Madras")) != null
                && ((ImageView) row[0].findViewById(R.id.imgPizza)).getDrawable() instanceof BitmapDrawable);
        // layoutAbuse opens the row's menu dialog, whose share entry starts ActivityShareFeed.
        row[0].findViewById(R.id.layoutAbuse).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.txtShareFeed).performClick();
        Intent next = nextStarted(feed);
        assertEquals(ActivityShareFeed.class.getName(), next.getComponent().getClassName());

        ActivityShareFeed share = start(next);
        EditText caption = (EditText) share.findViewById(R.id.etExp);
        // The caption is prefilled as dish at restaurant.
        assertEquals("Filter Coffee at Cafe Madras", caption.getText().toString());
        String edited = "Still the best filter coffee " + System.nanoTime();
        caption.setText(edited);
        switchOnFacebook(share);
        switchOnTwitter(share);
        click(share, R.id.btnTick);
        // The tick returns to the feed at once; both shares are awaited afterwards.
        assertEquals(ActivityFeed.class.getName(), nextStarted(share).getComponent().getClassName());
        waitFor("the photo on Facebook", () -> FacebookAccount.POSTED_PHOTOS.size() == 1);
        waitFor("the tweet", () -> tweets(edited).size() == 1);

        assertEquals(edited, FacebookAccount.POSTED_PHOTOS.get(0).message);
        // The shared image is FeedAdapter.bitmapFeed, so Facebook's bitmap and the tweet's decoded
        // media must both match its width.
        assertEquals(FeedAdapter.bitmapFeed.getWidth(), FacebookAccount.POSTED_PHOTOS.get(0).bitmap.getWidth());
        byte[] media = tweets(edited).get(0).media;
        assertNotNull(media);
        assertEquals(FeedAdapter.bitmapFeed.getWidth(),
                BitmapFactory.decodeByteArray(media, 0, media.length).getWidth());
    }

    @Test
    public void olderComposerSignsInToInstagram() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpg");
        // A 320 by 320 JPEG in the cache directory serves as the composer's photo.
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(jpeg(320, 320)); }
        // The extras are what the composer reads: dish, photo path, restaurant and its
        // coordinates.
        ActivitySharePost composer = start(ActivitySharePost.class, new Intent()
                .putExtra("dishName", "Pav Bhaji").putExtra("imagePath", photo.getPath())
                .putExtra("restName", "Cafe Madras").putExtra("restLat", "19.0271").putExtra("restLong", "72.8557"));
        // Nothing in the app calls ShareInstagram(): it is run directly.
        java.lang.reflect.Method share = ActivitySharePost.class.getDeclaredMethod("ShareInstagram");
        // setAccessible lets invoke reach the method whatever its access.
        share.setAccessible(true);
        share.invoke(composer);

        // The sign-in dialog holds a WebView; approving it hands the callback to the app.
        Dialog signIn = ShadowDialog.getLatestDialog();
        WebView page = (WebView) signIn.findViewById(R.id.instagramWebView);
        approve(page);
        // A new InstagramApp on the same context reads the account back, so a user name appearing
        // shows that the sign-in was kept.
        InstagramApp session = new InstagramApp(composer, "", "", "", "");
        waitFor("the Instagram account", () -> session.getUserName() != null);
        // On success the dialog closes and no toast is shown.
        assertFalse(signIn.isShowing());
        assertNull(lastToast());
        assertNotNull(session.getId());
    }

    @Test
    public void tweetThatCannotBePostedSaysSo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(jpeg(320, 320)); }
        ActivitySharePost composer = start(ActivitySharePost.class, new Intent()
                .putExtra("dishName", "Pav Bhaji").putExtra("imagePath", photo.getPath())
                .putExtra("restName", "Cafe Madras").putExtra("restLat", "19.0271").putExtra("restLong", "72.8557"));
        switchOnTwitter(composer);
        // Nothing in the app constructs Twitt: it is run directly, here without a photo path.
        new Twitt(composer, Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET, null, "Pav Bhaji");
        // Without a photo path the tweet fails. The toast and the closed dialog are the results
        // the user sees.
        waitFor("the failure shown", () -> "Posting Failed!!!".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Facebook's toggle: the stand-in signs in the device's account; the icon turns on when the profile arrives. */
    private static void switchOnFacebook(Activity screen) {
        click(screen, R.id.imgFbShare);
        // The toggle counts as on when the button's background was created from fbclicked1.
        waitFor("Facebook sharing on", () -> shownDrawable(screen, R.id.imgFbShare) == R.drawable.fbclicked1);
    }

    /** Twitter's toggle: signing in first (the sign-in page is approved), then a second tap switches sharing on. */
    private static void switchOnTwitter(Activity screen) throws Exception {
        // The first tap opens the sign-in page in a dialog rather than switching sharing on.
        click(screen, R.id.imgTwitterShare);
        waitFor("Twitter's sign-in page", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.twitterWebView) != null);
        Dialog signIn = ShadowDialog.getLatestDialog();
        approve((WebView) signIn.findViewById(R.id.twitterWebView));
        // A separate TwitterApp on the same screen is used to poll until the access token has been
        // saved.
        TwitterApp twitter = new TwitterApp(screen, Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET, "test");
        waitFor("the Twitter sign-in", twitter::hasAccessToken);
        assertFalse(signIn.isShowing());
        // The second tap is handled at once, so the icon is checked without waiting.
        click(screen, R.id.imgTwitterShare);
        assertEquals(R.drawable.twtrclicked1, shownDrawable(screen, R.id.imgTwitterShare));
    }

    /** The person approves on the sign-in page: it redirects to the app's callback, which the WebView hands to its client. */
    private static void approve(WebView page) throws Exception {
        // The test requests the page itself and stops at the redirect, because the WebView does
        // not load it here.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        // Approval answers with 302, and its Location header is the callback URL.
        assertEquals(302, c.getResponseCode());
        String callback = c.getHeaderField("Location");
        // Handing the callback to the client's shouldOverrideUrlLoading lets the app's own client
        // finish the sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
    }

    private static int shownDrawable(Activity screen, int id) {
        // Returns the id of the drawable resource the background was created from.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static List<Twitter.Status> tweets(String text) {
        // Text must match exactly, so the unique captions select only this test's statuses.
        return server().twitterStatuses().stream().filter(s -> s.text.equals(text)).collect(Collectors.toList());
    }

    /** The laid-out Latest row showing the text, or null. */
    private static View rowOnScreen(String text) {
        // Only laid-out children are searched, not the adapter, so a match is a row actually on
        // screen. The header child has no txtLocations and is skipped.
        ListView list = latestList();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View label = child.findViewById(R.id.txtLocations);
            // contentEquals compares against the CharSequence, which may be spanned, without first
            // converting it.
            if (label instanceof TextView && text.contentEquals(((TextView) label).getText())) {
                return child;
            }
        }
        return null;
    }
}
