/*
 * Shows one plan_data row in detail, lets the user change its running or finished state, and
 * reports what happened back to the launching screen. onCreate reads the row id from the intent
 * and calls loadRecord, which fills planData, draws the fixed fields through showRecord and then
 * picks one of three state panels through updateStateViews. changeRunState or saveResult writes
 * each state change to the database, sets isStateChanged and reloads the row, so the screen shows
 * what was stored. Every exit goes through the overridden finish, which turns the isEdited,
 * isDeleted and isStateChanged flags into extras on the result intent.
 */
package com.velvitia.resolution;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class OneDetailActivity extends AppCompatActivity {
    /**
     * All three response flags hold 1, and finish adds each extra only when its flag is set, so
     * the receiver has to test whether the key is present rather than read its value.
     */
    private static final int RESPONSE_FLAG_DELETE = 1;
    private static final int RESPONSE_FLAG_RUN_EDIT = 1;
    private static final int RESPONSE_FLAG_STATE_CHANGED = 1;
    /**
     * Message codes handed to the delete confirmation so it can report back through resultHandler.
     */
    private static final int WHAT_DELETE_FINISHED = 500;
    private static final int WHAT_DELETE_SUCCEED = 501;
    private String title;
    private Resolution planData;
    private ResolutionDbHelper databaseHelper;
    /**
     * Stays -1 until onCreate reads the id from the intent; onDeleteButtonClick refuses to delete
     * while it is negative.
     */
    private int recordId = -1;
    private ResultDialog stateDialog = null;
    private AlertDialog dialog = null;
    /**
     * These three flags are read only by finish, to decide which response extras to attach.
     */
    private boolean isDeleted = false;
    private boolean isEdited = false;
    private boolean isStateChanged = false;
    private final ResultHandler resultHandler = new ResultHandler(this);

    /**
     * Holds the activity weakly, so a message delivered after the activity is gone is dropped
     * instead of touching a dead screen.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<OneDetailActivity> activityRef;

        ResultHandler(OneDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OneDetailActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case OneDetailActivity.WHAT_DELETE_FINISHED:
                    // The flag must be set before finish, because finish reads it to add
                    // RESPONSE_FLAG_DELETE to the result.
                    activity.isDeleted = true;
                    activity.finish();
                    break;

                case OneDetailActivity.WHAT_DELETE_SUCCEED:
                    Toast.makeText(activity, R.string.delete_succeed, Toast.LENGTH_SHORT).show();
                    break;
                }
        }
    }

    /**
     * No editing happens on this screen; marking isEdited and finishing makes the result intent
     * carry RESPONSE_FLAG_RUN_EDIT.
     */
    private void onEditButtonClick(View v) {
        isEdited = true;
        finish();
    }

    private void onCloseButtonClick(View v) {
        finish();
    }

    private void onDeleteButtonClick(View v) {
        if (databaseHelper == null) {
            Toast.makeText(this, R.string.db_open_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (recordId < 0) {
            Toast.makeText(this, R.string.invalid_record_id,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The helper handles confirmation and deletion, and reports through resultHandler with
        // WHAT_DELETE_SUCCEED for the toast and WHAT_DELETE_FINISHED to close the screen.
        databaseHelper.showDeleteConfirm(this, planData, resultHandler,
                OneDetailActivity.WHAT_DELETE_FINISHED,
                OneDetailActivity.WHAT_DELETE_SUCCEED);
    }

    /**
     * Reads one row by _id. The id is an int formatted with %d, so no quoting is involved. If no
     * row matches, the screen says so and closes.
     */
    private void loadRecord(int id) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String sql = String.format("SELECT * FROM plan_data WHERE _id = %d;", id);
        Cursor cursor = db.rawQuery(sql, null);

        // Only the first matching row is read; with no match, planData keeps its earlier value,
        // which on the first load is still null and so triggers the check below.
        if (cursor.moveToNext()) {
            planData = databaseHelper.fromCursor(cursor);
            this.title = planData.title;
            showRecord(planData);
        }

        cursor.close();
        db.close();

        if (planData == null) {
            Toast.makeText(this, R.string.invalid_record_id, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Reached only when planData is set, since every state panel reads it.
        updateStateViews();
    }

    /**
     * Writes the finished-state fields that the result dialog in showStateDialog put into planData
     * back to the row identified by recordId.
     */
    private void saveResult() {
        StringBuffer sb = new StringBuffer();

        sb.append("UPDATE ");
        sb.append("plan_data");
        sb.append(" SET ");

        sb.append("run_state=");
        sb.append(planData.runState);
        sb.append(",");
        sb.append("run_state_changed_date_year=");
        sb.append(planData.runStateChangedYear);
        sb.append(",");
        sb.append("run_state_changed_date_month=");
        sb.append(planData.runStateChangedMonth);
        sb.append(",");
        sb.append("run_state_changed_date_day=");
        sb.append(planData.runStateChangedDay);
        sb.append(",");
        sb.append("result_state=");
        sb.append(planData.resultState);
        sb.append(",");
        sb.append("state_comment=");
        String encodedStateComment = null;
        // The comment is URL-encoded as UTF-8 before it goes between single quotes; encoding turns
        // spaces and apostrophes into escape sequences, so "it's done" is stored as it%27s+done
        // and no bare quote reaches the SQL text. A null, empty or unencodable comment is stored
        // as NULL.
        if (planData.stateComment != null && planData.stateComment.length() > 0) {
            try {
                encodedStateComment = URLEncoder.encode(planData.stateComment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (encodedStateComment != null && encodedStateComment.length() > 0) {
                sb.append("'");
                sb.append(encodedStateComment);
                sb.append("'");
            } else {
                sb.append("NULL");
            }
        } else {
            sb.append("NULL");
        }
        sb.append(",");
        sb.append("finish_date_year=");
        sb.append(planData.finishDateYear);
        sb.append(",");
        sb.append("finish_date_month=");
        sb.append(planData.finishDateMonth);
        sb.append(",");
        sb.append("finish_date_day=");
        sb.append(planData.finishDateDay);

        sb.append(" WHERE _id=");
        sb.append(recordId);
        sb.append(";");

        AppUtil.logKeyValue("Result Update Query", sb.toString());

        // A separate helper is opened for this write and closed right after; the field helper
        // stays open until onDestroy.
        ResolutionDbHelper databaseHelper = new ResolutionDbHelper(this);
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL(sb.toString());
            // Without this call, endTransaction rolls the update back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        } finally {
            db.endTransaction();
        }

        databaseHelper.close();

        // Set even when the update failed; the reload below shows whatever the row really holds.
        isStateChanged = true;

        loadRecord(recordId);
    }

    /**
     * Fills the fields that do not depend on the running state. It runs again on every reload, so
     * each view is overwritten, not added to.
     */
    private void showRecord(Resolution resolution) {
        TextView tvTitle = (TextView)this.findViewById(R.id.tvTitleContent);
        tvTitle.setText(resolution.title);
        EditText edDescription = (EditText)this.findViewById(R.id.etDescContent);
        edDescription.setText(resolution.description);

        TextView tvItemType = (TextView)this.findViewById(R.id.tvItemTypeContent);
        // Values outside 0 to 4 leave the text as it was.
        switch (resolution.itemType) {
            case 0:
                tvItemType.setText(R.string.Resolution);
                break;
            case 1:
                tvItemType.setText(R.string.Goal);
                break;
            case 2:
                tvItemType.setText(R.string.Plan);
                break;
            case 3:
                tvItemType.setText(R.string.To_Do);
                break;
            case 4:
                tvItemType.setText(R.string.Etc);
                break;
        }

        if (resolution.useDecidedDate) {
            String decidedDate = AppUtil.formatDate(this, true,
                    resolution.decidedDateYear, resolution.decidedDateMonth, resolution.decidedDateDay);
            TextView tvDecidedDate = (TextView)this.findViewById(R.id.tvDecidedDateContent);
            tvDecidedDate.setText(decidedDate);
        }

        // Builds the period text: a start date alone gives "start~", an end date alone gives
        // "~end", both give "start~end", and neither falls back to the indefinite-date string.
        StringBuffer sb = new StringBuffer();

        boolean hasStartDate = false;
        if (resolution.useStartDate) {
            sb.append(AppUtil.formatDate(this, true,
                    resolution.startDateYear, resolution.startDateMonth, resolution.startDateDay));
            hasStartDate = true;
        }

        if (hasStartDate) {
            sb.append("~");
        }

        if (resolution.useEndDate) {
            if (!resolution.useStartDate) {
                sb.append("~");
            }

            sb.append(AppUtil.formatDate(this, true,
                    resolution.endDateYear, resolution.endDateMonth, resolution.endDateDay));
        }

        TextView tvPeriod = (TextView)this.findViewById(R.id.tvPeriodContent);

        if (sb.length() > 0) {
            tvPeriod.setText(sb);
        } else {
            tvPeriod.setText(R.string.date_Not_Indefinite);
        }

        // The list order is Calendar day number minus one, so index 0 is Sunday and index 6 is
        // Saturday.
        ArrayList<TextView> dayOfWeekTextViews = new ArrayList<>();
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDaySun));
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDayMon));
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDayTue));
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDayWed));
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDayThu));
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDayFri));
        dayOfWeekTextViews.add((TextView) this.findViewById(R.id.tvRunDaySat));

        TextView nonWeek = (TextView)findViewById(R.id.tvRunDayNA);
        nonWeek.setTextColor(0xFF505050);
        nonWeek.setBackgroundColor(0xFFE5E5E5);

        // Every day cell and the no-weekday cell are first reset to grey, which clears highlights
        // left from an earlier load.
        for (int i = Calendar.SUNDAY - Calendar.SUNDAY; i <= Calendar.SATURDAY - Calendar.SUNDAY; i++) {
            TextView selectedDay = dayOfWeekTextViews.get(i);
            selectedDay.setBackgroundColor(0xFFE5E5E5);
            selectedDay.setTextColor(0xFF505050);
        }

        int nextRunDay = resolution.nextRunDayOfWeek();
        // A value of 99 highlights only the no-weekday cell and skips the weekday loop.
        if (nextRunDay == 99) {
            nonWeek.setBackgroundColor(0xFF50C0FF);
            nonWeek.setTextColor(0xFFFFFFFF);
        } else {
            for (int i = Calendar.SUNDAY - Calendar.SUNDAY; i <= Calendar.SATURDAY - Calendar.SUNDAY; i++) {
                TextView selectedDay = dayOfWeekTextViews.get(i);
                if (resolution.runDaysOfWeek[i]) {
                    selectedDay.setBackgroundColor(0xFF50C0FF);
                    selectedDay.setTextColor(0xFFFFFFFF);

                    // nextRunDay uses Calendar numbering with Sunday as 1, so index i matches when
                    // nextRunDay equals i + 1; Wednesday is index 3 and value 4. That day keeps
                    // its blue background but gets yellow text.
                    if (nextRunDay == (i + 1)) {
                        selectedDay.setTextColor(0xFFFFFF00);
                    }
                }
            }
        }

        RatingBar ratingBar = (RatingBar)this.findViewById(R.id.rbarPriority);
        ratingBar.setRating(resolution.priority);
    }

    /**
     * Hands the whole record to the share popup as intent extras.
     */
    private void shareRecord() {
        if (planData == null) {
            return;
        }
        Intent intent = new Intent(this, ShareResolutionPopupActivity.class);
        planData.putExtrasInto(intent);
        startActivity(intent);
    }

    /**
     * Called with the ongoing states 0 to 2, and with whatever state is picked in the return
     * dialog; choosing the state the item already has does nothing.
     */
    private void changeRunState(int state) {
        if (state == planData.runState) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();

        sb.append("UPDATE ");
        sb.append("plan_data");
        sb.append(" SET ");
        sb.append("run_state=");
        sb.append(state);
        sb.append(",");
        sb.append("run_state_changed_date_year=");
        // Stores today's date; Calendar.MONTH is zero-based, so January is stored as 0.
        sb.append(cal.get(Calendar.YEAR));
        sb.append(",");
        sb.append("run_state_changed_date_month=");
        sb.append(cal.get(Calendar.MONTH));
        sb.append(",");
        sb.append("run_state_changed_date_day=");
        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        sb.append(",");
        // Any earlier grade is cleared, because the item is back in an ongoing state.
        sb.append("result_state=0");
        sb.append(" WHERE _id=");
        sb.append(recordId);
        sb.append(";");

        AppUtil.logKeyValue("State Update Query", sb.toString());

        ResolutionDbHelper databaseHelper = new ResolutionDbHelper(this);
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL(sb.toString());
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        } finally {
            db.endTransaction();
        }

        databaseHelper.close();

        isStateChanged = true;

        loadRecord(recordId);
    }

    /**
     * Builds the text for runState 4 (completed, finish date and grade) or runState 3 (failed,
     * grade and finish date); each known grade code picks a text and a medal or failure icon.
     */
    private void showCompletedState() {
        int resId = 0;
        TextView tvCurState = (TextView)this.findViewById(R.id.tvCurrState);
        StringBuffer sbState = new StringBuffer();
        ImageView ivStateIcon = (ImageView)this.findViewById(R.id.ivStateIcon);
        String finishDate = AppUtil.formatDate(this, true,
                planData.finishDateYear, planData.finishDateMonth, planData.finishDateDay);

        // Example: runState 4 with resultState 20 reads "<Completed> - <date>", a line break,
        // "<Achievement level>:<Good>", and shows the silver icon. A grade not listed below leaves
        // the text ending at the colon.
        if (planData.runState == 4) {
            // 완료됨
            sbState.append(getString(R.string.run_state_Completed));
            sbState.append(" - ");
            sbState.append(finishDate);
            sbState.append("\n");
            sbState.append(getString(R.string.Achievement_level));
            sbState.append(":");

            // 결과(등급):
            switch(planData.resultState) {
                case 10: //매우 좋음
                    sbState.append(getString(R.string.result_state_VeryGood));
                    resId = R.drawable.ic_table_state_res_gold;
                    break;
                case 20: // 좋음
                    sbState.append(getString(R.string.result_state_Good));
                    resId = R.drawable.ic_table_state_res_silver;
                    break;
                case 30: // 대충 그런대로
                    sbState.append(getString(R.string.result_state_NotBad));
                    resId = R.drawable.ic_table_state_res_bronze;
                    break;
                case 40: // 겨우
                    sbState.append(getString(R.string.result_state_Barely));
                    resId = R.drawable.ic_table_state_res_iron;
                    break;
            }
        } else if (planData.runState == 3) {
            // 실패함

            switch (planData.resultState) {
                case 50:
                    sbState.append(getString(R.string.result_state_Failed));
                    resId = R.drawable.ic_table_state_res_failed;
                    break;

                case 60:
                    sbState.append(getString(R.string.result_state_GiveUp));
                    resId = R.drawable.ic_table_state_res_giveup;
                    break;

                default:
                    // nothing to do.
                    break;
            }

            sbState.append(" - ");
            sbState.append(finishDate);
        }

        tvCurState.setText(sbState);
        // Keep the current icon when no result state matched.
        if (resId != 0) {
            ivStateIcon.setImageResource(resId);
        }
    }

    /**
     * For an item that has not started, shows the not-period text and the ready icon.
     */
    private void showNotPeriodState() {
        TextView tvCurState = (TextView)this.findViewById(R.id.tvCurrState);
        tvCurState.setText(R.string.NotPeriod);

        ImageView ivStateIcon = (ImageView)this.findViewById(R.id.ivStateIcon);
        ivStateIcon.setImageResource(R.drawable.ic_table_state_ready);
    }

    /**
     * Describes an ongoing item: either expired, or the day count since the start followed by the
     * current run state.
     */
    private void showRunningState() {
        TextView tvCurState = (TextView)this.findViewById(R.id.tvCurrState);
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();

        Boolean isExpired = false;
        ImageView ivStateIcon = (ImageView)this.findViewById(R.id.ivStateIcon);

        if (planData.useEndDate) {
            // A positive difference between the end date and today counts as expired.
            int periodDiff = AppUtil.daysBetween(
                    planData.endDateYear, planData.endDateMonth, planData.endDateDay,
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            if (periodDiff > 0) {
                sb.append(getString(R.string.Expired));
                isExpired = true;
                ivStateIcon.setImageResource(R.drawable.ic_table_state_expired);

                // 기간 종료되었으므로, 상태 변경 버튼들을 숨김
                TableLayout taRunningStateButtons = (TableLayout)findViewById(R.id.runStateButtonsAreaLayout);
                // The cast assumes the button table sits directly inside a LinearLayout. The table
                // is removed, not hidden, so it stays gone for the rest of this activity even if a
                // later reload finds the item no longer expired.
                LinearLayout ln = (LinearLayout)taRunningStateButtons.getParent();
                ln.removeView(taRunningStateButtons);
            }
        }

        if (!isExpired) {
            if (planData.useStartDate) {
                int startDaysDiff = AppUtil.daysBetween(
                        planData.startDateYear, planData.startDateMonth, planData.startDateDay,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // The count starts at 1: a zero difference, meaning the start is today, shows as
                // the 1st day.
                ++startDaysDiff; // 1 더함.
                String dayStr;

                // Korean gets its own day-count format; every other language gets an English
                // ordinal such as "The 3rd day(s)."
                String locale = AppUtil.getLanguageCode(this);
                if (locale.equals("ko")) {
                    dayStr = String.format("%d일째, ", startDaysDiff);
                } else {
                    dayStr = "The " + AppUtil.getOrdinal(startDaysDiff) + " day(s).";
                }

                sb.append(dayStr);
            }

            switch (planData.runState) {
                case 0:
                    sb.append(getString(R.string.run_state_Good));
                    ivStateIcon.setImageResource(R.drawable.ic_table_state_good);
                    break;
                case 1:
                    sb.append(getString(R.string.run_state_NotBad));
                    ivStateIcon.setImageResource(R.drawable.ic_table_state_notbad);
                    break;
                case 2:
                    sb.append(getString(R.string.run_state_NotGood));
                    ivStateIcon.setImageResource(R.drawable.ic_table_state_notgood);
                    break;
                // States 4 and 3 add text here but keep whatever icon is already shown.
                case 4:
                    sb.append(getString(R.string.run_state_Completed));
                    break;
                case 3:
                    sb.append(getString(R.string.run_state_Failed));
                    break;
            }
        }

        tvCurState.setText(sb);
    }

    /**
     * Picks one of three panels: not started (both button areas hidden), finished as 4 or 3
     * (result buttons and saved comment shown), or ongoing (run-state buttons shown). The
     * not-started test comes first, so it wins even over a finished state.
     */
    private void updateStateViews() {
        ViewGroup taCompletedStateButtons = (ViewGroup)findViewById(R.id.completedStateButtonsAreaLayout);
        ViewGroup taRunningStateButtons = (ViewGroup)findViewById(R.id.runningStateButtonsAreaLayout);

        if (planData.isNotStarted()) {
            taCompletedStateButtons.setVisibility(View.GONE);
            taRunningStateButtons.setVisibility(View.GONE);

            showNotPeriodState();

        } else if (planData.runState == 4 ||
            planData.runState == 3) {
            taCompletedStateButtons.setVisibility(View.VISIBLE);
            taRunningStateButtons.setVisibility(View.GONE);

            String stateComment = planData.stateComment;
            // A null or empty comment leaves the edit box as it was.
            if (stateComment != null && stateComment.length() > 0) {
                EditText etComment = (EditText) findViewById(R.id.edtComment);
                etComment.setText(planData.stateComment);
            }

            showCompletedState();

        } else {
            taCompletedStateButtons.setVisibility(View.GONE);
            taRunningStateButtons.setVisibility(View.VISIBLE);

            showRunningState();
        }
    }

    /**
     * The dialog is kept in a field so that onClickStateButtonInChangeRunningStateAgainDialog can
     * dismiss it before it applies the chosen state.
     */
    public void showReturnStateDialog() {
        ViewGroup content = (ViewGroup)View.inflate(this,
                R.layout.change_running_state_again_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.setTitle(R.string.Select_a_running_state_to_return)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OneDetailActivity.this.dialog = null;
                    }
                })
                .show();
    }

    /**
     * Only 4 (completed) and 3 (failed) open the dialog; any other value returns early.
     */
    public void showStateDialog(int resultType) {
        stateDialog = new ResultDialog(this);
        if (resultType != 4 &&
            resultType != 3) {
            return;
        }

        stateDialog.setup(resultType, planData.resultState, planData.stateComment,
                planData.finishDateYear, planData.finishDateMonth, planData.finishDateDay);
        stateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResultDialog d = (ResultDialog)dialog;
                if (d.resultType == 4 ||
                    d.resultType == 3) {
                    planData.runState = d.resultType;
                    planData.resultState = d.resultCode;
                    // The date picked in the dialog becomes both the state-change date and the
                    // finish date.
                    planData.runStateChangedYear = d.year;
                    planData.finishDateYear = d.year;
                    planData.runStateChangedMonth = d.month;
                    planData.finishDateMonth = d.month;
                    planData.runStateChangedDay = d.day;
                    planData.finishDateDay = d.day;

                    EditText et = (EditText)d.findViewById(R.id.edtComment);
                    if (et.getTextSize() > 0) {
                        planData.stateComment = et.getText().toString();
                    } else {
                        planData.stateComment = null;
                    }

                    // saveResult writes these fields, sets isStateChanged and reloads the screen.
                    saveResult();
                }

                // Both buttons clear the field, so the reference is dropped once the dialog is
                // answered.
                OneDetailActivity.this.stateDialog = null;
            }
        });

        stateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OneDetailActivity.this.stateDialog = null;
            }
        });

        stateDialog.show();
    }

    /**
     * Every close goes through here, so the result always carries recordId and title, while each
     * of the three flag extras is added only when its flag is set.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("recordId", recordId);
        intent.putExtra("title", title);

        if (isEdited) {
            intent.putExtra("RESPONSE_FLAG_RUN_EDIT", RESPONSE_FLAG_RUN_EDIT);
        }

        if (isDeleted) {
            intent.putExtra("RESPONSE_FLAG_DELETE", RESPONSE_FLAG_DELETE);
        }

        if (isStateChanged) {
            intent.putExtra("RESPONSE_FLAG_STATE_CHANGED", RESPONSE_FLAG_STATE_CHANGED);
        }

        // The result code is always 1; the caller tells outcomes apart only by the extras.
        setResult(1, intent);

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the share button is handled; any other id is ignored.
     */
    public void onClickButtons(View v) {
        switch(v.getId()) {
            case R.id.ibtnShare:
                shareRecord();
                break;
        }
    }

    /**
     * Asks for confirmation before it offers the dialog for picking a state to return to.
     */
    public void onClickReturnState(View view) {
        new AlertDialog.Builder(this).setTitle(R.string.Return)
                .setMessage(R.string.Do_you_want_to_change_the_finished_state_to_)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showReturnStateDialog();
                    }
                })
                .setNegativeButton(R.string.No, null)
                .show();
    }

    /**
     * States 0 to 2 are saved at once, while 4 and 3 need a grade and date and so go through the
     * result dialog.
     */
    public void onClickStateButton(View v) {
        int resultType;
        switch(v.getId()) {
            case R.id.ibtnStateGood:
                changeRunState(0);
                return;

            case R.id.ibtnStateNotBad:
                changeRunState(1);
                return;

            case R.id.ibtnStateNotGood:
                changeRunState(2);
                return;

            case R.id.ibtnStateCompleted:
                resultType = 4;
                break;

            case R.id.ibtnStateFailed:
                resultType = 3;
                break;

            default:
                return;
        }

        showStateDialog(resultType);
    }

    /**
     * Needs showReturnStateDialog to have stored the dialog; the dialog is dismissed before the
     * state change, so the reload runs with it closed.
     */
    public void onClickStateButtonInChangeRunningStateAgainDialog(View v) {
        dialog.dismiss();
        dialog = null;
        onClickStateButton(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_detail);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is missing.
        this.recordId = extras.getInt("planDataDB_ID");

        databaseHelper = new ResolutionDbHelper(this);

        // If no row matches, loadRecord already calls finish, but the listeners below are still
        // attached.
        loadRecord(recordId);

        Button editButton = findViewById(R.id.editButton);
        // Each button may be absent from the layout, and a missing one is skipped.
        if (editButton != null) {
            editButton.setOnClickListener(this::onEditButtonClick);
        }

        ImageButton closeButton = findViewById(R.id.closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseButtonClick);
        }

        ImageButton deleteButton = findViewById(R.id.deleteButton);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this::onDeleteButtonClick);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the helper created in onCreate; the helpers opened for writes are closed where
        // they are used.
        super.onDestroy();

        // 데이터베이스 닫기
        databaseHelper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with increment in onResume, so the shared counter follows resumed screens; the
        // alarm receiver logs this count.
        AppUtil.decrement();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.increment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
