/*
 * Drives the plan screens end to end under Robolectric, starting each test from a fresh
 * SplashActivity. Tests seed plan_data rows through ResolutionDbHelper and follow the app's own
 * intents into the lists, details, editor and share card. Each screen is built from the intent the
 * previous one started, and results are handed back with returnTo, as the system would. Lists are
 * read by tapping a tab, idling the main looper and laying out the tab's RecyclerView so its rows
 * exist as children. Stored state is checked by reading rows back with fromCursor, and screen
 * text, icons and colours are read off the views.
 */
package com.velvitia.resolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.AppUtil;

import com.velvitia.resolution.google.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SplashActivity splash;

    @Before
    public void startApp() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, so posted loads and UI updates finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plan_data row made with the helper's own SQL; pairs are column, value. */
    private int insert(String title, Object... pairs) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // All four flag columns start at 0, and any matching pair below overwrites them, since
        // ContentValues keeps the last value put for a key. For example, insert("Old",
        // "use_start_date", 1, ...) ends with use_start_date 1.
        for (String column : new String[]{"use_start_date", "use_end_date", "run_state", "result_state"}) {
            values.put(column, 0);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs are column then value, so their count must be even. A value that is not a
            // String is cast to Integer, so only strings and ints can be passed.
            if (pairs[i + 1] instanceof String) {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (Integer) pairs[i + 1]);
            }
        }
        ResolutionDbHelper helper = new ResolutionDbHelper(app);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, narrowed here to int for
        // use with row().
        int id = (int) helper.getWritableDatabase().insert("plan_data", null, values);
        helper.close();
        return id;
    }

    private Resolution row(int id) {
        ResolutionDbHelper helper = new ResolutionDbHelper(app);
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM plan_data WHERE _id=" + id, null);
        // Rows are read back through the helper's own fromCursor, giving null when no row has that
        // id, as the delete tests expect.
        Resolution res = cursor.moveToNext() ? helper.fromCursor(cursor) : null;
        cursor.close();
        helper.close();
        return res;
    }

    private static Object[] dated(String prefix, int daysFromToday, Object... more) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        // Pairs that switch on the start or end date and set it to today shifted by daysFromToday,
        // followed by any extra pairs. For example, dated("end", -10) sets use_end_date 1 and the
        // year, month and day of ten days ago. The month is Calendar's zero-based one.
        List<Object> pairs = new ArrayList<>(Arrays.asList("use_" + prefix + "_date", 1,
                prefix + "_date_year", c.get(Calendar.YEAR), prefix + "_date_month", c.get(Calendar.MONTH),
                prefix + "_date_day", c.get(Calendar.DAY_OF_MONTH)));
        pairs.addAll(Arrays.asList(more));
        return pairs.toArray();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The started intent must target the expected activity, and that very intent builds it, so
        // extras the app put in reach the new screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so views are measured and laid out before they are read,
        // and idling then runs work posted during start-up.
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        idle();
        return activity;
    }

    private AllListsActivity openLists() {
        splash.findViewById(R.id.btnAllLists).performClick();
        return open(AllListsActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** Taps the tab in the tabs fragment under tabsTag and returns the page the pager shows. */
    static Fragment tapTab(FragmentActivity activity, String tabsTag, int position) {
        // The tab strip is the first child of the sliding tabs view, and its children are the tab
        // views in position order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(position).performClick();
        // A second of idle time lets the work posted by the tap, including the pager's scroll
        // toward the page, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pager ends its scroll to the page in the next frame it draws.
        activity.findViewById(R.id.viewpager).computeScroll();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag(tabsTag);
        // Pages sit in the tabs fragment's child manager under tags of the form
        // "android:switcher:" plus the pager id and the page position.
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** Taps the tab and returns its list, laid out. */
    private static RecyclerView tab(AllListsActivity lists, int position) {
        Fragment page = tapTab(lists, "AllListsSlidingTabsFragment", position);
        RecyclerView list = page.requireView().findViewById(R.id.plansRecView);
        // Without a measure and layout pass the RecyclerView has no child views. 480x2000 pixels
        // leaves room for every row these tests add, and titles reads only the rows laid out as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> titles(AllListsActivity lists, int position) {
        RecyclerView list = tab(lists, position);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.tvPlanTitle));
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int iconOf(View root, int id) {
        // The drawable's shadow records which resource it was loaded from, so icons are compared
        // by resource id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private OneDetailActivity openDetails(AllListsActivity lists, int tab, int row) {
        tab(lists, tab).getChildAt(row).performClick();
        // The lists screen starts details for a result, so the intent is taken from the
        // started-for-result queue.
        return open(OneDetailActivity.class, shadowOf(lists).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished details screen's result back to the lists, as the system does. */
    private static void returnTo(AllListsActivity lists, Activity finished) {
        // Only a finishing activity has a result to hand back.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        // The intent's component must name the class that was started for result, so the shadow
        // matches it to the pending request. It then calls onActivityResult with the finished
        // screen's code and data.
        shadowOf(lists).receiveResult(new Intent(lists, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private static void clickDialog(int button) {
        // This always clicks the most recent alert dialog, so calls must follow the order in which
        // dialogs open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private EditPlanActivity newPlan(String title) {
        splash.findViewById(R.id.btnNewPlan).performClick();
        EditPlanActivity edit = open(EditPlanActivity.class, shadowOf(splash).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.etTitle)).setText(title);
        return edit;
    }

    @Test
    public void addedPlanIsSavedAndListedWhileAnEmptyTitleIsRefused() {
        EditPlanActivity edit = newPlan("Read 20 pages");
        ((EditText) edit.findViewById(R.id.etDesc)).setText("every evening & weekend");
        edit.findViewById(R.id.btnSave).performClick();
        // A successful save finishes the editor with RESULT_OK and a dbResult extra of 1.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("dbResult", 0));

        // A title of only spaces counts as empty: the editor shows a toast and stays open.
        EditPlanActivity empty = newPlan("  ");
        empty.findViewById(R.id.btnSave).performClick();
        assertFalse(empty.isFinishing());
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());

        AllListsActivity lists = openLists();
        assertEquals(Arrays.asList("Read 20 pages"), titles(lists, 0));
        // The first plan saved in this test is the only row in plan_data, so it gets _id 1.
        Resolution saved = row(1);
        assertEquals("every evening & weekend", saved.description);
        assertEquals(0, saved.runState);
        // A new plan's decided date defaults to today, stored with Calendar's zero-based month.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), saved.decidedDateMonth);
    }

    @Test
    public void listsOpenOnThisYearFilterByTabAndReloadForAnotherYear() {
        // One plan per list tab: run_state 0 with no dates is running, 4 with result 10 is
        // completed and 3 with result 50 is failed. A past end date is expired, a future start
        // date is not yet started, and the 2015 period ends well before this year.
        insert("Running");
        insert("Completed", "run_state", 4, "result_state", 10, "finish_date_year", Calendar.getInstance().get(Calendar.YEAR));
        insert("Failed", "run_state", 3, "result_state", 50, "finish_date_year", Calendar.getInstance().get(Calendar.YEAR));
        insert("Expired", dated("end", -10));
        insert("Ahead", dated("start", 10));
        insert("Old", "use_start_date", 1, "start_date_year", 2015, "use_end_date", 1, "end_date_year", 2015);

        AllListsActivity lists = openLists();
        Spinner years = lists.findViewById(R.id.spinner_toolbar);
        // The year picker holds the whole-year entry at position 0 and "Year 2199" at position
        // 190, and it opens on the current year.
        assertEquals(191, years.getCount());
        assertEquals("The entire year", years.getItemAtPosition(0));
        assertEquals("Year 2199", years.getItemAtPosition(190));
        assertEquals("Year " + Calendar.getInstance().get(Calendar.YEAR), years.getSelectedItem());

        // Position 0 drops the year filter, so all six plans show on the first tab.
        years.setSelection(0);
        idle();
        assertEquals(6, titles(lists, 0).size());
        assertEquals(Arrays.asList("Running"), titles(lists, 1));
        assertEquals(Arrays.asList("Completed"), titles(lists, 2));
        assertEquals(Arrays.asList("Failed"), titles(lists, 3));
        // Tab 4 holds plans whose end date has passed, both the one ten days back and the one in
        // 2015.
        assertEquals(Arrays.asList("Expired", "Old"), titles(lists, 4));
        assertEquals(Arrays.asList("Ahead"), titles(lists, 5));

        // With 2199 chosen, the completed and failed plans finished this year and both plans with
        // past end dates drop out. Only the running plan and the one starting in ten days are
        // left.
        years.setSelection(190);
        idle();
        assertEquals(Arrays.asList("Running", "Ahead"), titles(lists, 0));
        assertEquals(0, tab(lists, 2).getAdapter().getItemCount());
        // The empty-list text sits beside each list in its parent. It shows for an empty tab and
        // is invisible, not gone, when rows exist.
        assertEquals(View.VISIBLE, ((View) tab(lists, 2).getParent()).findViewById(R.id.tvEmptyList).getVisibility());
        assertEquals(View.INVISIBLE, ((View) tab(lists, 0).getParent()).findViewById(R.id.tvEmptyList).getVisibility());
    }

    @Test
    public void tappingARowShowsItsDetails() {
        Calendar today = Calendar.getInstance();
        // The description is stored as "Ten+laps" and shown with '+' read as a space, as in
        // URL-encoded text. decided_date_month 0 is January under Calendar's numbering.
        insert("Swim", dated("start", 0, "desc", "Ten+laps", "item_type", 2, "use_decided_date", 1,
                "decided_date_year", 2026, "decided_date_month", 0, "decided_date_day", 5,
                "use_end_date", 1, "end_date_year", 2199, "end_date_month", 11, "end_date_day", 31,
                "run_day_of_week_mon", 1, "priority", 4));
        OneDetailActivity details = openDetails(openLists(), 0, 0);
        View root = details.getWindow().getDecorView();

        assertEquals("Swim", text(root, R.id.tvTitleContent));
        assertEquals("Ten laps", text(root, R.id.etDescContent));
        // item_type 2 shows as "Plan", while in the share test item_type 1 shows as "[Goal]".
        assertEquals("Plan", text(root, R.id.tvItemTypeContent));
        assertEquals("JAN 5 2026", text(root, R.id.tvDecidedDateContent));
        // The period runs from the start date, today, to the end date, joined by '~'.
        assertEquals(today() + "~DEC 31 2199", text(root, R.id.tvPeriodContent));
        // Run days are shown by background colour: Monday, which is set, is 0xFF50C0FF, and
        // Sunday, which is unset, is 0xFFE5E5E5.
        assertEquals(0xFF50C0FF, ((ColorDrawable) root.findViewById(R.id.tvRunDayMon).getBackground()).getColor());
        assertEquals(0xFFE5E5E5, ((ColorDrawable) root.findViewById(R.id.tvRunDaySun).getBackground()).getColor());
        assertEquals(4f, ((RatingBar) root.findViewById(R.id.rbarPriority)).getRating(), 0f);
        // A plan that started today is on its first day, and run_state 0 reads as Good with the
        // good icon.
        assertEquals("The 1st day(s).Good", text(root, R.id.tvCurrState));
        assertEquals(R.drawable.ic_table_state_good, iconOf(root, R.id.ivStateIcon));
    }

    @Test
    public void detailsOfAMissingPlanCloseAndDetailsClosedWithoutAResultChangeNothing() {
        insert("Read");
        AllListsActivity lists = openLists();
        openDetails(lists, 0, 0);
        // Details closed with RESULT_CANCELED and no data leave the list as it was.
        shadowOf(lists).receiveResult(new Intent(lists, OneDetailActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Read"), titles(lists, 0));

        // An id with no row makes the details screen finish at once with a toast.
        OneDetailActivity missing = open(OneDetailActivity.class,
                new Intent(app, OneDetailActivity.class).putExtra("planDataDB_ID", 999));
        assertTrue(missing.isFinishing());
        assertEquals("Invalid record.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayCountsStayWholeAcrossTheSpringClockChange() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Months are zero-based, so this is March 7 to 9, 2026. New York clocks move forward
            // on March 8, so the span is 47 hours, which dividing milliseconds by a 24-hour day
            // would truncate to 1.
            assertEquals(2, AppUtil.daysBetween(2026, 2, 7, 2026, 2, 9));
        } finally {
            // The default zone is restored so later tests run in the zone they started with.
            TimeZone.setDefault(zone);
        }
    }

    private String today() {
        Calendar c = Calendar.getInstance();
        // Today's date as AppUtil.formatDate renders it, for comparing with screen text that
        // includes today.
        return AppUtil.formatDate(app, true, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void stateButtonsStoreTheRunningStateAndTheScreenShowsIt() {
        int id = insert("Walk");
        OneDetailActivity details = openDetails(openLists(), 0, 0);
        // Not good stores run_state 2 and today's day of month as the day the state changed, and
        // the open screen updates without reopening.
        details.findViewById(R.id.ibtnStateNotGood).performClick();

        Resolution stored = row(id);
        assertEquals(2, stored.runState);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), stored.runStateChangedDay);
        View root = details.getWindow().getDecorView();
        assertEquals("Not good", text(root, R.id.tvCurrState));
        assertEquals(R.drawable.ic_table_state_notgood, iconOf(root, R.id.ivStateIcon));
    }

    @Test
    public void resultDialogOffersTheCodesOfItsStateAndOkStoresTheResult() {
        int id = insert("Diet");
        AllListsActivity lists = openLists();
        OneDetailActivity details = openDetails(lists, 0, 0);

        details.findViewById(R.id.ibtnStateFailed).performClick();
        // The Failed button opens a ResultDialog with the success choices hidden and 50 as its
        // starting result code. The Completed button shows only the success choices and starts at
        // 20.
        ResultDialog failed = (ResultDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, failed.findViewById(R.id.succeedSelectAreaLayout).getVisibility());
        assertEquals(50, failed.resultCode);
        // The failure dialog is cancelled before the Completed button is tried.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        details.findViewById(R.id.ibtnStateCompleted).performClick();
        ResultDialog dialog = (ResultDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.failureSelectAreaLayout).getVisibility());
        assertEquals(20, dialog.resultCode);
        // Very good sets the result code to 10, the value stored below.
        dialog.findViewById(R.id.rbtnVeryGood).performClick();
        ((EditText) dialog.findViewById(R.id.edtComment)).setText("done, at last");
        // OK stores run_state 4, the chosen result, the comment and this year as the finish year,
        // and the details screen shows them at once.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Resolution stored = row(id);
        assertEquals(4, stored.runState);
        assertEquals(10, stored.resultState);
        assertEquals("done, at last", stored.stateComment);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), stored.finishDateYear);
        View root = details.getWindow().getDecorView();
        assertEquals("Completed - " + today() + "\nAchievement level:Very good", text(root, R.id.tvCurrState));
        assertEquals("done, at last", text(root, R.id.edtComment));

        // Finishing details and handing its result back makes the lists reload. The completed tab
        // then shows the new state and the gold icon for Very good.
        details.finish();
        returnTo(lists, details);
        View cell = tab(lists, 2).getChildAt(0);
        assertEquals("Completed - Very good", text(cell, R.id.tvPlanState));
        assertEquals(R.drawable.ic_table_state_res_gold, iconOf(cell, R.id.ivPlanState));
    }

    @Test
    public void returnAsksThenPutsAFinishedPlanBackToRunning() {
        // run_state 4 with result 20 is a completed plan, so details hide the running-state
        // buttons.
        int id = insert("Guitar", "run_state", 4, "result_state", 20, "finish_date_year", 2199);
        OneDetailActivity details = openDetails(openLists(), 0, 0);
        assertEquals(View.GONE, details.findViewById(R.id.runningStateButtonsAreaLayout).getVisibility());

        // The return button asks for confirmation first, and OK then opens a dialog of
        // running-state buttons.
        details.onClickReturnState(null);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing Not bad closes the choice, stores run_state 1 and clears the result to 0, and
        // the running-state buttons show again.
        choice.findViewById(R.id.ibtnStateNotBad).performClick();

        assertFalse(choice.isShowing());
        assertEquals(1, row(id).runState);
        assertEquals(0, row(id).resultState);
        assertEquals(View.VISIBLE, details.findViewById(R.id.runningStateButtonsAreaLayout).getVisibility());
    }

    private EditPlanActivity editFromDetails(AllListsActivity lists) {
        OneDetailActivity details = openDetails(lists, 0, 0);
        // The edit button finishes details with a result. Once the lists screen receives it, it
        // starts the editor for a result with request code 1.
        details.findViewById(R.id.editButton).performClick();
        returnTo(lists, details);
        ShadowActivity.IntentForResult edit = shadowOf(lists).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        return open(EditPlanActivity.class, edit.intent);
    }

    @Test
    public void editFromDetailsSavesOrSaysNothingChangedAndRefreshesTheLists() {
        int id = insert("Jog", "priority", 2, "desc", "slow");
        AllListsActivity lists = openLists();

        EditPlanActivity edit = editFromDetails(lists);
        assertEquals("Jog", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
        // Saving an unchanged plan reports that nothing changed.
        edit.findViewById(R.id.btnSave).performClick();
        returnTo(lists, edit);
        assertEquals("No content changed.", ShadowToast.getTextOfLatestToast());

        edit = editFromDetails(lists);
        ((EditText) edit.findViewById(R.id.etTitle)).setText("Jog 5 km");
        edit.findViewById(R.id.btnSave).performClick();
        returnTo(lists, edit);
        assertEquals("Save completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Jog 5 km"), titles(lists, 0));
        assertEquals("slow", row(id).description);
        assertEquals(2, row(id).priority);
    }

    @Test
    public void deleteFromDetailsNeedsBothConfirmations() {
        int id = insert("Quit sugar");
        AllListsActivity lists = openLists();
        OneDetailActivity details = openDetails(lists, 0, 0);

        // Delete asks twice, and cancelling either dialog keeps the plan and the details screen.
        details.findViewById(R.id.deleteButton).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        details.findViewById(R.id.deleteButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(details.isFinishing());
        assertEquals("Quit sugar", row(id).title);

        details.findViewById(R.id.deleteButton).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After both confirmations details finishes, and its result makes the lists reload without
        // the plan.
        returnTo(lists, details);
        assertNull(row(id));
        assertEquals("\"Quit sugar\" was deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, titles(lists, 0).size());
    }

    @Test
    public void longPressDeletesAfterBothConfirmations() {
        int id = insert("Learn Korean");
        AllListsActivity lists = openLists();
        tab(lists, 0).getChildAt(0).performLongClick();
        // Item 0 of the long-press menu is delete, and it leads to the same two confirmations.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertNull(row(id));
        assertEquals("\"Learn Korean\" was deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, titles(lists, 0).size());
    }

    @Test
    public void shareOpensThePlanCardAndPostSendsItsImage() {
        // run_state 3 with result 60 is a failed plan, shown as "Give up", and item_type 1 shows
        // as "[Goal]".
        insert("Paint", "run_state", 3, "result_state", 60, "finish_date_year", 2199, "item_type", 1);
        AllListsActivity lists = openLists();
        tab(lists, 0).getChildAt(0).performLongClick();
        // Item 1 of the long-press menu opens the share card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShareResolutionPopupActivity card = open(ShareResolutionPopupActivity.class, shadowOf(lists).getNextStartedActivity());
        View root = card.getWindow().getDecorView();
        assertEquals("Paint", text(root, R.id.titleText));
        assertEquals("[Goal]", text(root, R.id.typeText));
        assertEquals("Give up", text(root, R.id.stateText));

        OneDetailActivity details = openDetails(lists, 0, 0);
        // The share button in details opens the same card.
        details.findViewById(R.id.ibtnShare).performClick();
        card = open(ShareResolutionPopupActivity.class, shadowOf(details).getNextStartedActivity());
        // Posting writes the card image as share_resolution_state.png in the app's files
        // directory. It then starts a chooser wrapping an ACTION_SEND intent whose stream is a
        // content URI for that file.
        card.onClickButtonPost(null);

        File image = new File(app.getFilesDir(), "share_resolution_state.png");
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(card).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.velvitia.resolution/files/share_resolution_state.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabStripDrawsAWhiteIndicatorOrTheColorizersUnderTheSelectedTabAndItsDividers() {
        AllListsActivity lists = openLists();
        SlidingTabLayout tabs = lists.findViewById(R.id.sliding_tabs);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // Native graphics mode lets the strip draw into a real bitmap whose pixels can be read.
        // The bottom row holds the selection indicator.
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        int bottom = strip.getHeight() - 1;
        // With no colorizer, the indicator under the first tab, selected on opening, is white.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(strip.getChildAt(0).getWidth() / 2, bottom));

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Blue grows by 0x40 per position, so tab 2 gives 0xFF000080.
                return 0xFF000000 | (position * 0x40);
            }

            @Override
            public int getDividerColor(int position) {
                // Red is fixed at 0x40 and green equals the position, so position 1 gives
                // 0xFF400100.
                return 0xFF400000 | (position << 8);
            }
        });
        // Tapping tab 2 selects it and moves the pager to page 2, the selection the colours below
        // are checked against.
        tab(lists, 2);
        assertEquals(2, ((ViewPager) lists.findViewById(R.id.viewpager)).getCurrentItem());

        // The bitmap is cleared so the second drawing is read on its own.
        bitmap.eraseColor(0);
        strip.draw(new Canvas(bitmap));
        View selected = strip.getChildAt(2);
        assertEquals(0xFF000080, bitmap.getPixel((selected.getLeft() + selected.getRight()) / 2, bottom));
        // The divider drawn at the right edge of tab 1, halfway down, takes the colour for
        // position 1.
        assertEquals(0xFF400100, bitmap.getPixel(strip.getChildAt(1).getRight() - 1, strip.getHeight() / 2));
        // The bottom row under tab 0 no longer holds position 0's indicator colour, so the
        // indicator moved with the selection.
        assertTrue(bitmap.getPixel(strip.getChildAt(0).getLeft() + 2, bottom) != 0xFF000000);
    }
}
