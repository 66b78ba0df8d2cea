/*
 * Plain data holder for one resolution, goal, plan or other item, mirroring one plan_data row
 * field by field. Fields start at resetDefaults values and are filled by
 * ResolutionDbHelper.fromCursor. They feed the date and state checks here, which compare stored
 * dates with today's calendar date. putExtrasInto passes a subset of the fields, plus the computed
 * not-started flag, to an Intent.
 */
package com.velvitia.resolution;

import android.content.Context;
import android.content.Intent;

import app.ui.AppUtil;

import java.util.Calendar;

public class Resolution {
	int id;
	String title;
	String description;
	int itemType;  // 0:Resolution 1:Goal 2:Plan 3:To-Do 4:Etc
	/**
	 * Maps itemType codes 0 to 4 to localized names; any other code gives null.
	 */
	public static String getItemTypeName(Context context, int itemType) {
		String name;
		switch (itemType) {
		case 0:
			name = context.getString(R.string.Resolution);
			break;
		case 1:
			name = context.getString(R.string.Goal);
			break;
		case 2:
			name = context.getString(R.string.Plan);
			break;
		case 3:
			name = context.getString(R.string.To_Do);
			break;
		case 4:
			name = context.getString(R.string.Etc);
			break;
		default:
			name = null;
			break;
		}
		return name;
	}

	/**
	 * The year/month/day triples below only mean something when their use flag is true; otherwise
	 * they stay 0, because fromCursor skips reading them.
	 */
	boolean useDecidedDate; // if false,the day will be undecided day
	int decidedDateYear;
	int decidedDateMonth;
	int decidedDateDay;
	boolean useStartDate;
	int startDateYear;
	int startDateMonth;
	int startDateDay;
	boolean useEndDate;
	int endDateYear;
	int endDateMonth;
	int endDateDay;
	/**
	 * Returns today's Calendar day of week if today is a run day,
	 * -1 if it is not, 99 if no run day is set
	 */
	public int nextRunDayOfWeek() {
		// Scans all seven flags: any set flag counts as found, but only the flag at index today-1
		// sets the result. Example: on Tuesday (DAY_OF_WEEK 3) with only runDaysOfWeek[2] set the
		// result is 3; with only Monday set it is -1; with none set it is 99.
		Calendar cal = Calendar.getInstance();
		// 1:Sunday 2:Monday 3:Tuesday 4:Wednesday ...
		int todayWeekDay = cal.get(Calendar.DAY_OF_WEEK);
		int nextDay = -1;
		boolean isFound = false;
		for (int i = 0; i <= 6; i++) {
			if (runDaysOfWeek[i]) {
				if (todayWeekDay == i+1)
					nextDay = todayWeekDay;
				isFound = true;
			}
		}
		if (!isFound)
			return 99;
		return nextDay;
	}

	/* 0:Sunday 1:Monday 2:Tuesday 3:Wednesday ... */
	boolean[] runDaysOfWeek = { false, false, false, false, false, false, false, };
	boolean useReminder;
	int priority;
	int runState;  // 0-2: running, 3-4: finished
	int runStateChangedYear;
	int runStateChangedMonth;
	int runStateChangedDay;
	int resultState;  // 0:No Result
	String stateComment;
	int finishDateYear;
	int finishDateMonth;
	int finishDateDay;

	public Resolution() {
		resetDefaults();
	}
	/**
	 * Restores the state of a new unsaved item: id -1, type Resolution, decided date in use, no
	 * start or end date, no run days, reminder on, priority 3 and no result.
	 */
	public void resetDefaults() {
		id = -1;
		title = null;
		description = null;
		itemType = 0;
		useDecidedDate = true;
		decidedDateYear = 0;
		decidedDateMonth = 0;
		decidedDateDay = 0;
		useStartDate = false;
		startDateYear = 0;
		startDateMonth = 0;
		startDateDay = 0;
		useEndDate = false;
		endDateYear = 0;
		endDateMonth = 0;
		endDateDay = 0;
		for (int i = 0; i < 7; i++)
			runDaysOfWeek[i] = false;
		useReminder = true;
		priority = 3;
		runState = 0;
		runStateChangedYear = 0;
		runStateChangedMonth = 0;
		runStateChangedDay = 0;
		resultState = 0;  // No Result
		stateComment = null;
		finishDateYear = 0;
		finishDateMonth = 0;
		finishDateDay = 0;
	}
	/**
	 * Run-day flags are copied element by element, so the two objects do not share the array.
	 * Title and description are copied only when non-empty, so a null or empty source leaves the
	 * target's existing values in place.
	 */
	public void copyTo(Resolution res) {
		res.id = this.id;
		if (this.title != null && this.title.length() > 0)
			res.title = new String(this.title);
		if (this.description != null && this.description.length() > 0)
			res.description = new String(this.description);
		res.itemType = this.itemType;
		res.useDecidedDate = this.useDecidedDate;
		res.decidedDateYear = this.decidedDateYear;
		res.decidedDateMonth = this.decidedDateMonth;
		res.decidedDateDay = this.decidedDateDay;
		res.useStartDate = this.useStartDate;
		res.startDateYear = this.startDateYear;
		res.startDateMonth = this.startDateMonth;
		res.startDateDay = this.startDateDay;
		res.useEndDate = this.useEndDate;
		res.endDateYear = this.endDateYear;
		res.endDateMonth = this.endDateMonth;
		res.endDateDay = this.endDateDay;
		for (int i = 0; i <= 6; i++)
			res.runDaysOfWeek[i] = this.runDaysOfWeek[i];
		res.useReminder = this.useReminder;
		res.priority = this.priority;
		res.runState = this.runState;
		res.runStateChangedYear = this.runStateChangedYear;
		res.runStateChangedMonth = this.runStateChangedMonth;
		res.runStateChangedDay = this.runStateChangedDay;
		res.resultState = this.resultState;
		res.stateComment = this.stateComment;
		res.finishDateYear = this.finishDateYear;
		res.finishDateMonth = this.finishDateMonth;
		res.finishDateDay = this.finishDateDay;
	}
	public boolean isEndDateLater() {
		Calendar cal = Calendar.getInstance();
		// True only for a running item with an end date whose AppUtil.daysBetween result against
		// today's Calendar fields is above 0; any unmet condition gives false.
		if (!this.useEndDate ||
				!this.isRunningState() ||
				(AppUtil.daysBetween(
						this.endDateYear, this.endDateMonth, this.endDateDay,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)) <= 0))
			return false;
		return true;
	}
	public boolean isNotStarted() {
		Calendar cal = Calendar.getInstance();
		// True only when a start date is in use and AppUtil.daysBetween for it and today is
		// negative; with no start date it is false.
		if (!this.useStartDate ||
				(AppUtil.daysBetween(
						this.startDateYear, this.startDateMonth, this.startDateDay,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)) >= 0))
			return false;
		return true;
	}
	public boolean isFinishedState() {
		// runState 3 and 4 count as finished and 0 to 2 as running; any other value is neither.
		return (this.runState == 4 || this.runState == 3);
	}
	public boolean isRunningState() {
		return (this.runState == 0 || this.runState == 1 || this.runState == 2);
	}
	public void putExtrasInto(Intent intent) {
		intent.putExtra("title", this.title);
		intent.putExtra("itemType", this.itemType);
		intent.putExtra("useStartDate", this.useStartDate);
		intent.putExtra("startDateYear", this.startDateYear);
		intent.putExtra("startDateMonth", this.startDateMonth);
		intent.putExtra("startDateDay", this.startDateDay);
		intent.putExtra("useEndDate", this.useEndDate);
		intent.putExtra("endDateYear", this.endDateYear);
		intent.putExtra("endDateMonth", this.endDateMonth);
		intent.putExtra("endDateDay", this.endDateDay);
		// Computed at call time rather than stored, so the receiver gets the value as of sending.
		intent.putExtra("isNotStarted", this.isNotStarted());
		intent.putExtra("runState", this.runState);
		intent.putExtra("finishDateYear", this.finishDateYear);
		intent.putExtra("finishDateMonth", this.finishDateMonth);
		intent.putExtra("finishDateDay", this.finishDateDay);
		intent.putExtra("resultState", this.resultState);
	}

} /* class Resolution */
