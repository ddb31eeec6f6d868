package com.obverio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite helper for profileData.db, which caches the logged-in user's profile (with the picture)
 * in one table. Each login that finds a different email inserts a new row, and the newest row is
 * the current profile. The file is separate from feedData.db, so it survives the logout that
 * deletes the feed cache. Callers make a new helper wherever they need one and never close it,
 * so every method closes the database when it is done.
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "profileData.db";

	/**
	 * Raising this runs onUpgrade, which drops the table and loses every cached profile row.
	 */
	public static final int DATABASE_VERSION_NAME = 1;

	public static final String PROFILE_TABLE_NAME = "profileTable";

	public static final String KEY_ID = "id";
	public static final String COL_FIRST_NAME = "firstname";
	public static final String COL_EMAIL = "useremail";
	public static final String COL_PHONE = "phone";
	public static final String COL_USER_BIO = "userbio";
	public static final String COL_PROFILE_TYPE = "profiletype";
	public static final String COL_USER_LOCATION = "userlocation";
	public static final String COL_FEEDS = "feeds";
	public static final String COL_FOLLOWERS = "followers";
	public static final String COL_FOLLOWINGS = "followings";
	public static final String COL_IMAGE = "image";

	/**
	 * Kept only so checkDataBase can find the database file path.
	 */
	private Context mContext;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION_NAME);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising with each insert, even after deletes, so ordering by id
		// DESC always finds the newest row.
		db.execSQL("CREATE TABLE " + PROFILE_TABLE_NAME + "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ COL_FIRST_NAME + " TEXT ,"
				+ COL_EMAIL + " TEXT ,"
				+ COL_PHONE + " TEXT ,"
				+ COL_USER_BIO + " TEXT ,"
				+ COL_PROFILE_TYPE + " TEXT ,"
				+ COL_USER_LOCATION + " TEXT ,"
				+ COL_FEEDS + " TEXT ,"
				+ COL_FOLLOWERS + " TEXT ,"
				+ COL_FOLLOWINGS + " TEXT ,"
				+ COL_IMAGE + " BLOB" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table instead of migrating it, so all stored rows are lost on any version
		// change.
		db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Inserts one profile row and returns its id, or -1 when the insert fails.
	 */
	public long insertData(String firstName, String email, String phone, String bio,
			String profileType, String location, String feeds, String followers,
			String followings, byte[] image) {
		// Stays -1 when getWritableDatabase or insert throws. insert itself also returns -1 when
		// the row cannot be written.
		long rowId = -1;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(COL_FIRST_NAME, firstName);
			cv.put(COL_EMAIL, email);
			cv.put(COL_PHONE, phone);
			cv.put(COL_USER_BIO, bio);
			cv.put(COL_PROFILE_TYPE, profileType);
			cv.put(COL_USER_LOCATION, location);
			cv.put(COL_FEEDS, feeds);
			cv.put(COL_FOLLOWERS, followers);
			cv.put(COL_FOLLOWINGS, followings);
			cv.put(COL_IMAGE, image);
			rowId = db.insert(PROFILE_TABLE_NAME, null, cv);
		} catch (Exception e) {
			Log.e("DBHelper", "insertData: " + e.toString());
		} finally {
			close();
		}
		return rowId;
	}

	/**
	 * The newest profile row, or null when the database or the row does not exist yet. A missing
	 * file is not created here, so checkDataBase() stays false until something is inserted.
	 */
	public ProfileInfo retreiveData() {
		// Checked first because opening a missing database would create the file, and
		// checkDataBase would then report true for an empty table.
		if (!checkDataBase()) {
			return null;
		}
		ProfileInfo info = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Ordering by id descending with a limit of "1" reads only the newest profile. Older
			// rows stay in the table.
			cursor = db.query(PROFILE_TABLE_NAME, null, null, null, null, null,
					KEY_ID + " DESC", "1");
			// On an empty table moveToFirst is false, so info stays null.
			if (cursor.moveToFirst()) {
				info = new ProfileInfo();
				// The INTEGER id is read back as a String, the same form update() expects for
				// rowId.
				info.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
				info.setFirstName(cursor.getString(cursor.getColumnIndex(COL_FIRST_NAME)));
				info.setUserEmail(cursor.getString(cursor.getColumnIndex(COL_EMAIL)));
				info.setPhone(cursor.getString(cursor.getColumnIndex(COL_PHONE)));
				info.setUserBio(cursor.getString(cursor.getColumnIndex(COL_USER_BIO)));
				info.setProfileType(cursor.getString(cursor.getColumnIndex(COL_PROFILE_TYPE)));
				info.setLocationText(cursor.getString(cursor.getColumnIndex(COL_USER_LOCATION)));
				info.setFeeds(cursor.getString(cursor.getColumnIndex(COL_FEEDS)));
				info.setFollowers(cursor.getString(cursor.getColumnIndex(COL_FOLLOWERS)));
				info.setFollowings(cursor.getString(cursor.getColumnIndex(COL_FOLLOWINGS)));
				info.setImage(cursor.getBlob(cursor.getColumnIndex(COL_IMAGE)));
			}
		} catch (Exception e) {
			Log.e("DBHelper", "retreiveData: " + e.toString());
		} finally {
			// The cursor is closed before the helper closes the database, so no open cursor
			// outlives it.
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return info;
	}

	/**
	 * Writes the given columns into the row with id rowId. True when a row was changed.
	 */
	public boolean update(ContentValues args, String rowId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A null rowId becomes the text "null" here and matches no integer id, so nothing
			// changes and false is returned.
			return db.update(PROFILE_TABLE_NAME, args, KEY_ID + "=?",
					new String[] { String.valueOf(rowId) }) > 0;
		} catch (Exception e) {
			Log.e("DBHelper", "update: " + e.toString());
			return false;
		} finally {
			close();
		}
	}

	/**
	 * True when the database file exists, that is once a profile has been stored.
	 */
	public boolean checkDataBase() {
		// Only the file is checked, not the rows. An existing file with an empty table still gives
		// true, and retreiveData then returns null.
		return mContext.getDatabasePath(DATABASE_NAME).exists();
	}
}
