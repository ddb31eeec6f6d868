/*
 * Drives single screens under Robolectric and checks what each shows from its intent extras,
 * statics or server state: the terms and about pages, the camera and feed skin pagers, the
 * restaurant map, location select, and pages that only display a bitmap. Several of these screens
 * read process-wide statics on other activities, so each test sets the statics it needs before
 * building the activity and the @After method resets them. Signed-in screens are reached through
 * emailLogin against the local server, and a follow-on screen is opened by starting the next
 * intent the previous one recorded. View pager pages are looked up by the fragment tag the support
 * pager adapter gives them.
 */
package com.obverio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obverio.ActivityAboutUs;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedPost;
import com.obverio.ActivityFeedSkinPager;
import com.obverio.ActivityLocationSelect;
import com.obverio.ActivityRestLocationMap;
import com.obverio.ActivitySetFields;
import com.obverio.ActivityTermsConditions;
import com.obverio.ActiviyCredits;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.CameraActivity;
import com.obverio.CustomCameraActivity;
import com.obverio.PicturePagerActivity;
import com.obverio.Preview;
import com.obverio.R;
import com.obverio.feedSkins.DummySkin;
import com.obverio.feedSkins.FeedSkin1;
import com.obverio.feedSkins.FeedSkin2;
import com.obverio.feedSkins.FeedSkin3;
import com.obverio.feedSkins.FeedSkin4;
import com.obverio.feedSkins.FeedSkin5;
import com.obverio.feedSkins.FeedSkin6;
import com.obverio.showimage;
import com.obverio.utils.DBHelper;
import com.obverio.utils.SessionManager;
import com.zalnevan.CameraFragSkin1;
import com.zalnevan.CameraFragSkin2;
import com.zalnevan.CameraFragSkin3;
import com.zalnevan.CameraFragSkin4;
import com.zalnevan.CameraFragSkin5;
import com.zalnevan.PagerFragSkin4;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** About and Terms, and the screens that nothing in the app starts, opened with what they read. */
@RunWith(AppTestRunner.class)
public class OtherScreensTest extends AppTestSupport {

    /**
     * Runs after every test, passing or failing, so no bitmap, name or registered camera left by
     * one test can reach the next.
     */
    @After
    public void forgetStatics() {
        // these screens read pictures and names that other screens leave in statics; the next test is a fresh start
        CustomCameraActivity.bmpCapture = null;
        ActivityFeedPost.previewBitmap = null;
        ActivityFeedPost.screenShotBitmap = null;
        ActivityFeedPost.getDishName = "";
        ActivityFeedPost.getRestName = "";
        // Drops the back camera that the camera test registers with the shadow.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void termsFromTheSignUpFormAndAboutFromTheDrawer() throws Exception {
        // A fresh address means the server has no profile for this account yet.
        String email = newEmail("joiner");
        api("login", "email", email, "password", "pw"); // signed up, profile not completed yet
        // With the profile unfinished, login lands on ActivitySetFields, which is the type start
        // is expected to return here.
        ActivitySetFields form = start(emailLogin(email, "pw"));
        click(form, R.id.txtTermsConditions);
        // The tap only records an intent; start builds the terms activity from it.
        ActivityTermsConditions terms = start(nextStarted(form));
        assertEquals("Terms and conditions", header(terms));
        // The body text is compared with the string resource itself, so changes to the wording do
        // not break the test.
        assertEquals(terms.getString(R.string.terms_2), text(terms, R.id.txtTerms2));
        // The back control is the layoutImage view inside the action bar's custom view, and
        // clicking it must finish the screen.
        terms.getActionBar().getCustomView().findViewById(R.id.layoutImage).performClick();
        assertTrue(terms.isFinishing());

        // An account from otherUser signs in with the password secret and has a finished profile,
        // so login opens the feed directly.
        ActivityFeed feed = start(emailLogin(otherUser("reader", "Pune").getString("email"), "secret"));
        click(feed, R.id.layoutAbout);
        ActivityAboutUs about = start(nextStarted(feed));
        assertEquals("About Us", header(about));
        assertEquals(about.getString(R.string.about_2), text(about, R.id.txtAbout2));
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void cameraActivityPreviewsTheBackCameraPagesItsSkinsAndTakesThePhoto() throws Exception {
        // One back-facing camera mounted at 90 degrees is registered at index 0 before the
        // activity is built, so the preview has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();

        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager2_aboutUS);
        // The camera pager has five skin pages, matched by index to the classes below.
        assertEquals(5, pager.getAdapter().getCount());
        Class<?>[] skins = {CameraFragSkin1.class, CameraFragSkin2.class, CameraFragSkin3.class, CameraFragSkin4.class,
                CameraFragSkin5.class};
        // Starting at page 4 and counting down means every call moves the pager off its current
        // page, because it opens on page 0 and setting the same page again fires no page change;
        // pageValue must follow each move.
        for (int i = 4; i >= 0; i--) {
            pager.setCurrentItem(i);
            assertEquals(i, CameraActivity.pageValue);
            assertEquals(skins[i], page(screen, i).getClass());
        }

        // the system creates the preview's surface and gives it its size
        Preview preview = (Preview) ((FrameLayout) screen.findViewById(R.id.cameraPreview)).getChildAt(0);
        // The shadow gives the SurfaceView a fake holder; the callback list is copied first so a
        // callback that adds or removes callbacks cannot disturb the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        // Reporting a 480 by 640 surface lets the preview open and start the camera; inCatch is
        // expected to stay 0 after this setup.
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 640);
        Camera camera = preview.camera;
        assertNotNull(camera);
        assertEquals(0, Preview.inCatch);

        // The shutter's picture callback receives these JPEG bytes, so mainBitmap must come out
        // 480 wide and 640 high.
        CameraWithPicture.picture = jpeg(480, 640);
        click(screen, R.id.camera);
        ShadowCamera shadowCamera = Shadow.extract(camera);
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        // The click only asks for autofocus; the next screen is started only after the focus
        // callback reports success here.
        shadowCamera.invokeAutoFocusCallback(true, camera);
        Intent next = nextStarted(screen);
        assertEquals(PicturePagerActivity.class.getName(), next.getComponent().getClassName());
        // With the camera mounted at 90 degrees, the angle extra is still expected to be 0 here.
        assertEquals(0, next.getIntExtra("angle", -1));
        assertEquals(480, CameraActivity.mainBitmap.getWidth());
        assertEquals(640, CameraActivity.mainBitmap.getHeight());
        // The photo is also written to a fixed path under external storage; decoding it back at
        // width 480 shows the full picture landed on disk.
        File stored = new File(Environment.getExternalStorageDirectory(), "Android/data/Tapabl/Images/camera");
        assertEquals(480, BitmapFactory.decodeFile(stored.getPath()).getWidth());

        click(screen, R.id.rLayoutBackBtn);
        // Leaving through the back button releases the camera and clears the preview's reference
        // to it.
        assertNull(preview.camera);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void skinPagerOpensOnTheSkinChosenBeforeAndSavesThePhotoInIt() throws Exception {
        ActivityFeed feed = start(emailLogin(otherUser("framer", "Pune").getString("email"), "secret"));
        // composePhoto with skin 3 leaves that index in the PicturePagerActivity static, which the
        // skin pager reads when it opens.
        ActivityFeedPost composer = composePhoto(feed, 3).get();
        assertEquals(3, PicturePagerActivity.viewPagerValue);

        // The skin pager is built with no intent at all, so its starting page can only come from
        // the static.
        ActivityFeedSkinPager skins = Robolectric.buildActivity(ActivityFeedSkinPager.class).setup().get();
        ViewPager pager = (ViewPager) skins.findViewById(R.id.pager2_aboutUS);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(PagerFragSkin4.class, page(skins, 3).getClass());
        // The dot row marks the current skin: the fourth dot, index 3, uses colordot while the
        // first keeps crclwhite.
        assertEquals(R.drawable.colordot, shadowOf(skins.findViewById(R.id.img4).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.crclwhite, shadowOf(skins.findViewById(R.id.img1).getBackground()).getCreatedFromResId());

        View shown = skins.findViewById(R.id.pager2_aboutUS);
        assertEquals(shown.getWidth() + 25, shown.getHeight()); // the square photo and the strip below it
        File photos = ComposePostTest.earlierPhotos();
        // After Done, each of DishImage-0 to DishImage-9999 in that folder must still be one byte
        // long, so the saved photo cannot have taken any of those names.
        click(skins, R.id.btnDone);
        for (int i = 0; i < 10000; i++) assertEquals(1, new File(photos, "DishImage-" + i + ".jpg").length());
        // realPath names the file just saved; its pixel size equals layoutImg's, so the saved
        // picture is the skin's layout with the photo in it.
        Bitmap saved = BitmapFactory.decodeFile(ActivityFeedSkinPager.realPath);
        assertEquals(PagerFragSkin4.layoutImg.getWidth(), saved.getWidth());
        assertEquals(PagerFragSkin4.layoutImg.getHeight(), saved.getHeight());
        // Done finishes the skin pager, the composer and the camera screen held in the fa static
        // together.
        assertTrue(skins.isFinishing());
        assertTrue(composer.isFinishing());
        assertTrue(CustomCameraActivity.fa.isFinishing());
    }

    @Test
    public void restaurantMapMarksThePlace() {
        // The coordinates arrive as string extras, not doubles.
        ActivityRestLocationMap screen = start(ActivityRestLocationMap.class, new Intent()
                .putExtra("restName", "Cafe Madras").putExtra("restLat", "19.0270").putExtra("restLong", "72.8557"));
        assertEquals("Restaurant Location", header(screen));
        assertEquals("Cafe Madras", text(screen, R.id.txtRestName));
        GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // The camera reaches zoom 15 only after the map sets itself up, so the test polls for it
        // instead of checking at once.
        waitFor("the zoom out", () -> map.getCameraZoom() == 15f);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Cafe Madras", markers.get(0).getTitle());
        // The one marker carries the restaurant's name as its title and sits at the latitude
        // given, within 1e-9.
        assertEquals(19.0270, markers.get(0).getPosition().latitude, 1e-9);
        // The camera is centred on the same place, checked here by its longitude.
        assertEquals(72.8557, map.getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void locationSelectSavesTheUserNameAndHomePlace() throws Exception {
        // TestGeocoder resolves Pune to these coordinates, which later come back as the strings
        // 18.52 and 73.86.
        TestGeocoder.KNOWN.put("Pune", new double[] {18.52, 73.86});
        String email = newEmail("settler");
        api("login", "email", email, "password", "pw"); // signed up, profile not completed yet
        emailLogin(email, "pw");
        // The loginType extra set to emailLogin is what this screen is opened with here.
        ActivityLocationSelect screen = start(ActivityLocationSelect.class, new Intent().putExtra("loginType", "emailLogin"));
        assertEquals("Select Location", header(screen));
        // Submitting with both fields empty stays on the screen and shows only a toast.
        click(screen, R.id.btnSubmit);
        assertEquals("user name or location can not be empty", lastToast());

        // A suffix from nanoTime mod 100000, a number from 0 to 99999, makes the name unlikely to
        // clash with names already on the same server.
        String username = "settler" + System.nanoTime() % 100000;
        type(screen, R.id.etUserName, username);
        // pickSuggestion types Pun into the field and picks Pune from the suggestions it offers.
        pickSuggestion(screen.findViewById(R.id.edUserLocation), "Pun", "Pune");
        click(screen, R.id.btnSubmit);
        // The save goes to the server off the main thread, so the test waits for the toast that
        // reports it.
        waitFor("the server's answer", () -> "Location updated".equals(lastToast()));
        assertEquals(ActivityFeed.class.getName(), nextStarted(screen).getComponent().getClassName());

        // The name and place reach the server record, with the latitude stored as text.
        assertEquals(username, server().userByEmail(email).username);
        assertEquals("Pune", server().userByEmail(email).locationText);
        assertEquals("18.52", server().userByEmail(email).latitude);
        // The longitude is kept in the session and the place text in the local database, both read
        // through fresh helper objects.
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("73.86", new SessionManager(app).getLocUserLong());
        assertEquals("Pune", new DBHelper(app).retreiveData().getLocationText());
    }

    @Test
    public void locationSelectStaysForATakenNameAndSavesAPlaceTheGeocoderCannotFind() throws Exception {
        // Another account already owns this username.
        String taken = otherUser("holder", "Goa").getString("username");
        String email = newEmail("mover");
        api("login", "email", email, "password", "pw");
        emailLogin(email, "pw");
        ActivityLocationSelect screen = start(ActivityLocationSelect.class, new Intent().putExtra("loginType", "emailLogin"));
        type(screen, R.id.etUserName, taken);
        pickSuggestion(screen.findViewById(R.id.edUserLocation), "Mum", "Mumbai"); // not known to the geocoder
        click(screen, R.id.btnSubmit);
        // A taken username gets the server's refusal as a toast.
        waitFor("the server's refusal", () -> "Username already taken".equals(lastToast()));
        // The refused name is cleared from the field while the chosen place stays, and the screen
        // neither moves on nor closes.
        assertEquals("", text(screen, R.id.etUserName));
        assertNull(nextStarted(screen));
        assertFalse(screen.isFinishing());

        String username = "mover" + System.nanoTime() % 100000;
        type(screen, R.id.etUserName, username);
        // Only the name is retyped; the place picked before the refusal is still used.
        click(screen, R.id.btnSubmit);
        waitFor("the server's answer", () -> "Location updated".equals(lastToast()));
        assertEquals(ActivityFeed.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(username, server().userByEmail(email).username);
        // Mumbai is stored as its text even though the geocoder could not turn it into
        // coordinates.
        assertEquals("Mumbai", server().userByEmail(email).locationText);
    }

    @Test
    public void pageScreensShowWhatTheyAreGiven() {
        ActiviyCredits credits = Robolectric.buildActivity(ActiviyCredits.class).setup().get();
        assertEquals("CREDITS", header(credits));
        // Like the terms page, the credits page closes from the layoutImage view in its action
        // bar.
        credits.getActionBar().getCustomView().findViewById(R.id.layoutImage).performClick();
        assertTrue(credits.isFinishing());

        Bitmap capture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // showimage displays whatever bitmap bmpCapture holds, and the same object must appear on
        // screen.
        CustomCameraActivity.bmpCapture = capture;
        showimage shown = Robolectric.buildActivity(showimage.class).setup().get();
        assertSame(capture, shownBitmap(shown));
        // The linear view is sized to a third of the screen height with integer division; an
        // 800-pixel-high screen would give 266.
        int third = shown.getResources().getDisplayMetrics().heightPixels / 3;
        assertEquals(third, shown.findViewById(R.id.linear).getLayoutParams().height);
        shown.onBackPressed();
        // Back from showimage opens CustomCameraActivity instead of just closing.
        assertEquals(CustomCameraActivity.class.getName(), nextStarted(shown).getComponent().getClassName());

        Bitmap preview = Bitmap.createBitmap(60, 85, Bitmap.Config.ARGB_8888);
        // The feed skins read the photo and both names from ActivityFeedPost's statics, so they
        // are set before any skin is built.
        ActivityFeedPost.previewBitmap = preview;
        ActivityFeedPost.getDishName = "Dosa";
        ActivityFeedPost.getRestName = "Cafe Madras";
        // Each of these five skins shows the same bitmap object and both names; the simple class
        // name in each assertion tells which skin failed.
        for (Class<? extends Activity> k : List.of(FeedSkin1.class, FeedSkin2.class, FeedSkin3.class, FeedSkin4.class,
                FeedSkin5.class)) {
            Activity skin = Robolectric.buildActivity(k).setup().get();
            assertSame(k.getSimpleName(), preview, shownBitmap(skin));
            assertEquals(k.getSimpleName(), "Dosa", text(skin, R.id.txtDishName));
            assertEquals(k.getSimpleName(), "Cafe Madras", text(skin, R.id.txtLocationName));
        }
        FeedSkin6 plain = Robolectric.buildActivity(FeedSkin6.class).setup().get();
        assertSame(preview, shownBitmap(plain));
        // FeedSkin6's layout is made square: its height is set to the screen's width in pixels.
        assertEquals(plain.getResources().getDisplayMetrics().widthPixels, plain.findViewById(R.id.rLayoutFeedSkin).getLayoutParams().height);

        Bitmap framed = Bitmap.createBitmap(60, 85, Bitmap.Config.ARGB_8888);
        ActivityFeedPost.screenShotBitmap = framed;
        // DummySkin reads screenShotBitmap, not previewBitmap, which is why a second bitmap is set
        // for it.
        assertSame(framed, shownBitmap(Robolectric.buildActivity(DummySkin.class).setup().get()));
    }

    private static String header(Activity a) {
        // The header title sits in the action bar's custom view, not in the activity's own layout.
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.txtHeaderText)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap shownBitmap(Activity a) {
        // showimage keeps its picture in ivCapture and every other screen in previewImg; either
        // way the drawable must be a BitmapDrawable or the cast fails.
        ImageView img = a.findViewById(a instanceof showimage ? R.id.ivCapture : R.id.previewImg);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    private static Fragment page(FragmentActivity a, int i) {
        // The tag follows the support pager adapter's form, android:switcher: then the pager's id,
        // a colon and the position; a page exists only once the adapter has built it, so the
        // assertion reports the missing index.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2_aboutUS + ":" + i);
        assertNotNull("no page " + i, f);
        return f;
    }
}
