/*
 * Caches a feed in a local SQLite database with three tables: user ids with image blobs, feed ids
 * with image blobs, and a wide latest-feed table. updateFeedDb takes a list of FeedGetterSetter
 * items, inserts a feed-table row for each feed id not stored yet through insertFeedDetails1, then
 * deleteFeed removes stored rows whose id is absent from the list. Images arrive in two steps:
 * setFeedImage1 or setUserImage saves an id and URL in instance fields and starts an AsyncTask
 * that downloads the bytes off the main thread and writes them into the matching row in
 * onPostExecute. Each task reads those saved fields when it runs, so a second call before the
 * first task finishes changes what the first one downloads and where it writes. insertFeedDetails1
 * and insertUserDetails1 read feedArrayList, so updateFeedDb must have set it before either is
 * called.
 */
package com.obverio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Being a SQLiteOpenHelper, it opens the file lazily: the first getWritableDatabase or
 * getReadableDatabase call creates it and runs onCreate.
 */
public class LatestFeedDbHelper extends SQLiteOpenHelper {
    
    /**
     * Static, so each constructor call replaces it, and deleteAll uses the context of the most
     * recently built helper.
     */
    private static Context mContext;
    
    private String getUserImg = "";
    private String getFeedImg = "";
    private String getNowFeedId = "";
    private String getFeedIdForFeed = "";
    private String getImg = "";
    
    /**
     * Per-row match markers for deleteFeed and deleteUser: reset to 0 for each stored row and set
     * to 1 once the id is found in the list.
     */
    private int setFlag = 0;
    private int setUserFlag = 0;
    
    private long dbId;
    /**
     * Holds the last insert result of insertUserDetails or insertUserDetails1. If an exception is
     * thrown before insert runs, those methods return whatever an earlier call left here, 0 at
     * first.
     */
    private long userDbId;
    /**
     * checkDataBase and deleteAll repeat this name as a literal, so a rename has to change them as
     * well.
     */
    public static final String DATABASE_NAME = "feedData.db";
    
    /**
     * Passed to the superclass; raising it makes the next open run onUpgrade instead of onCreate.
     */
    public static final int DATABASE_VERSION_NAME = 1;
    
    public static final String DATABASE_TABLE_NAME = "latestFeedTable";
    public static final String USER_DATABASE_TABLE_NAME = "userDetailsTable";
    public static final String FEED_DATABASE_TABLE_NAME = "feedDetailsTable";
    
    /**
     * Autoincrement key shared by all three tables; update matches latest-table rows on it.
     */
    public static final String KEY_ID = "id";
    
    public static final String COL_USER_ID = "userid";
    public static final String COL_USER_IMAGE = "userimage";
    public static final String COL_PHONE = "phone";
    public static final String COL_USER_IMAGE_URL = "userimageurl";
    
    public static final String COL_FEED_ID = "feedid";
    public static final String COL_USER_NAME = "username";
    public static final String COL_CUISINE_ID = "cuisineid";
    public static final String COL_DISH_ID = "dishid";
    public static final String COL_PROFILE_ID = "profileid";
    public static final String COL_DISH_NAME = "dishname";
    public static final String COL_LOCATION_TEXT = "locationtext";
    public static final String COL_FEED_POSTED_TIME = "feedpostedtime";
    public static final String COL_IS_REST_LAT_LONG = "isrestlatlong";
    
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    
    public static final String COL_USER_BIO = "userbio";
    public static final String COL_FEED_DATE_POSTED = "feeddateposted";
    public static final String COL_PROFILE_TYPE = "profiletype";
    public static final String COL_FEED_RATING = "feedrating";
    public static final String COL_AVG_RATNG = "avgrating";
    public static final String COL_FEED_LAT = "feedlat";
    public static final String COL_FEED_LONG = "feedlong";
    public static final String COL_TAGS = "tags";
    public static final String COL_FEED_LIKE_COUNT = "feedlikecount";
    public static final String COL_FEED_COMMENT_COUNT = "feedcommentcount";
    public static final String COL_FEED_IS_LIKED = "feedisliked";
    public static final String COL_FEED_IN_WISHLIST = "feedinwishlist";
    public static final String COL_FEED_REVIEWS = "feedreviews";
    public static final String COL_REST_NAME = "restname";
    public static final String COL_REST_ID = "restaurantid";
    public static final String COL_REST_LAT = "restlat";
    public static final String COL_REST_LONG = "restlong";
    public static final String COL_REST_CITY_NAME = "restcityname";
    public static final String COL_REST_CITY_LAT = "restcitylat";
    public static final String COL_REST_CITY_LONG = "restcitylong";
    
    public static final String COL_CREATED_AT = "createdat";
    public static final String COL_UPDATED_AT = "updatedat";
    
    public static final String COL_FEED_IMAGE_URL = "feedimageurl";
    public static final String COL_FEED_IMAGE = "feedimage";
    
    public static final String COL_LAST_NAME = "lastname";
    public static final String COL_FIRST_NAME = "firstname";
    
    /**
     * List reference set by updateFeedDb and read by insertFeedDetails1 and insertUserDetails1 to
     * compare sizes; stays null until updateFeedDb runs.
     */
    private ArrayList<FeedGetterSetter> feedArrayList;
    
    private FeedGetterSetter feedGetterSetter1;
    private long feedDbId;
    
    /**
     * The methods below all declare a local variable with this same name, so none of them reads or
     * sets this static field.
     */
    public static SQLiteDatabase feedDb;
    
    private Bitmap myBitmap;
    
    /**
     * Never assigned in this class, so updateFeedDb inserts feed rows with a null image blob that
     * getFeedImgg fills in later.
     */
    private byte[] feedByteImage;
    private byte[] UserByteImage;
    
    /**
     * Id and URL for the next getFeedImgg run, set by setFeedImage1 and read by the task on its
     * background and main-thread steps.
     */
    private String getSaveFeedId = "";
    private String getSaveFeedImgUrl = "";
    
    /**
     * Id and URL for the next getUserImgg run, set by setUserImage.
     */
    private String getSaveUserId = "";
    private String getSaveUserImgUrl = "";
    
    private FeedGetterSetter UserFeedGetterSetter1;
    private FeedGetterSetter feedGetterSetter;
    
    /**
     * Handles kept for the download tasks; onPostExecute reassigns each one before it writes.
     */
    private SQLiteDatabase feedDbWrite;
    private SQLiteDatabase userDbWrite;
    
    // Position of the feed item currently being inserted, compared with the list size
    private int araayListSize = 1;
	
	public LatestFeedDbHelper(Context context) {
		// A null cursor factory gives the default cursors; name and version come from the
		// constants above.
		super(context, DATABASE_NAME, null, DATABASE_VERSION_NAME);
		mContext = context;
	}

	/**
	 * Creates the three tables with an autoincrement key. An exception is logged and not rethrown, so
	 * the helper still opens if a statement fails.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        try {
            
            // One row per stored user: the blob holds downloaded bytes and the URL their source.
            // userid has no unique constraint, so repeated inserts of one id add rows and
            // getUserImage returns the first match.
            String createUserTable = "CREATE TABLE " + USER_DATABASE_TABLE_NAME + "(" 
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_USER_ID + " TEXT ,"
                    + COL_USER_IMAGE + " BLOB ,"
                    + COL_USER_IMAGE_URL + " TEXT" + ")";
            
            // Same shape for feeds; updateFeedDb checks for an existing feedid before inserting,
            // which is what keeps ids single there.
            String createFeedTable = "CREATE TABLE " + FEED_DATABASE_TABLE_NAME + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_FEED_ID + " TEXT ,"
                    + COL_FEED_IMAGE + " BLOB ,"
                    + COL_FEED_IMAGE_URL + " TEXT" + ")";
            
            // The latest feed rows that update and deleteSomeRecords work on, one column per COL_ name.
            String createLatestTable = "CREATE TABLE " + DATABASE_TABLE_NAME + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + COL_FEED_ID + " TEXT ," + COL_USER_ID + " TEXT ," + COL_USER_NAME + " TEXT ,"
                    + COL_FIRST_NAME + " TEXT ," + COL_LAST_NAME + " TEXT ," + COL_PHONE + " TEXT ,"
                    + COL_USER_BIO + " TEXT ," + COL_PROFILE_TYPE + " TEXT ," + COL_PROFILE_ID + " TEXT ,"
                    + COL_CUISINE_ID + " TEXT ," + COL_DISH_ID + " TEXT ," + COL_DISH_NAME + " TEXT ,"
                    + COL_LOCATION_TEXT + " TEXT ," + COL_LATITUDE + " TEXT ," + COL_LONGITUDE + " TEXT ,"
                    + COL_FEED_POSTED_TIME + " TEXT ," + COL_FEED_DATE_POSTED + " TEXT ," + COL_IS_REST_LAT_LONG + " TEXT ,"
                    + COL_FEED_RATING + " TEXT ," + COL_AVG_RATNG + " TEXT ," + COL_FEED_LAT + " TEXT ,"
                    + COL_FEED_LONG + " TEXT ," + COL_TAGS + " TEXT ," + COL_FEED_LIKE_COUNT + " TEXT ,"
                    + COL_FEED_COMMENT_COUNT + " TEXT ," + COL_FEED_IS_LIKED + " TEXT ," + COL_FEED_IN_WISHLIST + " TEXT ,"
                    + COL_FEED_REVIEWS + " TEXT ," + COL_REST_NAME + " TEXT ," + COL_REST_ID + " TEXT ,"
                    + COL_REST_LAT + " TEXT ," + COL_REST_LONG + " TEXT ," + COL_REST_CITY_NAME + " TEXT ,"
                    + COL_REST_CITY_LAT + " TEXT ," + COL_REST_CITY_LONG + " TEXT ," + COL_CREATED_AT + " TEXT ,"
                    + COL_UPDATED_AT + " TEXT ," + COL_FEED_IMAGE_URL + " TEXT ," + COL_FEED_IMAGE + " BLOB ,"
                    + COL_USER_IMAGE_URL + " TEXT ," + COL_USER_IMAGE + " BLOB" + ")";
            
            // The three statements share one try, so if the first fails the later tables are not
            // created either.
            db.execSQL(createUserTable);
            db.execSQL(createFeedTable);
            db.execSQL(createLatestTable);
            
	    } catch (Exception e) {
	        Log.e("error_in_creating_table::::","error_in_creating_table::::"+e.toString());
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a table named sample is dropped, so the three tables keep their rows. onCreate's
        // CREATE TABLE statements then fail on the existing tables, and its catch logs the error.
        db.execSQL("DROP TABLE IF EXISTS " + "sample");
		onCreate(db);
	}
	
	/**
	 * Inserts one user row inside a transaction and returns its row id, or -1 when SQLite rejects
	 * the insert, then closes the database; the next get call on this helper reopens it.
	 */
	public long insertUserDetails(String getUsrId,byte[] getUsrImage,String getUsrImgUrl) {

	    SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
            
        try {
            
                db.beginTransaction();
                
                Log.e("userId_userId::::","userId_userId::::"+getUsrId);
                // Concatenating a byte array logs its object reference, not its contents.
                Log.e("userImage_userImage::::","userImage_userImage::::"+getUsrImage);
                Log.e("UserImage_UserImage::::","UserImage_UserImage::::"+getUsrImgUrl);
                
                cv.put(COL_USER_ID, getUsrId);
                cv.put(COL_USER_IMAGE, getUsrImage);
                cv.put(COL_USER_IMAGE_URL, getUsrImgUrl);
                
                userDbId = db.insert(USER_DATABASE_TABLE_NAME,null,cv);
                
                // Marking success before endTransaction commits the insert; if an exception skips
                // this line, endTransaction rolls it back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e("error is inserting user details::::","error is inserting user details::::"+e.toString());
             } finally {
                db.endTransaction();
                db.close();
             }
        
         return userDbId;
         
	}
	
    /**
     * Same insert as insertUserDetails, except it leaves the database open and reads feedArrayList
     * in its finally block.
     */
    public long insertUserDetails1(String getUsrId,byte[] getUsrImage,String getUsrImgUrl) {

        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
            
        try {
            
                db.beginTransaction();
                
                Log.e("userId_userId::::","userId_userId::::"+getUsrId);
                Log.e("userImage_userImage::::","userImage_userImage::::"+getUsrImage);
                Log.e("UserImage_UserImage::::","UserImage_UserImage::::"+getUsrImgUrl);
                
                cv.put(COL_USER_ID, getUsrId);
                cv.put(COL_USER_IMAGE, getUsrImage);
                cv.put(COL_USER_IMAGE_URL, getUsrImgUrl);
                
                userDbId = db.insert(USER_DATABASE_TABLE_NAME,null,cv);
                
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e("error is inserting user details::::","error is inserting user details::::"+e.toString());
             } finally {
                 db.endTransaction();
                 
                 // The result is discarded, but feedArrayList must already be set by updateFeedDb;
                 // if it is null this throws NullPointerException after the transaction ends, and
                 // that exception replaces the return value.
                 feedArrayList.size();
             }
        
         return userDbId;
         
    }
	
    /**
     * Inserts one feed row in a transaction, returns its row id or -1, and closes the database.
     */
    public long insertFeedDetails(String getfeedId,byte[] getfeedImage,String getfeedImageUrl) {

        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
            
        try {
            
                db.beginTransaction();
                
                cv.put(COL_FEED_ID, getfeedId);
                cv.put(COL_FEED_IMAGE, getfeedImage);
                cv.put(COL_FEED_IMAGE_URL, getfeedImageUrl);
                
                feedDbId = db.insert(FEED_DATABASE_TABLE_NAME,null,cv);
                
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e("error is inserting user details::::","error is inserting user details::::"+e.toString());
             } finally {
                db.endTransaction();
                db.close();
             }
        
         return feedDbId;
         
    }
    
    /**
     * Variant used from updateFeedDb's loop. Unlike insertFeedDetails it does not close the
     * database, so updateFeedDb can keep querying after each insert.
     */
    public long insertFeedDetails1(String getfeedId,byte[] getfeedImage,String getfeedImageUrl) {

        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
            
        try {
            
                db.beginTransaction();
                
                cv.put(COL_FEED_ID, getfeedId);
                cv.put(COL_FEED_IMAGE, getfeedImage);
                cv.put(COL_FEED_IMAGE_URL, getfeedImageUrl);
                
                feedDbId = db.insert(FEED_DATABASE_TABLE_NAME,null,cv);
                
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.e("error is inserting user details::::","error is inserting user details::::"+e.toString());
             } finally {
                db.endTransaction();
                
                Log.e("araayListSize??<<>>","araayListSize??<<>>"+araayListSize);
                Log.e("feedArrayList.size()??<<>>","feedArrayList.size()??<<>>"+feedArrayList.size());
                
                // The sizes match only on the call for the last list item: with 3 items,
                // updateFeedDb sets araayListSize to 3 before inserting at i = 2. A feed already
                // stored at that position means no call and no match. The branch only logs.
                if(araayListSize == feedArrayList.size()) {
                    
                    Log.e("both are equal","both are equal");
                    
                }
             }
        
         return feedDbId;
         
    }
    
	
	/**
	 * Removes the whole database file through the static context, so every table and row goes; any
	 * exception is swallowed.
	 */
	public void deleteAll() {

	    try {
            
             mContext.deleteDatabase("feedData.db");
             
        } catch (Exception e) {
        }
	}
	
	/**
	 * True once a first open has created the file, false after deleteAll or before any open.
	 */
	public boolean checkDataBase(Context ctx) {

	    File database = ctx.getDatabasePath("feedData.db");
	    
	  return database.exists();
	  
	}
	
	/**
	 * Applies args to the latest-table row whose id equals whereargs, and returns true whether or
	 * not any row matched.
	 */
	public boolean update(ContentValues args, String whereargs) {

	    Log.e("userDbId", ">><<>><< "+whereargs);
	    
	    SQLiteDatabase feedDb = this.getWritableDatabase();
		// String.valueOf turns a null whereargs into the text "null", which matches no integer id.
		feedDb.update(DATABASE_TABLE_NAME, args, KEY_ID + "=?", new String[] { String.valueOf(whereargs) });
		return true;
		
	}
	
	/**
	 * Acts only when the table holds more than 9 rows. It then deletes the first getCurPos1 rows
	 * in cursor order, or all of them if there are fewer, and getCurPos1 must parse as an int.
	 */
	public void deleteSomeRecords(String getCurPos1) {

	    Log.e("String_curPos>><<>><<","String_curPos>><<>><<"+getCurPos1);
	    
	    SQLiteDatabase feedDb = this.getReadableDatabase();
	    Cursor getCur = feedDb.rawQuery("SELECT * from " + DATABASE_TABLE_NAME, null);
        getCur.getCount();
        // Moving to the first row before the count check lets the loop start reading at once; on
        // an empty table the count check keeps the loop from running.
        getCur.moveToFirst();
        
        // Example: with 12 rows and getCurPos1 "5", the first 5 rows' feed ids are deleted; with 8
        // rows nothing happens, whatever the argument.
        if(getCur.getCount() > 9) {
            
            // The argument is reparsed on every pass, and a non-numeric value throws
            // NumberFormatException before any row is deleted. The loop stops early once the
            // cursor passes its last row.
            for(int i=0;i<Integer.parseInt(getCurPos1) && !getCur.isAfterLast();i++) {
                
                String getNowFeedId = getCur.getString(getCur.getColumnIndex(COL_FEED_ID));
                
                Log.e("::::::getNowFeedId:::::::"+getNowFeedId,":::::::COL_FEED_ID:::::::"+COL_FEED_ID);
                
                // Deletes by feed id, not by row id, so every row sharing that feed id goes in one
                // call.
                feedDb.delete(DATABASE_TABLE_NAME, COL_FEED_ID+" = ?", new String[] { String.valueOf(getNowFeedId) });
                
                getCur.moveToNext();
                
            }
            
        }
	    
	}
	
    /**
     * Returns the largest feedid in the feed table. The column is TEXT, so max compares as
     * strings: "9" beats "10". On an empty table max yields one row holding NULL, so the method
     * returns null.
     */
    public String getLatestFeedId() {

        SQLiteDatabase feedDb = this.getReadableDatabase();
        
          // This string is only logged; the executed query below aliases max(...) as feedid so
          // getColumnIndex can find the result column.
          String query = "SELECT max(" + COL_FEED_ID + ") from " + FEED_DATABASE_TABLE_NAME + " limit 1 ";
          
          Log.e("query::::","query::::"+query);
          
          Cursor res1 = feedDb.rawQuery("SELECT max("+COL_FEED_ID+") as "+COL_FEED_ID+" from "+FEED_DATABASE_TABLE_NAME+" limit 1 ", null);
          res1.moveToFirst();
          
          Log.e("getLatestFeedId>><<>><<","getLatestFeedId>><<>><<"+res1.getString(res1.getColumnIndex(COL_FEED_ID)));
          
          return res1.getString(res1.getColumnIndex(COL_FEED_ID));
          
      }
    
      /**
       * Returns the image blob of the first row with that feed id, which is null until a download
       * has filled it. With no matching row, moveToFirst fails and getBlob throws.
       */
      public byte[] getFeedImage(String getNowFeedId) {

          SQLiteDatabase feedDb = this.getReadableDatabase();
            
            Cursor feedCur = feedDb.rawQuery("SELECT "+COL_FEED_IMAGE+" from "+FEED_DATABASE_TABLE_NAME+" where "+COL_FEED_ID+" = ?", new String[] { String.valueOf(getNowFeedId) });
            feedCur.moveToFirst();
            
            return feedCur.getBlob(feedCur.getColumnIndex(COL_FEED_IMAGE));
            
        }
      
    /**
     * Same lookup against the user table by user id, with the same behaviour for a missing row or
     * a blob not yet downloaded.
     */
    public byte[] getUserImage(String userId) {

        SQLiteDatabase feedDb = this.getReadableDatabase();
          
          Cursor userCur = feedDb.rawQuery("SELECT "+COL_USER_IMAGE+" from "+USER_DATABASE_TABLE_NAME+" where "+COL_USER_ID+" = ?", new String[] { String.valueOf(userId) });
          userCur.moveToFirst();
          
          return userCur.getBlob(userCur.getColumnIndex(COL_USER_IMAGE));
          
      }
      
    /**
     * Saves the id and URL, then starts a download task that later stores the bytes on the feed
     * row with that id. The row must already exist, since the task updates and does not insert.
     */
    public void setFeedImage1(String dbFeedId,String dbfeedImgUrl) {

        Log.e("dbFeedId::::","dbFeedId::::"+dbFeedId);
        Log.e("dbfeedImgUrl::::","dbfeedImgUrl::::"+dbfeedImgUrl);
        
        getSaveFeedId = dbFeedId;
        getSaveFeedImgUrl = dbfeedImgUrl;
        
        Log.e("this_this::::","this_this::::"+this);
        
        // The writable handle is taken here; onPostExecute takes it again, since an insert or
        // updateFeedDb may close the shared database while the download runs.
        feedDbWrite = this.getWritableDatabase();
        
        // execute runs doInBackground on a worker thread and onPostExecute back on the main
        // thread.
        new getFeedImgg().execute();
        
    }
    
    /**
     * User-table counterpart of setFeedImage1: it saves the id and URL and starts getUserImgg,
     * which updates an existing row.
     */
    public void setUserImage(String dbUserId,String dbUserImgUrl) {
        
        getSaveUserId = dbUserId;
        getSaveUserImgUrl = dbUserImgUrl;
        
        userDbWrite = this.getWritableDatabase();
        
        new getUserImgg().execute();
        
    }
    
    /**
     * Writes the given bytes synchronously into every user row with this id. A null array throws
     * NullPointerException at the length log before anything is written.
     */
    public void updateUserImage(byte[] userImageByteArray,String userId) {

        Log.e("userImageByteArray.length::::","userImageByteArray.length::::"+userImageByteArray.length);
        Log.e("userId.length::::","userId.length::::"+userId);
        
        SQLiteDatabase feedDb = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userimage", userImageByteArray);

        feedDb.update(USER_DATABASE_TABLE_NAME, cv, "userid=?", new String[] { userId });
        
    }
    
    /**
     * Inner, non-static class, so it reads the outer helper's saved feed id and URL directly when
     * each step runs.
     */
    class getFeedImgg extends AsyncTask<String, Void, String> {
        
        /**
         * Stays null if the URL is malformed or the download fails; onPostExecute then writes null
         * into the blob column.
         */
        byte[] byteFeedImg = null;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(String... params) {
            
            try {
                URL FeedImageUrl = new URL(getSaveFeedImgUrl);
                
                URLConnection feedUcon = FeedImageUrl.openConnection();
                InputStream isFeed = feedUcon.getInputStream();
                BufferedInputStream bisFeed = new BufferedInputStream(isFeed);
                
                // Starts at 500 bytes and grows as bytes are appended.
                ByteArrayBuffer bafFeed = new ByteArrayBuffer(500);
                int currentFeed = 0;
                
                // read() returns one byte as 0 to 255, or -1 at end of stream, which ends the
                // loop.
                while ((currentFeed = bisFeed.read()) != -1) {
                    bafFeed.append((byte) currentFeed);
                }
                
                Log.e("FEED_IMAGE_BLOB>>>>>>","FEED_IMAGE_BLOB>>>>>>"+bafFeed.toByteArray());
                
                byteFeedImg = bafFeed.toByteArray();
                
            } catch (MalformedURLException e) {
                Log.e("e.toString()", "e.toString()" + e.toString());
            } catch (IOException e) {
                Log.e("e.toString()", "e.toString()" + e.toString());
            }
            // The result is always null; the bytes reach onPostExecute through byteFeedImg
            // instead.
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            Log.e("byteFeedImg>><<", "byteFeedImg>><<" + byteFeedImg);
            
            ContentValues cv1 = new ContentValues();
            cv1.put(COL_FEED_IMAGE, byteFeedImg);
            
            try {
                feedDbWrite = getWritableDatabase();
                // Updates every feed row with the saved id; if none exists, nothing changes and
                // nothing is logged.
                feedDbWrite.update(FEED_DATABASE_TABLE_NAME,cv1, "feedid=?", new String[] { getSaveFeedId });
                
            } catch (Exception e1) {
                Log.e("db_not_updated::::","db_not_updated::::"+e1.toString());
            } 
        }
    }
    
    /**
     * Same download-then-update flow as getFeedImgg, for the saved user id and URL; failures print
     * a stack trace instead of logging.
     */
    class getUserImgg extends AsyncTask<String, Void, String> {

        byte[] byteUserImg = null;
        
        @Override
        protected String doInBackground(String... params) {

            try {
                URL userImageUrl = new URL(getSaveUserImgUrl);
                
                URLConnection userUcon = userImageUrl.openConnection();
                InputStream isUser = userUcon.getInputStream();
                BufferedInputStream bisUser = new BufferedInputStream(isUser);
                
                ByteArrayBuffer bafUser = new ByteArrayBuffer(500);
                int currentUser = 0;
                
                while ((currentUser = bisUser.read()) != -1) {
                    bafUser.append((byte) currentUser);
                }
                
                Log.e("USER_IMAGE_BLOB>>>>>>","USER_IMAGE_BLOB>>>>>>"+bafUser.toByteArray());
                
                byteUserImg = bafUser.toByteArray();
                
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            Log.e("feedLogoImg>><<","feedLogoImg>><<"+byteUserImg);
            
            ContentValues cv1 = new ContentValues();
            cv1.put(COL_USER_IMAGE, byteUserImg);
            
            try {
                userDbWrite = getWritableDatabase();
                // As with feeds, the update touches every row with that user id and writes null if
                // the download failed.
                userDbWrite.update(USER_DATABASE_TABLE_NAME,cv1, "userid=?", new String[] { getSaveUserId });
                
            } catch (Exception e1) {
                e1.printStackTrace();
            } 
            
        }
        
    }
    
      /**
       * Syncs the feed table with the given list: inserts ids not yet stored, then deletes stored
       * ids missing from it. Example: stored {A, B}, list {B, C}: C is inserted and A deleted,
       * while B is untouched.
       */
      public void updateFeedDb(ArrayList<FeedGetterSetter> response) {

          // Kept in a field so insertFeedDetails1 can compare its position counter with the list
          // size.
          feedArrayList = response;
          
          Log.e("get_feedArrayList.size()::::","get_feedArrayList.size()::::"+feedArrayList.size());
          
          SQLiteDatabase feedDb = this.getReadableDatabase();
          
          Log.e("araayListSize::::araayListSize","araayListSize::::araayListSize"+araayListSize);
          Log.e("feedArrayList.size()::::feedArrayList.size()","feedArrayList.size()::::feedArrayList.size()"+feedArrayList.size());
          
          for(int i = 0; i < feedArrayList.size(); i++) {
              
              // Set before the insert so insertFeedDetails1 knows which item, counted from 1, it
              // is storing.
              araayListSize = i+1;
              feedGetterSetter = feedArrayList.get(i);
              
              Cursor feedCur = feedDb.rawQuery("SELECT feedid from " + FEED_DATABASE_TABLE_NAME + " where "+COL_FEED_ID+" = ?", new String[] { String.valueOf(feedGetterSetter.getFeed_id()) });
            
              // Only feeds not stored yet are inserted
              if (feedCur.getCount() == 0) {
                  
                  // Passes feedByteImage, which is null, as the image and the item's image URL as
                  // the URL; the bytes come later from setFeedImage1.
                  long getFeedUpdatedId = insertFeedDetails1(feedGetterSetter.getFeed_id(),feedByteImage,feedGetterSetter.getFeed_image());
                  
                  Log.e("dataInserted::::","dataInserted::::"+getFeedUpdatedId);
                  
              }
              
          }
          
          // Runs after the inserts, so every id just inserted is in the list and survives. An
          // empty list leaves nothing to match, and every stored feed row is deleted.
          deleteFeed(feedArrayList);
          
          feedDb.close();
          
      }
    
    /**
     * Removes stored users whose id matches no item's getUser_id. A null user id on an item throws
     * NullPointerException during the comparison.
     */
    private void deleteUser(ArrayList<FeedGetterSetter> feedArrayList) {

        SQLiteDatabase feedDb = this.getWritableDatabase();
        
          Cursor getDelUserCur = feedDb.rawQuery("SELECT userid from " + USER_DATABASE_TABLE_NAME, null);
          
          if (!getDelUserCur.moveToFirst()) {
              return;
          }
          
            do {
                
                String getDelUserId = getDelUserCur.getString(getDelUserCur.getColumnIndex(COL_USER_ID));
                
                setUserFlag = 0;
                
                // A linear scan for each stored row, so the cost grows with stored rows times list
                // length.
                for(int j = 0; j < feedArrayList.size(); j++) {
                    
                    UserFeedGetterSetter1 = feedArrayList.get(j);
                    
                    if(UserFeedGetterSetter1.getUser_id().equals(getDelUserId)) {
                        
                        setUserFlag = 1;
                        
                        break;
                        
                    }
                    
                }
                
                // Users that no longer appear in the feed list are removed
                if(setUserFlag == 0) {
                    
                    Log.e("in_delete_user::::","in_delete_user::::");
                    
                    feedDb.delete(USER_DATABASE_TABLE_NAME, COL_USER_ID+" = ?", new String[] { String.valueOf(getDelUserId) });
                    
                }
                
            } while(getDelUserCur.moveToNext());
        
    }

    /**
     * Feed-table counterpart of deleteUser, matching on getFeed_id. A null feed id on an item
     * throws NullPointerException during the comparison.
     */
    private void deleteFeed(ArrayList<FeedGetterSetter> feedArrayList) {
        
        SQLiteDatabase feedDb = this.getWritableDatabase();
        
          Cursor getDelFeedCur = feedDb.rawQuery("SELECT feedid from " + FEED_DATABASE_TABLE_NAME, null);
          
          // An empty feed table returns before any comparison.
          if (!getDelFeedCur.moveToFirst()) {
              return;
          }
          
            do {
                
                String getDelFeedId = getDelFeedCur.getString(getDelFeedCur.getColumnIndex(COL_FEED_ID));
                
                setFlag = 0;
                
                for(int j = 0; j < feedArrayList.size(); j++) {
                    
                    feedGetterSetter1 = feedArrayList.get(j);
                    
                    if(feedGetterSetter1.getFeed_id().equals(getDelFeedId)) {
                        
                        setFlag = 1;
                        
                        break;
                        
                    }
                    
                }
                
                // Feeds that no longer appear in the feed list are removed
                if(setFlag == 0) {
                    
                    Log.e("in_delete_feed::::","in_delete_feed::::");
                    
                    feedDb.delete(FEED_DATABASE_TABLE_NAME, COL_FEED_ID+" = ?", new String[] { String.valueOf(getDelFeedId) });
                    
                }
                
            } while(getDelFeedCur.moveToNext());
        
    }

}
