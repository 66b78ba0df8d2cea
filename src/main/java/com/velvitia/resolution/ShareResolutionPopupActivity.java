/*
 * Builds a shareable card for one resolution from intent extras and lets the user share an image
 * of it. onCreate sets the app name and calls showResolution. showResolution writes the type,
 * title, period, result and state texts and a state icon into the layout. Without a "title" extra
 * it stops early, and the rest stays as laid out. Posting captures the shareContainer view as a
 * bitmap and passes it to AppUtil.shareBitmap. Any activity result delivered back here closes the
 * popup, as the cancel button does, without animation.
 */
package com.velvitia.resolution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.ui.AppUtil;

import java.util.Calendar;

public final class ShareResolutionPopupActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        finish();
        overridePendingTransition(0, 0);
    }

    public final void onClickButtonCancel(final View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Captures the card as currently drawn, so showResolution must already have filled it.
     */
    public final void onClickButtonPost(final View v) {
        LinearLayout linearLayout = findViewById(R.id.shareContainer);
        AppUtil.shareBitmap(this, AppUtil.captureView(linearLayout));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_resolution_popup);

        TextView appNameText = findViewById(R.id.appNameText);
        appNameText.setText(getString(R.string.app_name));

        showResolution();
    }

    private void showResolution() {
        String tmpTitle;
        int tmpItemType;

        boolean tmpUseStartDate;
        int tmpStartDateYear;
        int tmpStartDateMonth;
        int tmpStartDateDay;

        boolean tmpUseEndDate;
        int tmpEndDateYear;
        int tmpEndDateMonth;
        int tmpEndDateDay;

        boolean tmpIsNotStarted;
        int tmpRunState;

        int tmpFinishDateYear;
        int tmpFinishDateMonth;
        int tmpFinishDateDay;
        int tmpResultState;

        tmpTitle = getIntent().getStringExtra("title");
        if (tmpTitle == null) {
            return;
        }

        // When extras are absent, the defaults apply: item type 4 hides the type label, run state
        // is 0, result state is 20, and every date part is 0.
        tmpItemType = getIntent().getIntExtra("itemType", 4);

        tmpUseStartDate = getIntent().getBooleanExtra("useStartDate", false);
        tmpStartDateYear = getIntent().getIntExtra("startDateYear", 0);
        tmpStartDateMonth = getIntent().getIntExtra("startDateMonth", 0);
        tmpStartDateDay = getIntent().getIntExtra("startDateDay", 0);

        tmpUseEndDate = getIntent().getBooleanExtra("useEndDate", false);
        tmpEndDateYear = getIntent().getIntExtra("endDateYear", 0);
        tmpEndDateMonth = getIntent().getIntExtra("endDateMonth", 0);
        tmpEndDateDay = getIntent().getIntExtra("endDateDay", 0);

        tmpIsNotStarted = getIntent().getBooleanExtra("isNotStarted", false);
        tmpRunState = getIntent().getIntExtra("runState", 0);

        tmpFinishDateYear = getIntent().getIntExtra("finishDateYear", 0);
        tmpFinishDateMonth = getIntent().getIntExtra("finishDateMonth", 0);
        tmpFinishDateDay = getIntent().getIntExtra("finishDateDay", 0);
        tmpResultState = getIntent().getIntExtra("resultState", 20);

        StringBuffer tmpSbType = new StringBuffer();
        StringBuffer tmpSbPeriod = new StringBuffer();
        StringBuffer tmpSbResult = new StringBuffer();
        StringBuffer tmpSbState = new StringBuffer();

        // Type
        if (tmpItemType != 4) {
            tmpSbType.append("[");
            if ("ko".equals(AppUtil.getLanguageCode(this))) {
                tmpSbType.append(getString(R.string.My));
                tmpSbType.append(" ");
            }
            tmpSbType.append(Resolution.getItemTypeName(this, tmpItemType));
            tmpSbType.append("]");

            TextView typeText = findViewById(R.id.typeText);
            typeText.setText(tmpSbType);
        }

        // Title
        TextView titleText = findViewById(R.id.titleText);
        titleText.setText(tmpTitle);

        // Period
        if (!tmpUseStartDate || !tmpUseEndDate) {
            tmpSbPeriod.append(getString(R.string.Period) + " : ");
        }
        boolean isDivUsed = false;
        if(tmpUseStartDate) {
            tmpSbPeriod.append(AppUtil.formatDate(this, true, tmpStartDateYear, tmpStartDateMonth, tmpStartDateDay));
            isDivUsed = true;
        }
        if(isDivUsed) tmpSbPeriod.append("~");
        if(tmpUseEndDate) {
            if(!tmpUseStartDate) {
                tmpSbPeriod.append("~");
            }
            tmpSbPeriod.append(AppUtil.formatDate(this, true, tmpEndDateYear, tmpEndDateMonth, tmpEndDateDay));
        }
        if(!tmpUseStartDate && !tmpUseEndDate) {
            tmpSbPeriod.append(" ");
            tmpSbPeriod.append(getString(R.string.date_Not_Indefinite));
        }
        TextView periodText = findViewById(R.id.periodText);
        periodText.setText(tmpSbPeriod);

        // state icon
        AppCompatImageView stateImage = findViewById(R.id.stateImage);
        // Cleared first, so paths that set no icon, such as not started or an unmatched result
        // state, show none.
        stateImage.setImageDrawable(null);

        // State
        if (tmpIsNotStarted) {
            tmpSbResult.append("");
            tmpSbState.append("");
        } else {
            // Run states 4 and 3 are finished records. State 4 is labelled completed and ranked by
            // result states 10 to 40; state 3 is named by 50 or 60. A result state outside its
            // group adds no name and no icon.
            if (tmpRunState == 4 || tmpRunState == 3) {
                tmpSbResult.append(getString(R.string.RESULT));
                tmpSbResult.append(" : ");

                // Computed for both finished states, but shown only in the Korean branch of state
                // 3.
                String finishDate = AppUtil.formatDate(this, true, tmpFinishDateYear, tmpFinishDateMonth, tmpFinishDateDay);

                if (tmpRunState == 4) { // 완료
                    tmpSbState.append(getString(R.string.run_state_Completed));
                    tmpSbState.append("-");

                    switch (tmpResultState) {
                        case 10:
                            tmpSbState.append(getString(R.string.result_state_VeryGood));
                            stateImage.setImageResource(R.drawable.ic_table_state_res_gold);
                            break;
                        case 20:
                            tmpSbState.append(getString(R.string.result_state_Good));
                            stateImage.setImageResource(R.drawable.ic_table_state_res_silver);
                            break;
                        case 30:
                            tmpSbState.append(getString(R.string.result_state_NotBad));
                            stateImage.setImageResource(R.drawable.ic_table_state_res_bronze);
                            break;
                        case 40:
                            tmpSbState.append(getString(R.string.result_state_Barely));
                            stateImage.setImageResource(R.drawable.ic_table_state_res_iron);
                            break;
                    }
                } else { // 취소
                    switch (tmpResultState) {
                        case 50:
                            tmpSbState.append(getString(R.string.result_state_Failed));
                            stateImage.setImageResource(R.drawable.ic_table_state_res_failed);
                            break;
                        case 60:
                            tmpSbState.append(getString(R.string.result_state_GiveUp));
                            stateImage.setImageResource(R.drawable.ic_table_state_res_giveup);
                            break;
                    }
                    if ("ko".equals(AppUtil.getLanguageCode(this))) {
                        tmpSbState.append(" - ");
                        tmpSbState.append(finishDate);
                    }
                }
            } else { // in progress
                // For records in progress, expiry is checked first, and when it holds it replaces
                // the day count and run-state text with the expired label.
                boolean isExpired = false;

                StringBuffer todayString = new StringBuffer();
                Calendar tmpDate = Calendar.getInstance();

                if (tmpUseEndDate) {
                    // Counts days from the end date to today, and a positive count is treated as
                    // expired. Today's month comes from Calendar.MONTH, which is zero-based, and
                    // is passed to daysBetween in that form.
                    int leftDays = AppUtil.daysBetween(
                            tmpEndDateYear,
                            tmpEndDateMonth,
                            tmpEndDateDay,
                            tmpDate.get(Calendar.YEAR),
                            tmpDate.get(Calendar.MONTH),
                            tmpDate.get(Calendar.DAY_OF_MONTH));
                    if (leftDays > 0) { // expired
                        isExpired = true;
                    }
                }
                if (isExpired) {
                    todayString.append(getString(R.string.Expired));

                    stateImage.setImageResource(R.drawable.ic_table_state_expired);
                } else {
                    if (tmpUseStartDate) {
                        int leftDays = AppUtil.daysBetween(
                                tmpStartDateYear,
                                tmpStartDateMonth,
                                tmpStartDateDay,
                                tmpDate.get(Calendar.YEAR),
                                tmpDate.get(Calendar.MONTH),
                                tmpDate.get(Calendar.DAY_OF_MONTH));
                        // Shifts the offset by one, so an offset of 4 shows as "5일째, ".
                        leftDays++; // 1부터 시작

                        // Only Korean shows the day count. Other languages show just the run-state
                        // text.
                        if ("ko".equals(AppUtil.getLanguageCode(this))) {
                            String str = String.format("%d일째, ", leftDays);
                            todayString.append(str);
                        }
                    } else {
                        // Without a start date, the result line carries the State label instead of
                        // staying empty.
                        tmpSbResult.append(getString(R.string.State_));
                    }
                    // Run states 0, 1 and 2 choose the text and icon. Other values add neither,
                    // apart from any day count.
                    switch (tmpRunState) {
                        case 0:
                            todayString.append(getString(R.string.run_state_Good));

                            stateImage.setImageResource(R.drawable.ic_table_state_good);
                            break;
                        case 1:
                            todayString.append(getString(R.string.run_state_NotBad));

                            stateImage.setImageResource(R.drawable.ic_table_state_notbad);
                            break;
                        case 2:
                            todayString.append(getString(R.string.run_state_NotGood));

                            stateImage.setImageResource(R.drawable.ic_table_state_notgood);
                            break;
                    }
                }
                tmpSbState.append(todayString.toString());
            }//if
        }//if
        // Both lines are set on every path past the title check, even when their text is empty.
        TextView resultText = findViewById(R.id.resultText);
        resultText.setText(tmpSbResult);
        TextView stateText = findViewById(R.id.stateText);
        stateText.setText(tmpSbState);
    }
}
