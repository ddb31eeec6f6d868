/*
 * Checks the small helpers the jobs rely on, each on its own. JSONParser is tested against the
 * server at host() and for its empty-text result on failure. DBHelper is tested on its profile
 * rows, along with the @-mention tokenizer, DoubleClickListener's timing on Robolectric's shadow
 * clock, and the upload progress reports of CustomMultiPartEntity.
 */
package com.obverio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.zalnevan.AtTheRateTokenizer;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules in the classes written for the missing ones that the jobs rest on. */
@RunWith(AppTestRunner.class)
public class UtilsRulesTest extends AppTestSupport {

    @Test
    public void jsonParserGivesTheBodyOrEmptyTextOnFailure() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", newEmail("parser")));
        params.add(new BasicNameValuePair("password", "pw"));
        // A login with an address the server has never seen answers newuser "1".
        String body = JSONParser.makeHttpRequest(host() + "api/login", "POST", params);
        assertEquals("1", new JSONObject(body).getString("newuser"));
        // An unreachable host gives "" rather than an exception, so callers have to check for
        // empty text before parsing.
        assertEquals("", JSONParser.makeHttpRequest("http://localhost:1/api/login", "POST", params));
    }

    @Test
    public void dbHelperKeepsTheLatestProfileRow() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertData("Old", "old@example.com", "", "", "public", "Pune", "0", "0", "0", new byte[] {1});
        // Two rows are inserted; the update targets the second one by the id that insertData
        // returned.
        long id = db.insertData("Ann", "ann@example.com", "123", "bio", "private", "Mumbai", "2", "3", "4", new byte[] {7, 8});
        ContentValues cv = new ContentValues();
        cv.put("userlocation", "Delhi");
        assertTrue(db.update(cv, String.valueOf(id)));
        // retreiveData gives the newer row with its updated location, not the first row.
        ProfileInfo info = db.retreiveData();
        assertEquals("ann@example.com", info.getUserEmail());
        assertEquals("Delhi", info.getLocationText());
        assertEquals(2, info.getImage().length);
        assertTrue(db.checkDataBase());
    }

    @Test
    public void mentionTokenRunsFromTheAtSignToTheNextSpace() {
        AtTheRateTokenizer t = new AtTheRateTokenizer();
        String text = "great @anna pasta";
        // In "great @anna pasta" the '@' sits at index 6, so a cursor at 11 (the space after
        // "anna") gives 7, the first letter after the '@'.
        assertEquals(7, t.findTokenStart(text, 11));
        // From 7, the token ends at the space at 11.
        assertEquals(11, t.findTokenEnd(text, 7));
        // At 17, the end of "pasta", no mention is open, so the start is the cursor itself.
        assertEquals(17, t.findTokenStart(text, 17));
        // Completing a mention appends a trailing space.
        assertEquals("anna ", t.terminateToken("@anna").toString());
    }

    @Test
    public void secondTapWithinTheFeedsDelayIsADoubleTap() {
        final int[] taps = new int[2];
        DoubleClickListener l = new DoubleClickListener() {
            @Override public void onSingleClick(View v) { taps[0]++; }
            @Override public void onDoubleClick(View v) { taps[1]++; }
        };
        // The taps fall at 5 s, 5.2 s and 7.2 s on the shadow clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        l.onClick(null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        l.onClick(null);
        // Two taps 200 ms apart count as a double tap.
        assertEquals(1, taps[1]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        l.onClick(null);
        // The third tap, 2 s after the second, is single again; it and the first tap make the two
        // single taps counted below.
        assertEquals(1, taps[1]);
        assertEquals(2, taps[0]);
    }

    @Test
    public void uploadProgressCountsEveryByteWritten() throws Exception {
        final long[] last = {0};
        CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
            // Each report must be no smaller than the one before it.
            @Override public void transferred(long num) { assertTrue(num >= last[0]); last[0] = num; }
        });
        entity.addPart("feed_review", new StringBody("tasty"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        // The last report must equal both the bytes written and the declared content length.
        assertEquals(out.size(), last[0]);
        assertEquals(entity.getContentLength(), last[0]);
    }
}
