/*
 * Shows yearly statistics of resolutions: running ones counted by running state and finished ones
 * by result, as text tables, two horizontal bar charts and a pie chart. newInstance stores the
 * arguments. onViewCreated turns them into queryYear, sets up the checkbox and posts message 1.
 * The handler then sets up the pie chart, calls startDataLoad and sets chartsReady. startDataLoad
 * uses the stats.loading and stats.loaded flags to start a worker thread running dataLoader. That
 * thread fills stats through loadResultData and posts message 2, whose handling calls
 * refreshSummaryViews on the handler's thread. Checkbox taps and changeQueryYear go through
 * refreshViewsIfReady, which clears loaded and loads again.
 */
package com.velvitia.resolution;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.AppUtil;
import app.ui.ResultStats;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ResultContentFragment extends Fragment {

    /**
     * Selects the year: 0 is the current calendar year, 1 the previous one, 2 all results
     * (queryYear 0, with the checkbox and yearly count hidden), and 3 the year from the arguments
     * and changeQueryYear. When arguments exist, onViewCreated replaces this default with their
     * value, or 0 if the key is absent.
     */
    int listType = 2;
    /**
     * Passed to loadByYear on the worker thread. It is -1 until onViewCreated sets it, and a
     * listType outside 0 to 3 leaves it unchanged.
     */
    int queryYear = -1;
	/**
	 * Chooses in refreshSummaryViews whether running counts cover only items with useEndDate (the
	 * endDate counters) or all running items. This affects the running table, both rates and the
	 * pie.
	 */
	boolean finishThisYearOnly = false;
    /**
     * Becomes true only after message 1 has created stats and totalChart, which is what lets
     * refreshViewsIfReady use stats without a null check.
     */
    boolean chartsReady = false;

	/**
	 * Created on the first startDataLoad, written by loadResultData on the worker and read by
	 * refreshSummaryViews on the handler's thread.
	 */
	private ResultStats stats = null;
	// The loader opens the database with this, so it needs no view on its thread.
	private Context appContext = null;

	/**
	 * Both segment lists are built on the first refresh and afterwards only have their values
	 * overwritten by index, so the index order must match the order in which they were built.
	 */
	ArrayList<BarSegment> runningBars = null;
	ArrayList<BarSegment> resultBars = null;
	/**
	 * Stays null until setupPieChart finds R.id.chartTotal in the layout.
	 */
	PieChart totalChart = null;

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	/**
	 * Bindings
	 */
	private View.OnClickListener finishCheckListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {			
			switch(view.getId()) {

			case R.id.cbIsFinishThisYearOnly:
				CheckBox c = (CheckBox)view;
				// The checkbox state is read after the click has toggled it, so the flag holds the
				// state now shown.
				finishThisYearOnly = c.isChecked();
				refreshViewsIfReady();
				break;
			}
		}
	};

	/**
	 * Workers
	 */
	private static class ResultHandler extends Handler {
		/**
		 * Queued messages keep the handler reachable, so the fragment is held weakly; once it has
		 * been collected, get returns null and the message is dropped.
		 */
		private final WeakReference<ResultContentFragment> fragmentRef;

		ResultHandler(ResultContentFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ResultContentFragment fragment = this.fragmentRef.get();
			if (fragment == null) {
				return;
			}

			// Message 1 comes from onViewCreated: the pie chart is set up before the first load
			// starts, and chartsReady is set only after, so checkbox taps and year changes before
			// this point do nothing. It is dropped when the view is already gone.
			if(msg.what == 1 && fragment.getView() != null) {
				fragment.setupPieChart();

				fragment.startDataLoad();
				fragment.chartsReady = true;
			}

			// Message 2 is sent by dataLoader when a load ends, with arg1 1 after a successful one;
			// the view update runs here, on the handler's thread, not on the worker.
			if(msg.what==2) {
				// Cleared before the branches below, so the startDataLoad in the stale-load branch
				// can start a new thread.
				fragment.stats.loading = false;
				if(fragment.getView() == null) {
					// The view is gone, so the next one loads again.
					fragment.stats.loaded = false;
				} else if(!fragment.stats.loaded) {
					// The year or filter changed during the load: its counts are stale.
					fragment.startDataLoad();
				} else if(msg.arg1 == 1) {
					fragment.refreshSummaryViews();
				} else {
					// A failed load hides the overlay; the next refresh tries again.
					fragment.stats.loaded = false;
					fragment.setLoadingVisible(false);
					Toast.makeText(fragment.getContext(), R.string.db_open_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Built without a Looper argument, so it uses the looper of the thread that constructs the
	 * fragment, and both message kinds are handled there.
	 */
	private final ResultHandler uiHandler = new ResultHandler(this);
	
	// load data in the background, then ask the handler to refresh the views
	private Runnable dataLoader = new Runnable() {
		@Override
		public void run() {		
			
			// Runs on the worker thread. loading and loaded are set in startDataLoad and message 2,
			// on the main thread.
			AppUtil.logKeyValue("ResultContent", "Loading Data (Thread)");
			
			// Reads queryYear and appContext and writes the stats counters, all on this worker
			// thread.
			boolean loaded = loadResultData();
			
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = loaded ? 1 : 0;
			// A new Message is built for each load, because a Message cannot be queued twice.
			uiHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Main methods
	 */
	public static ResultContentFragment newInstance(int type_, int year_, int color_) {
        // Prepare fragment args
        Bundle b = new Bundle();
        // These keys must match the ones read back in onViewCreated.
        b.putInt("list_type", type_);
        b.putInt("query_year", year_);
        b.putInt("type_color", color_);
        
        AppUtil.logKeyValue("ResultContentFragment", "Put QueryYear " + type_ +" : " + Integer.toString(year_ ));

        // create and put args
        ResultContentFragment fragment = new ResultContentFragment();
        fragment.setArguments(b);
        
        return fragment;
    }

	/**
	 * For "ko" the year goes before the text. Otherwise the year follows it, and the past-tense
	 * string is used only when queryYear is below the current calendar year: with the current year
	 * Y, queryYear Y-1 gets Only_show_the_result_to_finished_in, while Y gets
	 * Only_show_the_result_to_finish_in.
	 */
	private void updateCheckBoxText() {
		CheckBox c = (CheckBox) requireView().findViewById(R.id.cbIsFinishThisYearOnly);
		String fLanguage = AppUtil.getFragmentLanguageCode(this);

		String caption;
		if(fLanguage.equals("ko")) {
			caption = Integer.toString(this.queryYear) +" " + getString(R.string.Only_show_the_result_to_finish_in);
		}
		else
		{
			Calendar c_ = Calendar.getInstance();
			int thisYear = c_.get(Calendar.YEAR);
			if(this.queryYear < thisYear) {
				caption = getString(R.string.Only_show_the_result_to_finished_in) + " " + Integer.toString(this.queryYear);
			}
			else {
				caption = getString(R.string.Only_show_the_result_to_finish_in) + " " + Integer.toString(this.queryYear);
			}
		}
		
		c.setText(caption);
	}

	/**
	 * Used by the checkbox and by changeQueryYear. It does nothing until message 1 has run,
	 * because stats is created only by the startDataLoad call made there.
	 */
	private void refreshViewsIfReady() {

		if(!chartsReady) {
			return;
		}

		// With loaded cleared, startDataLoad starts a thread. If a load is already running,
		// message 2 finds loaded false and loads once more, so the newer year or filter wins.
		this.stats.loaded = false; // not_loaded
		startDataLoad();

		// refresh pie chart
		if(this.totalChart != null) {
			// Redraws the data the chart already holds; the new counts reach it later through
			// message 2 and refreshSummaryViews.
			this.totalChart.invalidate();
			AppUtil.logKeyValue("ResultContentFragment", "UpdateView called.");
		}
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The application context outlives this view, and loadResultData uses it on the worker
		// even if the view has been destroyed by then.
		appContext = v.getContext().getApplicationContext();

		// arguments
		int queryYear_ = 0;

		Bundle b = this.getArguments();
		if(b != null) {
			this.listType = b.getInt("list_type", 0);
			// Kept in a local because only listType 3 uses the argument year; the other types
			// derive it from the calendar.
			queryYear_ = b.getInt("query_year", -1);
			b.getInt("type_color", 0xFFD0D0D0);
		}

		// queryYear decides which records are loaded
		Calendar calendar = Calendar.getInstance();

		// For example, listType 1 with the current calendar year Y gives queryYear Y-1, and
		// listType 2 gives 0 whatever was passed.
		switch(listType) {
		case 0:
			queryYear = calendar.get(Calendar.YEAR);
			break;
		case 1:
			queryYear = calendar.get(Calendar.YEAR) -1;
			break;
		case 2:
			queryYear = 0;
			break;
		case 3:
			queryYear = queryYear_;
			break;
		default:
			break;
		}

		// The view from onCreateView is attached by now, so requireView does not throw here.
		CheckBox c = (CheckBox)requireView().findViewById(R.id.cbIsFinishThisYearOnly);
		// list of all results
		if( listType == 2) {
			// The "all results" list has no year to filter on, so the checkbox is removed and
			// finishThisYearOnly stays false.
			c.setVisibility(View.GONE);
		}
		else
		{
			updateCheckBoxText();
			c.setOnClickListener(finishCheckListener);
		}

		AppUtil.logKeyValue("ResultContentFragment", "mQueryYear " + listType + " : " + Integer.toString(queryYear));
		// Init UI

		Message msg = new Message();
		msg.what = 1;
		// Posting defers pie setup and the first load to a later handler turn, after onViewCreated
		// has returned.
		uiHandler.sendMessage(msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_result_content, container, false);
        
        return view;
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
	}

	/**
	 * Builds three slices in a fixed order (success, not good, failed) from raw counts; the
	 * chart's setUsePercentValues and the PercentFormatter turn them into shares, so 10, 10, 10
	 * shows as three equal thirds. It also sets the legend on pieChart_ as a side effect.
	 */
	protected PieData buildPieData(PieChart pieChart_, int succVal_, int notGoodVal_, int failVal_) {

		ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

		// Result: Succeed
		PieEntry entry = new PieEntry(
				succVal_,
				getString(R.string.SUCCESSFUL)
		);
		entries.add(entry);

		// Running: not good
		entry = new PieEntry(
				notGoodVal_,
				getString(R.string.NOT_GOOD)
		);
		entries.add(entry);

		// Result: Failed
		entry = new PieEntry(
				failVal_,
				getString(R.string.UNSUCCESSFUL)
		);
		entries.add(entry);


		PieDataSet dataSet = new PieDataSet(entries, null);

		dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
		// These colors are matched to the three entries by index, so they follow the same order as
		// the entries above.
		dataSet.setColors(
				getResources().getColor(R.color.show_result_total_chart_succeed),
				getResources().getColor(R.color.show_result_total_chart_notgood),
				getResources().getColor(R.color.show_result_total_chart_failed)
		);
		dataSet.setSliceSpace(2f);

		String fLanguage = AppUtil.getFragmentLanguageCode(this);
		float tSize = 9f;
		// Korean labels get a larger value text size: 12 instead of 9.
		if(fLanguage.equals("ko")) {
            tSize = 12f;
		}
		dataSet.setValueTextSize(tSize);

		PieData pieData = new PieData(dataSet);
		pieData.setValueTextColor(Color.WHITE);
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextSize(16f);
		// The legend sits vertically on the right, outside the chart area, and is styled each time
		// data is built.
		Legend legend = pieChart_.getLegend();
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		legend.setOrientation(Legend.LegendOrientation.VERTICAL);
		legend.setDrawInside(false);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(0f);
		legend.setYOffset(0f);

		return pieData;
	}

	/**
	 * Must run on the handler's thread, because setLoadingVisible touches the view. Calls made
	 * while stats.loaded is true return without showing anything.
	 */
	public void startDataLoad() {

		if(stats==null) {
			stats = new ResultStats();
		}

		// Nothing starts while a load is marked loaded. No new thread starts while one is marked
		// loading, but the overlay is still shown. loaded is set as a load starts, so a refresh
		// that clears it during the load makes message 2 load again.
		if(!stats.loaded) {
			setLoadingVisible(true);

			if(!stats.loading) {
				stats.loading = true;
				stats.loaded = true;
				// Each load runs on a new thread, and all of them share the single dataLoader
				// runnable.
				Thread t = new Thread(dataLoader);
				t.start();
			}
		}
	}


	/**
	 * Returns early when the layout has no chartTotal, which leaves totalChart null. Otherwise the
	 * placeholder counts 10, 10, 10 show equal thirds until the first load ends.
	 */
	protected void setupPieChart() {

		totalChart = (PieChart) requireView().findViewById(R.id.chartTotal);

        if( totalChart == null) {
            return;
        }

		Description description = new Description();
		description.setText("");
		totalChart.setDescription(description);
		// With percent values on, each slice shows its count divided by the sum of all three
		// slices.
		totalChart.setUsePercentValues(true);
		totalChart.setCenterText(getString(R.string.TOTAL_RESULT));
		totalChart.setCenterTextSize(12f);
		totalChart.setHoleRadius(45f);
		totalChart.setTransparentCircleRadius(50f);
		totalChart.setRotationEnabled(false);

		PieData pieData = buildPieData(totalChart, 10, 10, 10);
		totalChart.setData(pieData);
	}

	// ===============
	// UI
	// ===============
	public void setLoadingVisible(boolean show_) {
		// requireView throws when there is no view; the handler checks getView before reaching the
		// paths that call this.
		ViewGroup loadingLayout = (ViewGroup) requireView().findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(show_ ? View.VISIBLE : View.GONE);
	}

	/**
	 * The first call builds six segments in result order (very good, good, not bad, barely,
	 * failed, give up), each with 10dp from dpToPx and the same fixed arguments. Later calls only
	 * overwrite value at indexes 0 to 5.
	 */
	protected void updateResultBarChart(int vgood, int good, int notbad, int barely, int failed, int gUp) {
		MHBarChartHorz barChart = (MHBarChartHorz) requireView().findViewById(R.id.barChartResult);
		FragmentActivity a = getActivity();

		if(resultBars == null) {
			resultBars = new ArrayList<>();

			BarSegment bar = new BarSegment(
					vgood,
					getString(R.string.result_state_VeryGood),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_res_verygood ));
			resultBars.add(bar);

			bar = new BarSegment(
					good,
					getString(R.string.result_state_Good),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_res_good ));
			resultBars.add(bar);

			bar = new BarSegment(
					notbad,
					getString(R.string.result_state_NotBad),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_res_notbad ));
			resultBars.add(bar);

			bar = new BarSegment(
					barely,
					getString(R.string.result_state_Barely),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_res_barely ));
			resultBars.add(bar);

			bar = new BarSegment(
					failed,
					getString(R.string.result_state_Failed),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_res_failed ));
			resultBars.add(bar);

			bar = new BarSegment(
					gUp,
					getString(R.string.result_state_GiveUp),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_res_giveup ));
			resultBars.add(bar);

		}
		else {
			resultBars.get(0).value = vgood;
			resultBars.get(1).value = good;
			resultBars.get(2).value = notbad;
			resultBars.get(3).value = barely;
			resultBars.get(4).value = failed;
			resultBars.get(5).value = gUp;
		}

		// The same list object is passed again on every refresh, now carrying the updated values.
		barChart.setData(resultBars);
	}

	/**
	 * Works like updateResultBarChart, but with three running-state segments: good, not bad and
	 * not good at indexes 0 to 2.
	 */
	protected void updateRunningBarChart(int good, int notBad, int notGood) {
		MHBarChartHorz barChart = (MHBarChartHorz) requireView().findViewById(R.id.barChartRunning);
		FragmentActivity a = getActivity();

		if(runningBars == null) {
			runningBars = new ArrayList<>();

			BarSegment bar = new BarSegment(
					good,
					getString(R.string.run_state_Good),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_run_good ));
			runningBars.add(bar);

			bar = new BarSegment(
					notBad,
					getString(R.string.run_state_NotBad),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_run_notbad ));
			runningBars.add(bar);

			bar = new BarSegment(
					notGood,
					getString(R.string.run_state_NotGood),
					AppUtil.dpToPx(a, 10),
					-1,
					getResources().getColor(R.color.show_result_chart_run_notgood ));
			runningBars.add(bar);
		}
		else {
			runningBars.get(0).value = good;
			runningBars.get(1).value = notBad;
			runningBars.get(2).value = notGood;
		}

		barChart.setData(runningBars);
	}

	/**
	 * Only listType 3 takes the new year and relabels the checkbox; the other types keep their
	 * year but still reload. Before chartsReady, the year is stored and nothing reloads, and the
	 * first load from message 1 then reads the updated queryYear.
	 */
	public void changeQueryYear(int nextQueryYear_) {

		// only the period list follows a changed query year
		if( listType == 3) {

			if(queryYear != nextQueryYear_) {
				queryYear = nextQueryYear_;
			}

			updateCheckBoxText();
		}

		// re-drawing
		refreshViewsIfReady();
	}

	/**
	 * Runs on the worker thread. queryYear is read once into fYear, so a change during the load
	 * does not mix years within one load. When loadByYear fails, stats keep their previous counts
	 * and the method returns false.
	 */
	private boolean loadResultData() {

		boolean dbRet;
		int fYear = queryYear;

		Resolution itm;
		ResolutionDbHelper db;
		ArrayList<Resolution> list;

		list = new ArrayList<Resolution>();
		// The helper is opened and closed within this call, on this thread.
		db = new ResolutionDbHelper(appContext);

		dbRet = db.loadByYear(fYear, list);
		db.close();

		boolean loadingResult = dbRet;

		if(loadingResult) {
			AppUtil.logKeyValue("ResultContent", "Loaded Data Count:" + list.size());

			// Cleared only on success and before counting, so a reload replaces the totals instead
			// of adding to them.
			stats.clear();

			for(int i=0; i<list.size(); i++) {
				itm = list.get(i);
				// ResultState
				int result = itm.resultState;

				// no result yet: count by running state
				if(result == 0) {
					// A resultState of 0 means the item is not finished, so it is counted by
					// runState 0, 1 or 2. Items with useEndDate are also counted in the matching
					// endDate counter, and other runState values are skipped.
					int runState = itm.runState;

					switch (runState) {
						case 0: // good
							stats.runningGood += 1;

							if (itm.useEndDate) {
								stats.endDateGood += 1;
							} // END if

							break;
						case 1: // not bad
							stats.runningNotBad += 1;

							if (itm.useEndDate) {
								stats.endDateNotBad += 1;
							} // END if
							break;
						case 2: // not good
							stats.runningNotGood += 1;

							if (itm.useEndDate) {
								stats.endDateNotGood += 1;
							} // END if
							break;
						default:
							break;
					}//END switch RunState
				}
                else if(result > 0)
                {
                    // The result codes 10 to 60 map to the six finished counters; other positive
                    // codes and negative states are not counted anywhere.
                    switch (result) {
                        case 10:   stats.veryGood = stats.veryGood + 1; break;
                        case 20:   stats.good = stats.good + 1; break;
                        case 30:   stats.notBad = stats.notBad + 1; break;
                        case 40:   stats.barely = stats.barely + 1; break;
                        case 50:   stats.failed = stats.failed + 1; break;
                        case 60:   stats.giveUp = stats.giveUp + 1; break;
                        default: break;
                    }//END switch ResultState
                }
			}// END for
		}// END if

		return loadingResult;
	}

    /**
     * Called only from message 2 after a successful load. Example: running 2, 1 and 1 by state
     * (endDate 1, 0 and 1), one very good and one failed gives all_running 4, this_running 2,
     * finish_succ 1, finish_fail 1, all_finish 2, totalCnt 6 and yearlyCnt 4.
     */
    private void refreshSummaryViews() {

        String key;
        String val;

        int _all_running = stats.runningGood + stats.runningNotBad + stats.runningNotGood;
        int _this_running = stats.endDateGood + stats.endDateNotBad + stats.endDateNotGood;
        int _finish_succ = stats.veryGood + stats.good + stats.notBad + stats.barely;
        int _finish_fail = stats.failed + stats.giveUp;
        int _all_finish = _finish_succ + _finish_fail;
        int totalCnt = _all_running + _all_finish;
        int yearlyCnt = _this_running + _all_finish;

        key = getString(R.string.TotalCount);
        val = key + " : " + Integer.toString( totalCnt )
                + getString(R.string.ea);
        // key is reused as a scratch string for each label below.
        key = "◉ " + val;
        ((TextView) requireView().findViewById(R.id.tvCountAll)).setText(key);

        TextView tv;
        tv = null;

        // YEARLY COUNT
        String fLanguage = AppUtil.getFragmentLanguageCode(this);
        // Korean puts the year first and appends the count unit inline; other languages follow the
        // past-or-present choice of updateCheckBoxText.
        if(fLanguage.equals("ko")) {
            key = "(" + Integer.toString(queryYear)
                    + getString(R.string.Finished_in_)
                    + " : " + Integer.toString(yearlyCnt) + "개)";
        }
        else
        {
            Calendar c = Calendar.getInstance();
            int thisYear = c.get(Calendar.YEAR);
            if(queryYear < thisYear) {
                key = "(" + getString(R.string.Finished_in_)
                        + " " + Integer.toString(queryYear)
                        + " : " + Integer.toString(yearlyCnt) + ")";
            }
            else {
                key = "(" + getString(R.string.Finish_in_)
                        + " " + Integer.toString(queryYear)
                        + " : " + Integer.toString(yearlyCnt) + ")";
            }
        }
        tv = ((TextView) requireView().findViewById(R.id.tvCountYearly));

        // list of all results
        if(listType == 2) {
            // hide
            tv.setVisibility(View.INVISIBLE);
        }
        else {
            // show value
            tv.setText(key);
        }

        // Running table
        TextView header, gt, gr, nbt, nbr, ngt, ngr;

        header = (TextView) requireView().findViewById(R.id.tvRunningTableLabel);
        gt = (TextView) requireView().findViewById(R.id.tvRunningTableCellGoodValue);
        gr = (TextView) requireView().findViewById(R.id.tvRunningTableCellGoodRate);
        nbt = (TextView) requireView().findViewById(R.id.tvRunningTableCellNotBadValue);
        nbr = (TextView) requireView().findViewById(R.id.tvRunningTableCellNotBadRate);
        ngt = (TextView) requireView().findViewById(R.id.tvRunningTableCellNotGoodValue);
        ngr = (TextView) requireView().findViewById(R.id.tvRunningTableCellNotGoodRate);

        String key_running = "• " + getString(R.string.Running);

        key = "";
        int rGood = 0;
        int rNotbad = 0;
        int rNotgood = 0;
        int running_a = 0;

        // In the example, the filter gives 1, 0 and 1 out of 2, while no filter gives 2, 1 and 1
        // out of 4.
        if (finishThisYearOnly) {
            rGood = stats.endDateGood;
            rNotbad = stats.endDateNotBad;
            rNotgood = stats.endDateNotGood;

            running_a = _this_running;
        } else {
            rGood = stats.runningGood;
            rNotbad = stats.runningNotBad;
            rNotgood = stats.runningNotGood;

            running_a = _all_running;
        }

        key = key_running + " (" + Integer.toString(running_a) + getString(R.string.ea) + ")";

        // ui - running table
        header.setText(key);
        gt.setText(Integer.toString(rGood)
                + getString(R.string.ea));
        // Each rate is that count's share of running_a, formatted with one decimal and a percent
        // sign.
        gr.setText(String.format("%.1f%%", AppUtil.percentage(rGood, running_a)));
        nbt.setText(Integer.toString(rNotbad)
                + getString(R.string.ea));
        nbr.setText(String.format("%.1f%%", AppUtil.percentage(rNotbad, running_a)));
        ngt.setText(Integer.toString(rNotgood)
                + getString(R.string.ea));
        ngr.setText(String.format("%.1f%%", AppUtil.percentage(rNotgood, running_a)));

        updateRunningBarChart(rGood, rNotbad, rNotgood);

        // Review SEGMENT - Finished
        header = (TextView) requireView().findViewById(R.id.tvFinishedTableLabel);

        String key_f =  "• " + getString(R.string.Finished);

        // The finished table does not depend on finishThisYearOnly, because the load itself is
        // already filtered by year.
        key = key_f + " (" + _all_finish + getString(R.string.ea) + ")" ;
        header.setText(key);

        // VG
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultVeryGoodValue))
                        .setText(Integer.toString( stats.veryGood )
                                + getString(R.string.ea) );
        tv = ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultVeryGoodRate));
        tv.setText(String.format("%.1f%%",
                AppUtil.percentage(stats.veryGood, _all_finish)));

        // G
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultGoodValue))
                .setText(Integer.toString( stats.good )
                        + getString(R.string.ea) );
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultGoodRate))
                .setText(String.format("%.1f%%",
                        AppUtil.percentage(stats.good, _all_finish)));

        // NB
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultNotBadValue))
                .setText(Integer.toString( stats.notBad )
                        + getString(R.string.ea) );
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultNotBadRate))
                .setText(String.format("%.1f%%",
                        AppUtil.percentage(stats.notBad, _all_finish)));

        // B
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultBarelyValue))
                .setText(Integer.toString( stats.barely )
                        + getString(R.string.ea) );
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultBarelyRate))
                .setText(String.format("%.1f%%",
                        AppUtil.percentage(stats.barely, _all_finish)));

        // F
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultFailedValue))
                .setText(Integer.toString( stats.failed )
                        + getString(R.string.ea) );
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultFailedRate))
                .setText(String.format("%.1f%%",
                        AppUtil.percentage(stats.failed, _all_finish)));

        // GU
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultGiveUpValue))
                .setText(Integer.toString( stats.giveUp )
                        + getString(R.string.ea) );
        ((TextView) requireView().findViewById(R.id.tvFinishedTableCellResultGiveUpRate))
                .setText(String.format("%.1f%%",
                        AppUtil.percentage(stats.giveUp, _all_finish)));

        // The bar values follow the finished table's counts in the same six-slot order as
        // resultBars.
        updateResultBarChart(stats.veryGood, stats.good, stats.notBad, stats.barely, stats.failed, stats.giveUp);

        // SUMMARY
        // Success, Failed

        int totalCnt_v;
        int totalCntY_v;
        int succCnt, failCnt;

        // Running items in the good and not bad states count as successes alongside finished
        // results 10 to 40. In the example without the filter, succCnt is 2+1+1=4 and failCnt is
        // 1+1=2.
        succCnt = rGood + rNotbad + _finish_succ;
        failCnt = rNotgood + _finish_fail;

        // Both branches use succCnt as the numerator; only the denominator changes, to yearlyCnt
        // with the filter and to totalCnt without it.
        if (finishThisYearOnly) {
            totalCnt_v = succCnt;
            totalCntY_v = yearlyCnt;
        } else {
            totalCnt_v = succCnt;
            totalCntY_v = totalCnt;
        } // END if

        double sucRate = AppUtil.percentage(totalCnt_v, totalCntY_v);
        double falRate = AppUtil.percentage(failCnt, totalCntY_v);

        String skey, skey2;
        skey = getString(R.string.Success_Rate) + String.format(" : %.1f%% ", sucRate);
        skey2 = getString(R.string.Failure_Rate)
                + String.format(" : %.1f%%", falRate);
        // update summary ui_
        ((TextView) requireView().findViewById(R.id.tvSucceedRate)).setText(skey);
        ((TextView) requireView().findViewById(R.id.tvFailedRate)).setText(skey2);

        // chart - pie
        // succ, notgood, fail
        int pieSucc;
        int pieNotgood;

        // In the example without the filter, pieSucc is 2+1+0+1+0+0=4 and pieNotgood is 1; with
        // finish_fail at 1, the slices are 4, 1 and 1.
        if (finishThisYearOnly) {
            pieSucc = stats.endDateGood + stats.endDateNotBad
                    + stats.barely
                    + stats.veryGood + stats.good + stats.notBad;
            pieNotgood = stats.endDateNotGood;
        } else {
            pieSucc = stats.runningGood + stats.runningNotBad
                    + stats.barely
                    + stats.veryGood + stats.good + stats.notBad;
            pieNotgood = stats.runningNotGood;
        } // END if

        // buildPieData also restyles totalChart's legend, and invalidate redraws with the new
        // data.
        PieData data_ = buildPieData(totalChart, pieSucc, pieNotgood, _finish_fail);
        totalChart.setData(data_);
        totalChart.invalidate();

        // A failed load hides the overlay in the handler instead.
        setLoadingVisible(false);
    }
}
