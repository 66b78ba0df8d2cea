/*
 * Owns the SQLite file resolution.db and its plan_data table, and turns rows into Resolution
 * objects. onCreate fixes the column order that fromCursor reads by position, so the two must
 * change together. The load methods open the file read-only by path and map each row through
 * fromCursor, while deletion uses the helper's writable database. showDeleteConfirm starts a
 * dialog chain that ends in deleteById, with the result posted to a caller-supplied Handler.
 */
package com.velvitia.resolution;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import app.ui.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

class ResolutionDbHelper extends SQLiteOpenHelper {
	/**
	 * Kept for getDatabasePath in the load methods.
	 */
	private Context context = null;

	public ResolutionDbHelper(Context context) {
		super (context, "resolution.db", null, 1);
		this.context = context;
	}

	/**
	 * Convert cursor to resolution object
	 */
	public Resolution fromCursor(final Cursor cursor) {
		// Reads 35 columns by position in the order onCreate declares them. The cursor must
		// therefore come from SELECT * on plan_data and already sit on a row. Text columns are
		// URL-decoded as UTF-8.
		Resolution res = new Resolution();
		int columnIndex = 0;
		res.id = cursor.getInt(columnIndex++);
		String str = cursor.getString(columnIndex++);
		try {
			res.title = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		str = cursor.getString(columnIndex++);
		// A null or empty stored description leaves the field null from resetDefaults.
		if (str != null && str.length() > 0) {
			try {
				res.description = URLDecoder.decode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		res.itemType = cursor.getInt(columnIndex++);
		if (cursor.getInt(columnIndex++) > 0) {
			res.useDecidedDate = true;
			res.decidedDateYear = cursor.getInt(columnIndex++);
			res.decidedDateMonth = cursor.getInt(columnIndex++);
			res.decidedDateDay = cursor.getInt(columnIndex++);
		} else {
			res.useDecidedDate = false;
			// Each date flag is followed by three date columns, and skipping them keeps later
			// indexes aligned. Example: use_decided_date is index 4; when it is 0 the index moves
			// from 5 to 8, which is use_start_date.
			columnIndex += 3;
		}
		if (cursor.getInt(columnIndex++) > 0) {
			res.useStartDate = true;
			res.startDateYear = cursor.getInt(columnIndex++);
			res.startDateMonth = cursor.getInt(columnIndex++);
			res.startDateDay = cursor.getInt(columnIndex++);
		} else {
			res.useStartDate = false;
			columnIndex += 3;
		}
		if (cursor.getInt(columnIndex++) > 0) {
			res.useEndDate = true;
			res.endDateYear = cursor.getInt(columnIndex++);
			res.endDateMonth = cursor.getInt(columnIndex++);
			res.endDateDay = cursor.getInt(columnIndex++);
		} else {
			res.useEndDate = false;
			columnIndex += 3;
		}
		// run_days_type is not read
		++columnIndex;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[0] = true;
		else
			res.runDaysOfWeek[0] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[1] = true;
		else
			res.runDaysOfWeek[1] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[2] = true;
		else
			res.runDaysOfWeek[2] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[3] = true;
		else
			res.runDaysOfWeek[3] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[4] = true;
		else
			res.runDaysOfWeek[4] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[5] = true;
		else
			res.runDaysOfWeek[5] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.runDaysOfWeek[6] = true;
		else
			res.runDaysOfWeek[6] = false;
		if (cursor.getInt(columnIndex++) > 0)
			res.useReminder = true;
		else
			res.useReminder = false;
		res.priority = cursor.getInt(columnIndex++);
		res.runState = cursor.getInt(columnIndex++);
		res.runStateChangedYear = cursor.getInt(columnIndex++);
		res.runStateChangedMonth = cursor.getInt(columnIndex++);
		res.runStateChangedDay = cursor.getInt(columnIndex++);
		res.resultState = cursor.getInt(columnIndex++);
		str = cursor.getString(columnIndex++);
		if (str != null && str.length() > 0) {
			try {
				res.stateComment = URLDecoder.decode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		res.finishDateYear = cursor.getInt(columnIndex++);
		res.finishDateMonth = cursor.getInt(columnIndex++);
		res.finishDateDay = cursor.getInt(columnIndex++);
		return res;
	}

	/**
	 * Delete a row in db
	 */
	public boolean deleteById(int id) {
		// The delete runs inside a transaction. If any step throws, the stack trace is printed and
		// false is returned, and the transaction ends without being marked successful.
		SQLiteDatabase db = null;
		try {
			StringBuilder query = new StringBuilder(String.format("DELETE FROM %s WHERE _id=%d;", "plan_data", id));
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL(query.toString());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Starts the two-dialog delete chain: Yes here opens DeleteConfirmListener's second dialog,
	 * and only Yes there deletes. No on either dialog ends the chain without any message to
	 * doneHandler.
	 */
	public void showDeleteConfirm(Context applContext, final Resolution res, final Handler doneHandler, final int successWhat, final int failWhat) {
		AlertDialog.Builder builder = new AlertDialog.Builder(applContext);
		builder.setTitle(R.string.Alert);
		builder.setMessage(R.string.delete_resolution_dialog1);
		builder.setPositiveButton(R.string.Yes, new DeleteConfirmListener(this, applContext, res, successWhat, doneHandler, failWhat));
		builder.setNegativeButton(R.string.No, null);
		builder.show();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order is the positional contract for fromCursor; inserting or reordering a
		// column shifts every index read after it.
		StringBuffer str = new StringBuffer();
		str.append("CREATE TABLE ");
		str.append("plan_data");
		str.append(" (");
		str.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		str.append("title TEXT, ");
		str.append("desc TEXT, ");
		str.append("item_type INTEGER DEFAULT 0, ");
		str.append("use_decided_date INTEGER, ");
		str.append("decided_date_year INTEGER, ");
		str.append("decided_date_month INTEGER, ");
		str.append("decided_date_day INTEGER, ");
		str.append("use_start_date INTEGER, ");
		str.append("start_date_year INTEGER, ");
		str.append("start_date_month INTEGER, ");
		str.append("start_date_day INTEGER, ");
		str.append("use_end_date INTEGER, ");
		str.append("end_date_year INTEGER, ");
		str.append("end_date_month INTEGER, ");
		str.append("end_date_day INTEGER, ");
		str.append("run_days_type INTEGER, ");
		str.append("run_day_of_week_sun INTEGER, ");
		str.append("run_day_of_week_mon INTEGER, ");
		str.append("run_day_of_week_tue INTEGER, ");
		str.append("run_day_of_week_wed INTEGER, ");
		str.append("run_day_of_week_thu INTEGER, ");
		str.append("run_day_of_week_fri INTEGER, ");
		str.append("run_day_of_week_sat INTEGER, ");
		str.append("use_reminder INTEGER, ");
		str.append("priority INTEGER, ");
		str.append("run_state INTEGER, ");
		str.append("run_state_changed_date_year INTEGER, ");
		str.append("run_state_changed_date_month INTEGER, ");
		str.append("run_state_changed_date_day INTEGER, ");
		str.append("result_state INTEGER, ");
		str.append("state_comment TEXT, ");
		str.append("finish_date_year INTEGER, ");
		str.append("finish_date_month INTEGER, ");
		str.append("finish_date_day INTEGER ");
		str.append(");");
		AppUtil.logKeyValue("QUERY", str.toString());
		// A failure is printed and not rethrown.
		try {
			db.execSQL(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reuses the CREATE TABLE path; existing rows are not migrated by this code.
		onCreate(db);
	}

	/**
	 * Get latest resolution data
	 */
	public Resolution loadLatest() {
		// Opens the file directly in read-only mode rather than through the helper, and closes it
		// before returning. The query sorts by _id descending with limit 1, so the only row, if
		// any, has the highest id. On an empty table the cursor read throws, the exception is
		// caught and null is returned.
		String filePath = context.getDatabasePath("resolution.db").toString();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
		if (db == null)
			return null;
		Resolution res = null;
		Cursor cursor = null;
		try {
			StringBuffer query = new StringBuffer("SELECT * FROM plan_data ORDER BY _id DESC LIMIT 1;");
			cursor = db.rawQuery(query.toString(), null);
			cursor.moveToLast();
			res = fromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return res;
	}

	/**
	 * Get resolution data within a certain year
	 *
	 * @param year - year to filter by; 0 or less loads all
	 * @param resolutions - fetched data is applied
	 */
	public boolean loadByYear(int year, ArrayList<Resolution> resolutions) {
		// A null list gives false; a non-empty one is emptied first, so after success it holds
		// only this query's rows.
		if (resolutions == null)
			return false;
		if (resolutions.size() > 0)
			resolutions.clear();
		StringBuffer query = new StringBuffer();
		// Eight branches cover each combination of start and end flags, once for rows with
		// result_state 0 and once for rows with a result above 0. A row matches when its used
		// dates span the year: start year not after it and end year not before it. Rows with a
		// result also need finish_date_year at or after the year. Example for year Y: start Y-1,
		// end Y+1 and result 0 is included; the same row with a result and finish year Y-1 is
		// excluded.
		if (year > 0) {
			query.append("SELECT * FROM plan_data WHERE ");
			query.append("(use_start_date=1 AND use_end_date=1 AND result_state=0 AND start_date_year<=");
			query.append(year);
			query.append(" AND end_date_year>=");
			query.append(year);
			query.append(") OR ");
			query.append("(use_start_date=1 AND use_end_date=0 AND result_state=0 AND start_date_year<=");
			query.append(year);
			query.append(") OR ");
			query.append("(use_start_date=0 AND use_end_date=1 AND result_state=0 AND end_date_year>=");
			query.append(year);
			query.append(") OR ");
			query.append("(use_start_date=0 AND use_end_date=0 AND result_state=0) OR ");
			query.append("(use_start_date=1 AND use_end_date=1 AND result_state>0 AND start_date_year<=");
			query.append(year);
			query.append(" AND end_date_year>=");
			query.append(year);
			query.append(" AND finish_date_year>=");
			query.append(year);
			query.append(") OR ");
			query.append("(use_start_date=1 AND use_end_date=0 AND result_state>0 AND start_date_year<=");
			query.append(year);
			query.append(" AND finish_date_year>=");
			query.append(year);
			query.append(") OR ");
			query.append("(use_start_date=0 AND use_end_date=1 AND result_state>0 AND end_date_year>=");
			query.append(year);
			query.append(" AND finish_date_year>=");
			query.append(year);
			query.append(") OR ");
			query.append("(use_start_date=0 AND use_end_date=0 AND result_state>0 AND finish_date_year>=");
			query.append(year);
			query.append(") ");
		} else {
			query.append("SELECT * FROM plan_data ");
		}
		// Rows without a start date sort first (flag 0 before 1), then by end flag and start date,
		// with ties going to higher priority first.
		query.append("ORDER BY ");
		query.append("use_start_date, use_end_date, start_date_year, start_date_month, start_date_day, priority DESC");
		AppUtil.logKeyValue("AllListsActivity", "Query:" + query);
		String filePath = context.getDatabasePath("resolution.db").toString();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
		if (db == null)
			return false;
		try {
			Cursor cursor = db.rawQuery(query.toString(), null);
			// Rows are mapped and appended in query order. If an exception stops the loop, rows
			// already added stay in the list and false is returned.
			while (cursor.moveToNext()) {
				Resolution res = fromCursor(cursor);
				resolutions.add(res);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}

} /* class ResolutionDbHelper */
