/*
 * Dialog for recording how a resolution ended. setup fills the date and the result type and code,
 * inflates the layout and shows either the success or the failure group of radio buttons. Type 4
 * offers codes 10, 20, 30 and 40, type 3 offers 50 and 60, and any other type returns before a
 * view is made. Button clicks and dates picked in a DatePickerDialog update the public fields,
 * which the caller reads back. updateResultSelection checks the button matching the code and
 * unchecks the rest of its group.
 */
package com.velvitia.resolution;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.AppUtil;

import java.util.Calendar;

public class ResultDialog extends AlertDialog {

	public int resultType = 0;
	/**
	 * Stays -1 until setup picks a code, and setup keeps it within the valid group for resultType.
	 */
	public int resultCode = -1;
	/**
	 * month is zero-based, as it comes from Calendar.MONTH and DatePicker.
	 */
	public int year = 0, month = 0, day = 0;
	
	RelativeLayout dialogView = null;

	private Context context = null;
	
	/**
	 * Maps each radio button id to its code, and an unlisted id keeps the current code. The
	 * buttons are then synced by hand through updateResultSelection.
	 */
	View.OnClickListener resultClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rbtnVeryGood:
				resultCode = 10;
				break;
			case R.id.rbtnGood:
				resultCode = 20;
				break;
			case R.id.rbtnNotBad:
				resultCode = 30;
				break;
			case R.id.rbtnBarely:
				resultCode = 40;
				break;
			case R.id.rbtnFailed:
				resultCode = 50;
				break;
			case R.id.rbtnGiveUp:
				resultCode = 60;
				break;
			}
			updateResultSelection(resultCode);
		}
	};
	
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int y, int m, int d) {
			year = y;
			month = m;
			day = d;
			updateDateText();
		}
	};
	
	protected ResultDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Opens at today's date, not at year/month/day. Cancelling only logs and leaves the date
	 * unchanged.
	 */
	private void showDatePicker(){
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(context, dateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.btn_Cancel), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppUtil.logKeyValue("Resolution", "DatePicker Canceled.");
			}
		});
		dlg.show();
	}
	
	private void updateDateText(){
		// There is no view to update before setup inflates the layout, or after setup returned
		// early.
		if(dialogView == null){
			return;
		}

		String strDate = AppUtil.formatDate(context, false, year, month, day);
		TextView tv = (TextView)dialogView.findViewById(R.id.tvDate);
		tv.setText(strDate);
	}
	
	public void setup(int resultType, int rsltCode, String resultComment, 
			int updateYear, int updateMonth, int updateDay) {
		// A year of zero or less means no date was given, so today is used.
		if(updateYear <= 0){
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			year = updateYear;
			month = updateMonth;
			day = updateDay;
		}
		
		this.resultType = resultType;
		
		// Codes outside the type's group fall back to 20 for type 4 and to 50 for type 3, so type
		// 4 with 50 becomes 20.
		if (this.resultType == 4) {
			if (rsltCode == 10) {
				this.resultCode = rsltCode;
			} else if (rsltCode == 20
					|| rsltCode == 30
					|| rsltCode == 40) {
				this.resultCode = rsltCode;
			} else {
				this.resultCode = 20;
			}
		} else if (this.resultType == 3) {
			if (rsltCode == 50
					|| rsltCode == 60) {
				this.resultCode = rsltCode;
			} else {
				this.resultCode = 50;
			}
		} else {
			// Other types leave the dialog without a view, and updateResultSelection then does
			// nothing.
			return;
		}
		
		dialogView = (RelativeLayout) View.inflate(context,
				R.layout.enter_result_dialog, null);

		TableLayout succeedLayout = (TableLayout) dialogView
				.findViewById(R.id.succeedSelectAreaLayout);
		TableLayout failureLayout = (TableLayout) dialogView
				.findViewById(R.id.failureSelectAreaLayout);
		
		String resultTitle = context.getString(R.string.select_a_succeed_result);
		if (this.resultType == 4) {
			failureLayout.setVisibility(View.GONE);

			RadioButton rbtnVeryGood = (RadioButton) dialogView
					.findViewById(R.id.rbtnVeryGood);
			RadioButton rbtnGood = (RadioButton) dialogView
					.findViewById(R.id.rbtnGood);
			RadioButton rbtnNotBad = (RadioButton) dialogView
					.findViewById(R.id.rbtnNotBad);
			RadioButton rbtnBarely = (RadioButton) dialogView
					.findViewById(R.id.rbtnBarely);
			
			rbtnVeryGood.setOnClickListener(resultClickListener);
			rbtnGood.setOnClickListener(resultClickListener);
			rbtnNotBad.setOnClickListener(resultClickListener);
			rbtnBarely.setOnClickListener(resultClickListener);
		} else if (this.resultType == 3) {
			succeedLayout.setVisibility(View.GONE);

			RadioButton rbtnFailed = (RadioButton) dialogView
					.findViewById(R.id.rbtnFailed);
			RadioButton rbtnGiveUp = (RadioButton) dialogView
					.findViewById(R.id.rbtnGiveUp);
			
			resultTitle = context.getString(R.string.select_a_failure_result);
			
			rbtnFailed.setOnClickListener(resultClickListener);
			rbtnGiveUp.setOnClickListener(resultClickListener);
		}
		
		this.setTitle(resultTitle);
		
		// Touches on the dialog's background hide the keyboard. Returning false leaves the event
		// unconsumed.
		dialogView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				return false;
			}
		});

		ImageButton ibtnDate = (ImageButton)dialogView.findViewById(R.id.ibtnDate);
		ibtnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		
		this.setView(dialogView);
		
		// Both need dialogView, so they run only after the layout is inflated.
		updateDateText();
		updateResultSelection(this.resultCode);
		
		if (resultComment != null && resultComment.length() > 0) {
			EditText edtComment = (EditText)dialogView.findViewById(R.id.edtComment);
			edtComment.setText(resultComment);
		}
	}

	/**
	 * Checks the button for rslt and unchecks its siblings, while a code from the other group or
	 * an unknown one changes nothing. It reads dialogView for types 3 and 4, so it works only
	 * after setup has inflated it.
	 */
	public void updateResultSelection(int rslt) {
		if (resultType == 4) {
			RadioButton rbtnVeryGood = (RadioButton) dialogView
					.findViewById(R.id.rbtnVeryGood);
			RadioButton rbtnGood = (RadioButton) dialogView
					.findViewById(R.id.rbtnGood);
			RadioButton rbtnNotBad = (RadioButton) dialogView
					.findViewById(R.id.rbtnNotBad);
			RadioButton rbtnBarely = (RadioButton) dialogView
					.findViewById(R.id.rbtnBarely);
			switch (rslt) {
			case 10:
				rbtnVeryGood.setChecked(true);
				rbtnGood.setChecked(false);
				rbtnNotBad.setChecked(false);
				rbtnBarely.setChecked(false);
				break;
			case 20:
				rbtnVeryGood.setChecked(false);
				rbtnGood.setChecked(true);
				rbtnNotBad.setChecked(false);
				rbtnBarely.setChecked(false);
				break;
			case 30:
				rbtnVeryGood.setChecked(false);
				rbtnGood.setChecked(false);
				rbtnNotBad.setChecked(true);
				rbtnBarely.setChecked(false);
				break;
			case 40:
				rbtnVeryGood.setChecked(false);
				rbtnGood.setChecked(false);
				rbtnNotBad.setChecked(false);
				rbtnBarely.setChecked(true);
				break;
			}
		} else if (resultType == 3) {
			RadioButton rbtnFailed = (RadioButton) dialogView
					.findViewById(R.id.rbtnFailed);
			RadioButton rbtnGiveUp = (RadioButton) dialogView
					.findViewById(R.id.rbtnGiveUp);
			switch (rslt) {
			case 50:
				rbtnFailed.setChecked(true);
				rbtnGiveUp.setChecked(false);
				break;
			case 60:
				rbtnFailed.setChecked(false);
				rbtnGiveUp.setChecked(true);
				break;
			}
		}
	}
}
