/*
 * Drives the results screen under Robolectric: each test seeds plan_data rows directly, opens the
 * screen from the splash's Results button, taps a tab and waits until the page hides its loading
 * overlay before reading labels, table cells and chart data. Loads finish off the main thread and
 * post back, so waiting means polling while idling the main looper. Two tests hold a database
 * transaction open to keep a load stuck in its query.
 */
package com.velvitia.resolution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * Read from the clock, so the expected labels and the this-year tab follow the current year.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private SplashActivity splash;
    private ActivityController<ResultActivity> resultsScreen;

    @Before
    public void startApp() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * A positive endYear or startYear also sets its use flag, and a resultState above zero stamps
     * the plan as finished in YEAR.
     */
    private static void insert(int runState, int resultState, int endYear, int startYear) {
        ContentValues values = new ContentValues();
        values.put("title", "plan");
        values.put("run_state", runState);
        values.put("result_state", resultState);
        values.put("finish_date_year", resultState > 0 ? YEAR : 0);
        values.put("use_end_date", endYear > 0 ? 1 : 0);
        values.put("end_date_year", endYear);
        values.put("use_start_date", startYear > 0 ? 1 : 0);
        values.put("start_date_year", startYear);
        ResolutionDbHelper helper = new ResolutionDbHelper(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().insert("plan_data", null, values);
        helper.close();
    }

    /** The worked example of refreshSummaryViews, two running plans with an end date, and a 2015 plan. */
    private static void insertExample() {
        // Each triple is run_state, result_state, end year: six running plans in states 0, 0, 0,
        // 1, 1, 2, two of them ending this year, and five finished ones, state 4 with results 10,
        // 20, 40 and state 3 with 50, 60.
        for (int[] plan : new int[][]{{0, 0, YEAR}, {0, 0, 0}, {0, 0, 0}, {1, 0, 0}, {1, 0, 0}, {2, 0, YEAR},
                {4, 10, 0}, {4, 20, 0}, {4, 40, 0}, {3, 50, 0}, {3, 60, 0}}) {
            insert(plan[0], plan[1], plan[2], 0);
        }
        // Dated 2015 at both ends, this twelfth row counts only on the all-time tab or with 2015
        // picked.
        insert(0, 0, 2015, 2015);
    }

    private ResultActivity openResults() {
        splash.findViewById(R.id.btnResults).performClick();
        // Built from the intent the splash started, so whatever the splash put on it reaches
        // ResultActivity.
        resultsScreen = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return resultsScreen.get();
    }

    /** Taps the tab and waits until its page has loaded and shown its figures. */
    private static ResultContentFragment tab(ResultActivity results, int position) throws InterruptedException {
        ResultContentFragment page = (ResultContentFragment) PlansTest.tapTab(results, "ResultSlidingTabsFragment", position);
        waitLoaded(page);
        return page;
    }

    private static void waitLoaded(ResultContentFragment page) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each idle runs what the background load
        // has posted, which is what hides the overlay.
        for (int i = 0; i < 500 && page.requireView().findViewById(R.id.loadingLayout).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the overlay is still shown after the polling gives up.
        assertEquals(View.GONE, page.requireView().findViewById(R.id.loadingLayout).getVisibility());
    }

    private static String text(ResultContentFragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    private static List<String> texts(ResultContentFragment page, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(page, id));
        }
        return texts;
    }

    private static List<Integer> values(List<BarSegment> bars) {
        List<Integer> values = new ArrayList<>();
        for (BarSegment bar : bars) {
            values.add(bar.value);
        }
        return values;
    }

    private static List<Float> slices(ResultContentFragment page) {
        List<Float> slices = new ArrayList<>();
        for (PieEntry entry : page.totalChart.getData().getDataSet().getEntries()) {
            slices.add(entry.getValue());
        }
        return slices;
    }

    @Test
    public void thisYearTabShowsTheCountsRatesAndCharts() throws Exception {
        insertExample();
        ResultContentFragment page = tab(openResults(), 0);

        assertEquals("◉ Total count : 11", text(page, R.id.tvCountAll));
        // 7 is the five finished plans plus the two running plans ending this year.
        assertEquals("(Finish in " + YEAR + " : 7)", text(page, R.id.tvCountYearly));
        // Running rates divide by six: 3 / 6 = 50.0%, 2 / 6 = 33.3%, 1 / 6 = 16.7%.
        assertEquals(Arrays.asList("• Running (6)", "3", "50.0%", "2", "33.3%", "1", "16.7%"), texts(page,
                R.id.tvRunningTableLabel, R.id.tvRunningTableCellGoodValue, R.id.tvRunningTableCellGoodRate,
                R.id.tvRunningTableCellNotBadValue, R.id.tvRunningTableCellNotBadRate,
                R.id.tvRunningTableCellNotGoodValue, R.id.tvRunningTableCellNotGoodRate));
        // Finished rates divide by five, so a cell holding one plan reads 20.0%.
        assertEquals(Arrays.asList("• Finished (5)", "1", "20.0%", "0", "0.0%", "1", "20.0%", "1", "20.0%"), texts(page,
                R.id.tvFinishedTableLabel, R.id.tvFinishedTableCellResultVeryGoodValue,
                R.id.tvFinishedTableCellResultVeryGoodRate, R.id.tvFinishedTableCellResultNotBadValue,
                R.id.tvFinishedTableCellResultNotBadRate, R.id.tvFinishedTableCellResultBarelyValue,
                R.id.tvFinishedTableCellResultBarelyRate, R.id.tvFinishedTableCellResultGiveUpValue,
                R.id.tvFinishedTableCellResultGiveUpRate));
        // 8 / 11 = 72.7% and 3 / 11 = 27.3%; the pie's slices split the same way, 8 against 1 + 2.
        assertEquals("Success rate : 72.7% ", text(page, R.id.tvSucceedRate));
        assertEquals("Failure rate : 27.3%", text(page, R.id.tvFailedRate));
        assertEquals(Arrays.asList(8f, 1f, 2f), slices(page));
        assertEquals(Arrays.asList(3, 2, 1), values(page.runningBars));
        // Six result bars, consistent with results 10 to 60 in steps of ten where only 30 has no
        // plan.
        assertEquals(Arrays.asList(1, 1, 0, 1, 1, 1), values(page.resultBars));
    }

    @Test
    public void finishFilterCountsOnlyRunningPlansWithAnEndDate() throws Exception {
        insertExample();
        ResultContentFragment page = tab(openResults(), 0);
        page.requireView().findViewById(R.id.cbIsFinishThisYearOnly).performClick();
        waitLoaded(page);

        // Only the two running plans ending this year remain, states 0 and 2, so each cell is out
        // of 2.
        assertEquals(Arrays.asList("• Running (2)", "1", "50.0%", "0", "0.0%"), texts(page,
                R.id.tvRunningTableLabel, R.id.tvRunningTableCellGoodValue, R.id.tvRunningTableCellGoodRate,
                R.id.tvRunningTableCellNotBadValue, R.id.tvRunningTableCellNotBadRate));
        // The base is now 2 running plus 5 finished: 4 / 7 = 57.1% and 3 / 7 = 42.9%.
        assertEquals("Success rate : 57.1% ", text(page, R.id.tvSucceedRate));
        assertEquals("Failure rate : 42.9%", text(page, R.id.tvFailedRate));
        assertEquals(Arrays.asList(4f, 1f, 2f), slices(page));
        assertEquals(Arrays.asList(1, 0, 1), values(page.runningBars));
    }

    @Test
    public void eachTabLoadsItsYearAndSetsTheHeaderWhileTheSpinnerPicksTheSelectedYear() throws Exception {
        insertExample();
        ResultActivity results = openResults();
        TextView header = results.findViewById(R.id.tvYearHeader);
        Spinner years = results.findViewById(R.id.spinner_toolbar);

        String[] headers = {"Year " + YEAR, "Year " + (YEAR - 1), "The entire year", "Select :"};
        // Only the all-time tab counts the 2015 plan; the picked-year tab opens on a year without
        // it.
        int[] totals = {11, 11, 12, 11};
        for (int tab = 0; tab < 4; tab++) {
            ResultContentFragment page = tab(results, tab);
            assertEquals(headers[tab], header.getText().toString());
            // The year spinner shows only on the picked-year tab.
            assertEquals(tab == 3 ? View.VISIBLE : View.GONE, years.getVisibility());
            assertEquals("◉ Total count : " + totals[tab], text(page, R.id.tvCountAll));
        }

        // Spinner position is year - 2010, so 2015 is position 5.
        years.setSelection(2015 - 2010);
        shadowOf(Looper.getMainLooper()).idle();
        ResultContentFragment selected = tab(results, 3);
        assertEquals("◉ Total count : 12", text(selected, R.id.tvCountAll));
        assertEquals("Only show the result finished in 2015", text(selected, R.id.cbIsFinishThisYearOnly));
    }

    @Test
    public void emptyDatabaseGivesZeroCountsAndRatesAndEmptyCharts() throws Exception {
        ResultContentFragment page = tab(openResults(), 0);

        assertEquals("◉ Total count : 0", text(page, R.id.tvCountAll));
        assertEquals(Arrays.asList("0.0%", "0.0%", "Success rate : 0.0% ", "Failure rate : 0.0%"), texts(page,
                R.id.tvRunningTableCellGoodRate, R.id.tvFinishedTableCellResultGoodRate, R.id.tvSucceedRate,
                R.id.tvFailedRate));
        assertEquals(Arrays.asList(0f, 0f, 0f), slices(page));
        View bar = page.requireView().findViewById(R.id.barChartResult);
        // Drawing both charts with all-zero data must not throw; the bar chart uses its laid-out
        // size, the pie a fixed 400 by 400.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        page.totalChart.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /** Holds the database's lock, so a load started meanwhile waits in its query until it ends. */
    private static SQLiteDatabase lockDatabase() {
        SQLiteDatabase db = new ResolutionDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    @Test
    public void aLoadThatAYearChangeOvertakesLoadsAgainAndOneEndingAfterTheScreenIsDropped() throws Exception {
        insertExample();
        ResultActivity results = openResults();
        Spinner years = results.findViewById(R.id.spinner_toolbar);
        ResultContentFragment page = tab(results, 3);

        SQLiteDatabase lock = lockDatabase();
        years.setSelection(2015 - 2010);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the 2015 load time to start and block before the year changes again.
        Thread.sleep(200);
        years.setSelection(YEAR - 2010);
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the lock lets the stale 2015 load end; a total of 11, not 12, shows the page
        // settles on the year picked last.
        lock.endTransaction();
        waitLoaded(page);
        assertEquals("◉ Total count : 11", text(page, R.id.tvCountAll));

        lock.beginTransaction();
        page.requireView().findViewById(R.id.cbIsFinishThisYearOnly).performClick();
        Thread.sleep(200);
        // The screen is destroyed while the filter's load is still held in its query.
        resultsScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        lock.endTransaction();
        // Waits up to about five seconds for the released load to post back, then runs that
        // callback against the destroyed screen; the test passes if nothing throws.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedLoadHidesTheOverlayAndSaysSo() throws Exception {
        // Dropping the table makes the results query fail.
        new ResolutionDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE plan_data");
        tab(openResults(), 0);
        assertEquals("The database could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
