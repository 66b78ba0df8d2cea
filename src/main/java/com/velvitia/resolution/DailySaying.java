/*
 * Picks one saying per day from a bundled SQLite file and keeps it in per-language preferences.
 * getTodaysSaying compares the current day number with the stored one and, on a new day, calls
 * selectSaying to step the stored index forward by one. selectSaying has the inner DbHelper
 * replace the installed database with the asset when the asset's meta_info version is higher,
 * count the rows of the language's table and read one row. getSaying fills the outer saying,
 * author, kind and desc fields, which are saved with the display text. On the same day those
 * fields and the text are restored from preferences without opening the database.
 */
package com.velvitia.resolution;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.ui.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DailySaying {
	/**
	 * When above zero, a "day" lasts testOffset seconds and its number is kept under a separate
	 * key, so a new saying can be forced quickly.
	 */
	private int testOffset = 0;
	/**
	 * Filled by DbHelper.getSaying or restored from preferences, and saved together with the
	 * display text by selectSaying.
	 */
	public String saying = null;
	public String kind = null;
	public String author = null;
	public String desc = null;
	
	private Context context = null;
	private String language = null;

	public DailySaying(Context context, String lang, int testOffset){
		this.context = context;
		this.language = lang;
		this.testOffset = testOffset;
	}
	
	/**
	 * Any language other than "ko" uses the English preferences, so each language keeps its own
	 * index and day.
	 */
	SharedPreferences getPreferences(){
		String prefName = "DailySayingPref_en";
		if(language.equals("ko")){
			prefName = "DailySayingPref_ko";
		}
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	String selectSaying(int changeIndex){
		if(context == null){
			return null;
		}
		// Clamps the step to -1, 0 or 1, where 0 rereads the current saying.
		if(changeIndex < -1){
			changeIndex = -1;
		}
		else if(changeIndex > 1){
			changeIndex = 1;
		}

		SharedPreferences pref = getPreferences();
		// With no stored index, the first forward step lands on 1.
		int index = pref.getInt("SelectedSayingIndex", 0) + changeIndex;
		String retString = null;

		try {
			String DbName = "daily_wise_saying_en";
			if(language.equals("ko")){
				DbName = "daily_wise_saying_kr";
			}
			DbHelper dbHelper = new DbHelper(context);
			try {
				dbHelper.updateDbIfNeeded();
			} catch (IOException e) {
				// Error is not an Exception, so this escapes the catch below and reaches the
				// caller instead of yielding null.
				throw new Error("Unable to create database.");
			}
			int numSayings = dbHelper.countSayings(DbName);
			// Indexes run from 1 to the row count and are matched against _index. With 5 rows, a
			// stored 5 plus 1 wraps to 1.
			if(index > numSayings){
				index = 1;
			}
			// moving back before the first saying wraps around to the last one
			if(index < 1){
				index = numSayings;
			}
			// Also resets and fills this object's saying, author, kind and desc fields, which are
			// stored next.
			retString = dbHelper.getSaying(DbName, index);
			dbHelper.close();

			SharedPreferences.Editor ed = pref.edit();

			ed.putInt("SelectedSayingIndex", index);
			ed.putString("TodaysSaying_Show", retString);

			ed.putString("TodaysSaying_Saying", this.saying);
			ed.putString("TodaysSaying_Author", this.author);
			ed.putString("TodaysSaying_Kind", this.kind);
			ed.putString("TodaysSaying_Desc", this.desc);

			ed.apply();
		}
		catch(Exception ex)
		{
			// An exception thrown before apply leaves the stored index and text as they were.
			return null;
		}
		return retString;
	}
	
	/**
	 * Returns the display text for the current day, selecting the next saying only when the day
	 * number differs from the stored one.
	 */
	String getTodaysSaying(){
		if(context == null){
			return null;
		}
		
		SharedPreferences pref = getPreferences();
		String key = "Day";
		if(testOffset > 0){
			key = "Day_ForTest";
		}
		long lastDay = pref.getLong(key, -1L);
		long thisDay = AppUtil.getDaysSince2000();
		if(testOffset > 0){
			Calendar c = Calendar.getInstance();
			// Divides epoch milliseconds by the period in milliseconds. With testOffset 30, the
			// number rises every 30 seconds.
			thisDay = c.getTimeInMillis() / (testOffset * 1000);
		}
		String retString = "";
		
		// lastDay defaults to -1, so the very first call always selects a saying. A failed
		// selection records no day, so the next call tries again.
		if (thisDay != lastDay) {
			retString = selectSaying(1);

			if (retString != null) {
				SharedPreferences.Editor ed = pref.edit();
				ed.putLong(key, thisDay);
				ed.apply();
			}
		} else {
			// Same day, so the fields saved by selectSaying are restored and callers see them
			// without a database read.
			this.saying = pref.getString("TodaysSaying_Saying", "");
			this.author = pref.getString("TodaysSaying_Author", "");
			this.kind = pref.getString("TodaysSaying_Kind", "");
			this.desc = pref.getString("TodaysSaying_Desc", "");

			retString = pref.getString("TodaysSaying_Show", "");
		}


		return retString;
	}

	/**
	 * Opens the installed file itself through openDatabase, and onCreate and onUpgrade are empty.
	 * As an inner class it writes the outer object's saying fields, and close must be called after
	 * use.
	 */
	class DbHelper extends SQLiteOpenHelper {
		Context context = null;
		private SQLiteDatabase database = null;
		
		public DbHelper(Context context) {
			super(context, "dailywords.db", null, 1);
			this.context = context;
		}

	    /**
	     * version is "-1" when the file at db_path is missing, cannot be opened, has no meta_info
	     * or holds a negative value. In the first row of meta_info, column 1 is the version and
	     * column 2 the date.
	     */
	    private Map readDbMeta(String db_path){
	    	Map meta = new HashMap();
			SQLiteDatabase db = null;
			Cursor cursor = null;

	    	int version = -1;
	    	String updatedDate = null;
			
			File file = new File(db_path);
			
			if(file.exists()){
				try
				{
					db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
					if(db != null)
					{
						// load version of database from meta_info table of database.
						String selectQuery = "SELECT * FROM meta_info";
						try {
							cursor = db.rawQuery(selectQuery, null);
							if(cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() >= 2)
							{
								cursor.moveToFirst();
								int ver = cursor.getInt(1);
								if(ver >= 0){
									version = ver;
								}
								updatedDate = cursor.getString(2);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						} finally {
							if(cursor != null){
								cursor.close();
							}
				        }
					}
				}
				catch(SQLiteException ex)
				{
					
	    		}
				finally
				{
					if(db != null){
						db.close();  
		    		}
				}
			}
			
			// Stored as a string, and updateDbIfNeeded parses it back with Integer.parseInt.
			meta.put("version", String.valueOf(version));
			meta.put("updatedDate", updatedDate);
			
			return meta;
	    }
	
	    /**
	     * Overwrites destFile, making its folder when missing. Returns true only after the whole
	     * asset has been written and flushed. Any failure during the copy is logged and yields
	     * false, while errors from closing the streams propagate.
	     */
	    private boolean copyDatabaseFromAssets(String destFile) throws IOException {
	    	boolean result = false;
	    	AppUtil.logKeyValue("DailyWords", "Copying database asset folder to data folder.");

	    	InputStream is = null;
		    OutputStream os = null;
		        
	        try {
	        	is = context.getAssets().open("dailywords.db");
		        
		        new File(destFile).getParentFile().mkdirs();
				os = new FileOutputStream(destFile);
		
		        byte[] buffer = new byte[1024]; 
		        int length; 
		
		        // read returns -1 at the end of the stream. A 2500-byte asset is written as 1024,
		        // 1024 and 452 bytes.
		        while ((length = is.read(buffer)) > 0) {
		        	os.write(buffer, 0, length); 
		        }
		        os.flush();
		        
				result = true;
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        } finally {
	        	if (os != null) {
	        		os.close(); 
	        	}
	        	if (is != null) {
	        		is.close(); 
	        	}
	        }
	        return result;
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    }
	 
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    }
	    
	    @Override
	    public synchronized void close() 
	    {
	    	// Releases the handle opened by openDatabase before the base helper closes its own.
	    	if (database != null)
	    		database.close();
	 
	    	super.close();
	    }
	    
		/**
		 * Compares the installed file's version with the bundled one, read from a copy of the
		 * asset in the cache folder, since SQLite opens only files. A missing or damaged installed
		 * file, or an older one, is replaced by the asset, and the asset's meta is recorded.
		 */
		public void updateDbIfNeeded() throws IOException  
		{
			String dbPath = context.getDatabasePath("dailywords.db").toString();
	    	Map readDbMeta = readDbMeta(dbPath);
			String assetPath = new File(context.getCacheDir(), "dailywords.db").toString();
			// If the cache copy fails, the installed meta is used as the asset's, so the versions
			// match and only an invalid installed file leads to a copy.
			Map assetMeta = copyDatabaseFromAssets(assetPath) ? readDbMeta(assetPath) : readDbMeta;
			// The cache copy is only needed for reading its meta and is removed at once.
			new File(assetPath).delete();
			SharedPreferences pref = context.getSharedPreferences("DailySayingConfPref", Context.MODE_PRIVATE);
			
			// The recorded version and date are only logged here and take no part in the decision
			// below.
			int prevDbVersion = pref.getInt("DbVersion", -1);
			String prevDbUpdatedDate = pref.getString("DbUpdatedDate", null);
			
			AppUtil.logKeyValue("DailyWords", "PrevVersion: " + Integer.toString(prevDbVersion)
					+ " Updated date: " + (prevDbUpdatedDate == null ? "none" : prevDbUpdatedDate));
			AppUtil.logKeyValue("DailyWords", "DB version: " + readDbMeta.get("version")
					+ " Updated date: " + (readDbMeta.get("updatedDate") != null ? readDbMeta.get("updatedDate") : "none"));
			
			int dbVersion = 0;
			// readDbMeta always stores a number string, so a missing installed file gives -1.
			String version = (String)readDbMeta.get("version");
			if(version != null){
				dbVersion = Integer.parseInt(version);
			}
			int assetVersion = Integer.parseInt((String)assetMeta.get("version"));
			String updatedDate = (String)assetMeta.get("updatedDate");
			
			boolean isInvalidDbVersion = (dbVersion < 0) ? true : false;
			
			// Installed 3 with asset 4 copies, installed -1 copies whatever the asset version, and
			// installed 4 with asset 4 keeps the file. Preferences change only after a successful
			// copy.
			if(isInvalidDbVersion || (assetVersion > dbVersion)){
				if(copyDatabaseFromAssets(dbPath)){
					SharedPreferences.Editor ed = pref.edit();
					ed.putInt("DbVersion", assetVersion);
					ed.putString("DbUpdatedDate", updatedDate);
					ed.apply();
				}
			}
	    }
	    
		/**
		 * Returns the row count of tableName, or -1 when the query fails, opening the database on
		 * first use.
		 */
		public int countSayings(String tableName){
			if(database == null){
				openDatabase();
			}

			int count = 0;
			String selectQuery = "SELECT count(*) FROM " + tableName;
			Cursor cursor = null;

			try {
		        cursor = database.rawQuery(selectQuery, null);
		        cursor.moveToFirst();
				count = cursor.getInt(0);
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			} finally {
				if(cursor != null)
				{
					cursor.close();
				}
			}
			
			return count;
		}
		
		/**
		 * Builds the display text for the row whose _index equals index. Column 1 is the saying, 2
		 * the author, 4 and 3 form kind and 5 the description. Saying "A", author "B" and a
		 * description give "A -B [", then the Show_Meaning text, then "]".
		 */
		public String getSaying(String tableName, int index){
			String retval = null;
	        StringBuffer sb = new StringBuffer();
	        Cursor cursor = null;
	        
			if(database == null){
				openDatabase();
			}

			try {
				String selectQuery = "SELECT * FROM " + tableName + " WHERE _index=" + index;
		        cursor = database.rawQuery(selectQuery, null);
		        cursor.moveToFirst();
		        
		        // Reset first, so a missing row leaves empty fields rather than the previous
		        // saying's. The next getString then throws and null is returned.
		        saying = "";
				author = "";
				kind = "";
				desc = "";
		        
		        boolean isAppended = false;
		        if(cursor.getString(1) != null){
		        	saying = cursor.getString(1);
		        	sb.append(cursor.getString(1));
		        }
		        if(cursor.getString(2) != null){
		        	sb.append(" -");
		        	sb.append(cursor.getString(2));
		        	author = cursor.getString(2);
		        	isAppended = true;
		        }
		        // Columns 4 and 3 enter the text only when there is no author. With no author, 4 =
		        // "X" and 3 = "Y" give "saying -X Y", while kind is "X Y" either way.
		        if(cursor.getString(4) != null){
		        	if(author == null || author.length() <= 0){
			        	if (!isAppended) {
				        	sb.append(" -");
			        	}
						else {
				        	// Reached when column 2 is an empty string: " -" was already added, so
				        	// column 4 follows a slash.
				        	sb.append("/");
			        	}
			        	sb.append(cursor.getString(4));
			        	isAppended = true;
		        	}
		        	kind = cursor.getString(4) + " ";
		        }
		        if(cursor.getString(3) != null){
		        	if(author == null || author.length() <= 0){
				        if (!isAppended) {
				        	sb.append(" -");
				        }
						else {
				        	sb.append(" ");
				        }
				        sb.append(cursor.getString(3));
		        	}
		        	kind = kind + cursor.getString(3);
		        }
		        if(cursor.getString(5) != null){
		        	sb.append(" [");
		        	sb.append(context.getString(R.string.Show_Meaning));
		        	sb.append("]");
		        	desc = cursor.getString(5);
		        }
		        
		        retval = sb.toString();
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		    	if (cursor != null)
		    	{
		    		cursor.close();
		    	}
		    }
			return retval;
		}

		/**
		 * Opens read-only. countSayings and getSaying call this lazily, and close releases it.
		 */
		public void openDatabase(){
			String db_path = context.getDatabasePath("dailywords.db").toString();
			database = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
		}
	}

}
