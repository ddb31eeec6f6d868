/*
 * Follows a photo from the camera screen that the feed's logo opens, through the skin pager, to
 * the composer, for three sources: the shutter, a gallery pick and an image shared in with
 * ACTION_SEND. Pages are checked by fragment class, by preview size and by the fonts of their dish
 * and place labels, and the labels' entry dialog is driven by hand. A crop requested for result is
 * run in the same process: the CropImage activity is started, its Save button pressed and its
 * result handed back to the caller. Two small content providers serve shared images, one with a
 * file path column and one without. Statics on the activities carry the photo and page index
 * between screens, so tests clear those they rely on.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import com.obverio.ActivityCropShareImage;
import com.obverio.ActivityFeed;
import com.obverio.ActivityFeedPost;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.CustomCameraActivity;
import com.obverio.LoginActivity;
import com.obverio.PicturePagerActivity;
import com.obverio.R;
import com.obverio.utils.FeedLocationGetSet;
import com.obverio.utils.ListDishNames;
import com.obverio.utils.RestLocations;
import com.zalnevan.CameraFragSkin1;
import com.zalnevan.CameraFragSkin2;
import com.zalnevan.CameraFragSkin3;
import com.zalnevan.CameraFragSkin4;
import com.zalnevan.CameraFragSkin5;
import com.zalnevan.CameraFragWithoutSkin;
import com.zalnevan.PagerFragSkin1;
import com.zalnevan.PagerFragSkin2;
import com.zalnevan.PagerFragSkin3;
import com.zalnevan.PagerFragSkin4;
import com.zalnevan.PagerFragSkin5;
import com.zalnevan.PagerFragWithoutSkin;
import eu.janmuller.android.simplecropimage.CropImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.obverio.ActivitySelectLoc;
import android.widget.RatingBar;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J9, first half: from the feed's logo to a photo under a chosen skin (camera, gallery, or shared in). */
@RunWith(AppTestRunner.class)
public class PhotoTest extends AppTestSupport {

    /**
     * Camera pages in pager order, index 0 to 5, with the page without a skin last.
     */
    private static final Class<?>[] CAMERA_SKINS = {CameraFragSkin1.class, CameraFragSkin2.class,
            CameraFragSkin3.class, CameraFragSkin4.class, CameraFragSkin5.class, CameraFragWithoutSkin.class};
    /**
     * Photo pages in the same order, so index i of one array matches index i of the other.
     */
    private static final Class<?>[] PHOTO_SKINS = {PagerFragSkin1.class, PagerFragSkin2.class,
            PagerFragSkin3.class, PagerFragSkin4.class, PagerFragSkin5.class, PagerFragWithoutSkin.class};

    @Before
    public void localServer() {
        server(); // the app's settings point at the local server from the start
    }

    @After
    public void forgetSharedImage() {
        // The shared-in picture lives in a static for the rest of the process; the next test is a fresh start.
        ActivityCropShareImage.mainBitmap = null;
    }

    /**
     * Takes a photo on page 2 and checks the pager screen opens on that page with the photo made
     * square.
     */
    @Test
    public void shutterHandsThePhotoToTheSkinPager() throws Exception {
        CustomCameraActivity camera = openCamera("snapper");
        ViewPager pager = (ViewPager) camera.findViewById(R.id.pager2_aboutUS);
        assertEquals(pager.getWidth() + 25, pager.getHeight()); // the square photo and the strip below it
        // Every page, including the one without a skin, must update pageValue when shown; only the
        // five skinned pages have fonts to check.
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            assertEquals(i, CustomCameraActivity.pageValue);
            assertEquals(CAMERA_SKINS[i], page(camera, i).getClass());
            if (i < 5) assertFonts(page(camera, i), i);
        }
        // Page 2 is left current so the next screen must open on the same index.
        pager.setCurrentItem(2);
        CameraWithPicture.picture = jpeg(480, 640);
        click(camera, R.id.camera);

        Intent next = nextStarted(camera);
        assertEquals(PicturePagerActivity.class.getName(), next.getComponent().getClassName());
        // The capture keeps the camera's 480-pixel width.
        assertEquals(480, CustomCameraActivity.bmpCapture.getWidth());
        PicturePagerActivity skins = start(next);
        ViewPager shownPager = (ViewPager) skins.findViewById(R.id.pager2_aboutUS);
        assertEquals(2, shownPager.getCurrentItem());
        assertEquals(shownPager.getWidth() + 25, shownPager.getHeight());
        // The 480 by 640 capture is shown as a 480 by 480 square under the skin.
        Bitmap shown = preview(page(skins, 2));
        assertEquals(480, shown.getWidth());
        assertEquals(480, shown.getHeight());
    }

    @Test
    public void galleryPickIsCroppedSquareForTheSkinPager() throws Exception {
        CustomCameraActivity camera = openCamera("picker");
        ((ViewPager) camera.findViewById(R.id.pager2_aboutUS)).setCurrentItem(5);
        click(camera, R.id.gallery);
        // The gallery button starts an ACTION_PICK request for a result instead of opening a
        // screen directly.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/41");
        // The content resolver will serve these 640 by 480 JPEG bytes for the picked uri.
        shadowOf(camera.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(640, 480)));
        // Hands back the pick as the gallery would, with the image's uri as the result data.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Intent next = crop(camera);
        assertEquals(PicturePagerActivity.class.getName(), next.getComponent().getClassName());
        // After the crop the capture is square, width equal to height.
        assertEquals(CustomCameraActivity.bmpCapture.getWidth(), CustomCameraActivity.bmpCapture.getHeight());
        PicturePagerActivity skins = start(next);
        assertEquals(5, ((ViewPager) skins.findViewById(R.id.pager2_aboutUS)).getCurrentItem());
        assertEquals(PagerFragWithoutSkin.class, page(skins, 5).getClass());
    }

    @Test
    public void imageSharedFromAnotherAppIsCroppedOnlyWhenLoggedIn() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        // A 300 by 500 JPEG written to the cache folder is the file the Gallery provider points
        // at.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(jpeg(300, 500)); }
        // path must be set before the provider is queried, since query returns whatever it holds
        // at that moment.
        Gallery.path = file.getPath();
        // Registers the Gallery provider under the authority used in the shared uri below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery.test/images/7"));

        // Without a signed-in user, the share screen sends the person to login and closes itself.
        ActivityCropShareImage share = start(ActivityCropShareImage.class, new Intent(send));
        assertEquals(LoginActivity.class.getName(), nextStarted(share).getComponent().getClassName());
        assertTrue(share.isFinishing());

        emailLogin(otherUser("sharer", "Pune").getString("email"), "secret");
        // A copy of the send intent is used, so each start gets its own intent.
        share = start(ActivityCropShareImage.class, new Intent(send));
        Intent next = crop(share);
        assertEquals(PicturePagerActivity.class.getName(), next.getComponent().getClassName());
        Bitmap cropped = ActivityCropShareImage.mainBitmap;
        assertEquals(cropped.getWidth(), cropped.getHeight());
        PicturePagerActivity skins = start(next);
        int shown = ((ViewPager) skins.findViewById(R.id.pager2_aboutUS)).getCurrentItem();
        // sameAs compares pixels, so the skin shows exactly the cropped bitmap.
        assertTrue(preview(page(skins, shown)).sameAs(cropped));

        // On to the composer and the post, with no camera screen opened in this process.
        CustomCameraActivity.fa = null;
        click(skins, R.id.btnDone);
        // The composer is built through a controller so it can be paused and resumed around the
        // dish picker below.
        ActivityController<ActivityFeedPost> composer = Robolectric.buildActivity(ActivityFeedPost.class, nextStarted(skins)).setup();
        assertSame(cropped, ((BitmapDrawable) ((ImageView) composer.get().findViewById(R.id.imgFeed)).getDrawable()).getBitmap());
        // pick enters the restaurant name through the field's suggestions.
        pick(composer, R.id.etRestName, "Cafe Madras");
        click(composer.get(), R.id.etDishName);
        Intent dishPicker = nextStarted(composer.get());
        // Pausing the composer while the picker runs, then resuming it after, gives it the
        // lifecycle it would see when a picked dish comes back.
        composer.pause();
        ActivitySelectLoc dishes = start(dishPicker);
        type(dishes, R.id.etSelectSearch, "Filter coffee");
        // Tapping the typed-text row takes the searched name as the dish.
        click(dishes, R.id.txtSelectTyped);
        composer.resume();
        ((RatingBar) composer.get().findViewById(R.id.feedRatingBar)).setRating(4);
        // With restaurant, dish and a four-star rating set, the tick posts the feed item.
        click(composer.get(), R.id.btnTick);
        // The post finishes the composer only after the server answers, so the test polls.
        waitFor("the composer to close", () -> composer.get().isFinishing());
        // Posting also finishes the skin pager behind the composer.
        assertTrue(skins.isFinishing());
    }

    @Test
    public void imageSharedWithoutAFilePathIsCroppedFromItsContent() throws Exception {
        Robolectric.setupContentProvider(Attachments.class, "attachments.test");
        Uri shared = Uri.parse("content://attachments.test/images/8");
        byte[] image = jpeg(300, 500);
        // The image bytes are served only as a stream for this uri, since the Attachments rows
        // carry no path.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(image));
        emailLogin(otherUser("forwarder", "Pune").getString("email"), "secret");
        ActivityCropShareImage share = start(ActivityCropShareImage.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        // peek leaves the request in place so crop can still take it below.
        String path = shadowOf(share).peekNextStartedActivityForResult().intent.getStringExtra(CropImage.IMAGE_PATH);
        // The crop is given a file whose length equals the shared image's byte count, so the
        // stream was copied in full.
        assertEquals(image.length, new File(path).length()); // the crop reads the shared image from a file
        assertEquals(PicturePagerActivity.class.getName(), crop(share).getComponent().getClassName());
        Bitmap cropped = ActivityCropShareImage.mainBitmap;
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    @Test
    public void skinPagerShowsThePhotoUnderEachSkinAndDoneOpensTheComposer() throws Exception {
        ListDishNames.predictionsArr.clear(); // a fresh process has fetched no dish names yet
        JSONObject cook = otherUser("cook", "Mumbai");
        // Posting a feed as another user puts Vada Pav on the server as a dish name to suggest.
        api("addfeed", "access_token", cook.getString("access_token"), "dish_name", "Vada Pav",
                "restaurant_name", "Cafe Madras", "feed_rating", "4", "feed_review", "crisp");
        CustomCameraActivity camera = openCamera("chooser");
        CameraWithPicture.picture = jpeg(480, 640);
        click(camera, R.id.camera);
        PicturePagerActivity skins = start(nextStarted(camera));
        // The skin pager fetches dish names in the background, so the test waits for this one to
        // arrive.
        waitFor("dish names fetched for the skins", () -> ListDishNames.predictionsArr.contains("Vada Pav"));

        ViewPager pager = (ViewPager) skins.findViewById(R.id.pager2_aboutUS);
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            assertEquals(i, PicturePagerActivity.viewPagerValue);
            Fragment f = page(skins, i);
            assertEquals(PHOTO_SKINS[i], f.getClass());
            // Every page shows the square photo, 480 high, including the page without a skin.
            assertEquals(480, preview(f).getHeight());
            if (i < 5) assertFonts(f, i);
        }
        pager.setCurrentItem(3);
        click(skins, R.id.btnDone);
        Intent next = nextStarted(skins);
        assertEquals(ActivityFeedPost.class.getName(), next.getComponent().getClassName());
        ActivityFeedPost composer = start(next);
        // Opening the composer leaves the chosen page index at 3.
        assertEquals(3, PicturePagerActivity.viewPagerValue);
        // The composer shows a non-null photo in its imgFeed view.
        assertNotNull(((BitmapDrawable) ((ImageView) composer.findViewById(R.id.imgFeed)).getDrawable()).getBitmap());
    }

    @Test
    public void skinLabelsSuggestDishNamesAndPlaces() throws Exception {
        ListDishNames.predictionsArr.clear();
        JSONObject cook = otherUser("saucier", "Mumbai");
        api("addfeed", "access_token", cook.getString("access_token"), "dish_name", "Vada Pav",
                "restaurant_name", "Cafe Madras", "feed_rating", "4", "feed_review", "crisp");
        // A GPS fix in Mumbai is made the last known location before the camera opens, so place
        // suggestions can be looked up near it.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the phone is in Mumbai
        fix.setLatitude(19.03);
        fix.setLongitude(72.85);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CustomCameraActivity camera = openCamera("labeller");
        CameraWithPicture.picture = jpeg(480, 640);
        click(camera, R.id.camera);
        PicturePagerActivity skins = start(nextStarted(camera));
        waitFor("dish names fetched for the skins", () -> ListDishNames.predictionsArr.contains("Vada Pav"));
        ((ViewPager) skins.findViewById(R.id.pager2_aboutUS)).setCurrentItem(1);
        View skin = page(skins, 1).getView();
        TextView dish = (TextView) skin.findViewById(R.id.txtDishName);
        TextView place = (TextView) skin.findViewById(R.id.txtLocationName);

        // Tapping the dish label opens an entry dialog with a text field that suggests names.
        dish.performClick();
        android.app.Dialog entry = ShadowDialog.getLatestDialog();
        assertTrue(entry.isShowing());
        AutoCompleteTextView field = (AutoCompleteTextView) entry.findViewById(R.id.txtTypeName);
        field.requestFocus();
        // Typing Vad filters the fetched dish names down to Vada Pav as the first match.
        field.setText("Vad");
        assertEquals("Vada Pav", field.getAdapter().getItem(0));
        // Robolectric's dialog window gets no input focus, so the list the filter would open is opened here.
        field.showDropDown();
        // Picking the row fills the field; the label changes only when OK is pressed.
        clickRow(field, 0);
        assertEquals("Vada Pav", field.getText().toString());
        entry.findViewById(R.id.btnOk).performClick();
        assertFalse(entry.isShowing());
        assertEquals("Vada Pav", dish.getText().toString());

        // The same dialog object opens again for the place, with its field emptied.
        place.performClick();
        assertTrue(entry.isShowing());
        assertEquals("", field.getText().toString());
        field.requestFocus();
        field.setText("Cafe M");
        // Place suggestions appear only after typing pauses, so the test waits for the popup
        // instead of checking at once.
        waitAfterTyping("the places after the pause in typing", () -> field.isPopupShowing());
        // Only one place matches, and its rows are FeedLocationGetSet objects, not strings.
        assertEquals(1, field.getAdapter().getCount());
        assertEquals("Cafe Madras", ((FeedLocationGetSet) field.getAdapter().getItem(0)).getRest_name());
        // Picking a place closes the dialog at once with no OK button press.
        clickRow(field, 0);
        assertFalse(entry.isShowing());
        assertEquals("Cafe Madras", place.getText().toString());
        // The chosen place's latitude is kept as a string in the RestLocations static.
        assertEquals("19.0271", RestLocations.restLat);
    }

    @Test
    public void cameraSkinLabelsTakeDishAndPlace() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the phone is in Mumbai
        fix.setLatitude(19.03);
        fix.setLongitude(72.85);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CustomCameraActivity camera = openCamera("framer");
        String[] dishes = {"Idli", "Vada Pav", "", "Masala Dosa"}; // skins 3 and 5 have no entry dialog
        // Only skins 1, 2 and 4, indices 0, 1 and 3, are tried; the empty string in the array just
        // fills index 2.
        for (int i : new int[] {0, 1, 3}) {
            ((ViewPager) camera.findViewById(R.id.pager2_aboutUS)).setCurrentItem(i);
            View skin = page(camera, i).getView();
            TextView dish = (TextView) skin.findViewById(R.id.txtDishName);
            TextView place = (TextView) skin.findViewById(R.id.txtLocationName);

            dish.performClick();
            android.app.Dialog entry = ShadowDialog.getLatestDialog();
            // The message gives the one-based skin number, and a null dialog fails here instead of
            // throwing below.
            assertTrue("skin " + (i + 1), entry != null && entry.isShowing());
            AutoCompleteTextView field = (AutoCompleteTextView) entry.findViewById(R.id.txtTypeName);
            field.setText(dishes[i]);
            entry.findViewById(R.id.btnOk).performClick();
            assertEquals(dishes[i], dish.getText().toString());
            // Whichever skin took the dish, the value lands in CameraFragSkin1's dishVal static.
            assertEquals(dishes[i], CameraFragSkin1.dishVal);

            place.performClick();
            assertTrue(entry.isShowing());
            field.requestFocus();
            // Each skin gets the same place search, so Cafe Madras must be offered on every one.
            field.setText("Cafe M");
            waitAfterTyping("the places after the pause in typing", () -> field.isPopupShowing());
            clickRow(field, 0);
            assertFalse(entry.isShowing());
            assertEquals("Cafe Madras", place.getText().toString());
        }
    }

    @Test
    public void shutterWithoutPictureDataStaysOnTheCamera() throws Exception {
        CustomCameraActivity camera = openCamera("emulator");
        // Cleared first so any capture seen afterwards could only come from this click.
        CustomCameraActivity.bmpCapture = null;
        // An empty byte array stands for a shutter that returns no picture data.
        CameraWithPicture.picture = new byte[0];
        click(camera, R.id.camera);
        // With no picture, no screen is started and no capture is stored.
        assertNull(nextStarted(camera));
        assertNull(CustomCameraActivity.bmpCapture);
        // A real picture afterwards still works, so the failed shot left the camera usable.
        CameraWithPicture.picture = jpeg(480, 640);
        click(camera, R.id.camera);
        assertNotNull(nextStarted(camera));
    }

    /** Taps a row of the field's suggestion list. */
    private static void clickRow(AutoCompleteTextView field, int row) throws Exception {
        // The suggestion popup is in AutoCompleteTextView's private mPopup field, read here by
        // reflection; its list view exists only while the popup is showing.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView rows = ((ListPopupWindow) popup.get(field)).getListView();
        // Builds the row's view from the list's adapter and clicks it, passing the row index as
        // both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
    }

    /** A signed-in person taps the feed's logo. */
    private static CustomCameraActivity openCamera(String who) throws Exception {
        // The account is created near Mumbai and signs in with the password secret.
        ActivityFeed feed = start(emailLogin(otherUser(who, "Mumbai").getString("email"), "secret"));
        click(feed, R.id.imgLogo);
        Intent next = nextStarted(feed);
        // The logo's intent always carries the customopen2 extra when it opens the camera.
        assertTrue(next.hasExtra("customopen2"));
        return start(next);
    }

    /** Runs the crop screen the activity asked for, saves the proposed square and hands the result back. */
    private static Intent crop(Activity caller) {
        // Takes the most recent request for a result that the caller made.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        // ASPECT_X must equal ASPECT_Y for a square crop; the defaults 0 and -1 differ, so a
        // missing extra fails the check.
        assertEquals(request.intent.getIntExtra(CropImage.ASPECT_X, 0), request.intent.getIntExtra(CropImage.ASPECT_Y, -1));
        CropImage crop = start(request.intent);
        // The crop screen's Save button is found by its text anywhere in the window's views.
        button(crop.getWindow().getDecorView(), "Save").performClick();
        assertTrue(crop.isFinishing());
        // Passes the crop's result code and data back to the caller as if it had returned
        // normally.
        shadowOf(caller).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The caller reacts to the result by starting its next screen, whose intent is returned.
        return nextStarted(caller);
    }

    private static Button button(View v, String text) {
        // Searches depth first in child order and returns the first Button with exactly that text,
        // or null when none matches.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Fragment page(FragmentActivity a, int i) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2_aboutUS + ":" + i);
        assertNotNull("no page " + i, f);
        return f;
    }

    /** The dish and place labels use the skin's fonts, the ones the composer renders it with. */
    private static void assertFonts(Fragment f, int skin) {
        // One row per skin, indexed like the pager: the dish label's font first, then the place
        // label's.
        String[][] fonts = {{"Pacifico.ttf", "CaviarDreams.ttf"}, {"peajennyscript.ttf", "Oswald-Regular.ttf"},
                {"WisdomScriptAJ.ttf", "BebasNeue_Regular.otf"}, {"Blackout_Sunrise.ttf", "Anjelika_Rose_Thin.ttf"},
                {"NOVECENTOWIDE-BOOK.OTF", "HaloHandletter.otf"}};
        TextView dish = (TextView) f.getView().findViewById(R.id.txtDishName);
        TextView place = (TextView) f.getView().findViewById(R.id.txtLocationName);
        // Typefaces are created from asset paths, so each family name carries the fonts/ prefix.
        assertEquals("fonts/" + fonts[skin][0], shadowOf(dish.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("fonts/" + fonts[skin][1], shadowOf(place.getTypeface()).getFontDescription().getFamilyName());
    }

    private static Bitmap preview(Fragment f) {
        // Returns the bitmap under a skin page's previewImg, which must be a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) f.getView().findViewById(R.id.previewImg)).getDrawable()).getBitmap();
    }

    /** Another app's attachments: rows name the image but have no file path column. */
    public static class Attachments extends Gallery {
        /**
         * Ignores the uri and arguments and returns one row with only a display name, so the app
         * has no file path to read.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
            c.addRow(new Object[] {"dish.jpg"});
            return c;
        }
    }

    /** Another app's media store: every image row points at {@link #path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its uri, projection or selection, returns one row whose DATA
         * column is path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        /**
         * Reports every uri as a JPEG; the provider is read-only, so insert, delete and update
         * change nothing.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
