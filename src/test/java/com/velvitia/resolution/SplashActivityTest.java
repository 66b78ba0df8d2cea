/*
 * Exercises the splash screen under Robolectric: the daily saying read from a bundled sayings
 * database, the rating popup counter kept in shared preferences, the back-then-quit popup, and the
 * buttons that open every other screen, including the intents the app-info screen sends and the
 * privacy page it loads per language. Robolectric does not launch started activities itself, so
 * follow builds each one from the intent the previous activity recorded.
 */
package com.velvitia.resolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Each call builds a fresh splash over the same app data, so a second call within a test
     * behaves like a later launch.
     */
    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the next recorded start and checks it names the expected class before building
        // that screen from it, so a wrong target fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String sayingText(Activity splash) {
        return ((TextView) splash.findViewById(R.id.tvSaying)).getText().toString();
    }

    @Test
    public void startShowsTodaysSayingAndTheWayToEachScreen() {
        SplashActivity splash = start();

        // The displayed saying ends with a prompt to tap for its meaning.
        assertEquals("Rome was not built in a day. -English proverb [Show Meaning]", sayingText(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnNewPlan).getVisibility());
        assertTrue(splash.getDatabasePath("resolution.db").exists());
    }

    @Test
    public void tappingTheSayingShowsItsMeaning() {
        SplashActivity splash = start();
        splash.findViewById(R.id.tvSaying).performClick();

        assertEquals("Great things take time: keep working at them day by day.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sayingStaysTheSameOnASecondStartTheSameDay() {
        String first = sayingText(start());
        // The second start reuses the saying chosen for the day instead of picking anew.
        assertEquals(first, sayingText(start()));
    }

    @Test
    public void aDamagedOrOlderSayingsFileIsReplacedByTheBundledOne() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("dailywords.db");
        file.getParentFile().mkdirs();
        // Plants a file under the sayings database's name that holds only an unrelated table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE other (x)");
        db.close();
        // The bundled saying still shows, so the planted file was replaced.
        assertEquals("Rome was not built in a day. -English proverb [Show Meaning]", sayingText(start()));

        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Marks the copied file as version 0 and edits a row, so a saying read from this file
        // would differ from the bundled text.
        db.execSQL("UPDATE meta_info SET version=0");
        db.execSQL("UPDATE daily_wise_saying_en SET saying='Old', author=NULL WHERE _index=2");
        db.close();
        // With the stored version at 0 and no stored day, the next start treats the file as older
        // and picks the day's saying again.
        RuntimeEnvironment.getApplication().getSharedPreferences("DailySayingConfPref", 0).edit().putInt("DbVersion", 0).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("DailySayingPref_en", 0).edit().remove("Day").commit();
        // The bundled text shows, not the edited one, so the older file was replaced too.
        assertEquals("The journey of a thousand miles begins with a single step. -Lao Tzu", sayingText(start()));
    }

    @Test
    public void hundredthStartOpensTheRatingPopupAndNeverStopsTheCounting() {
        Context context = RuntimeEnvironment.getApplication();
        // Starting at 99 makes the next start the hundredth, the one that opens the popup.
        context.getSharedPreferences("RatingPopupPreference", 0).edit().putInt("counter", 99).commit();

        SplashActivity splash = start();
        AppRatingPopupActivity popup = follow(splash, AppRatingPopupActivity.class);
        popup.findViewById(R.id.btnNever).performClick();
        // Never ends the popup with result code 20, which is then handed back to the splash as the
        // system would.
        assertEquals(20, shadowOf(popup).getResultCode());
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, 20, null);

        assertTrue(context.getSharedPreferences("RatingPopupPreference", 0).getBoolean("never", false));
        start();
        // After Never, a further start leaves the counter at 0 instead of counting up.
        assertEquals(0, context.getSharedPreferences("RatingPopupPreference", 0).getInt("counter", -1));
    }

    @Test
    public void backThenExitFinishesWhileBackThenCancelDoesNot() {
        SplashActivity splash = start();
        splash.onBackPressed();
        // Back does not finish at once; it opens the quit popup and waits for its result.
        QuitPopupActivity quit = follow(splash, QuitPopupActivity.class);
        assertEquals("Resolution - Exit", ((TextView) quit.findViewById(R.id.quitTitle)).getText().toString());

        quit.onCancelButtonClicked(null);
        // The popup's own result code is fed back to the splash, so the outcome rests on what each
        // button set.
        shadowOf(splash).receiveResult(new Intent(splash, QuitPopupActivity.class), shadowOf(quit).getResultCode(), null);
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        quit = follow(splash, QuitPopupActivity.class);
        quit.onExitButtonPressed(null);
        shadowOf(splash).receiveResult(new Intent(splash, QuitPopupActivity.class), shadowOf(quit).getResultCode(), null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        SplashActivity splash = start();
        // Buttons and screens pair by index; follow fails if a button opens the wrong screen.
        int[] buttons = {R.id.btnNewPlan, R.id.btnAllLists, R.id.btnResults, R.id.btnSettings,
                R.id.btnAppInfo, R.id.btnPrivacyPolicy};
        Class<?>[] screens = {EditPlanActivity.class, AllListsActivity.class, ResultActivity.class,
                AppSettingsActivity.class, AppInfoActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            splash.findViewById(buttons[i]).performClick();
            follow(splash, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void appInfoButtonsSendTheirIntents() {
        SplashActivity splash = start();
        splash.findViewById(R.id.btnAppInfo).performClick();
        AppInfoActivity info = follow(splash, AppInfoActivity.class);
        assertEquals("ver.1.0.0", ((TextView) info.findViewById(R.id.versionText)).getText().toString());

        info.findViewById(R.id.btnRateApp).performClick();
        Intent rate = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.velvitia.resolution", rate.getDataString());

        info.findViewById(R.id.btnWebsite).performClick();
        assertEquals("http://www.appmaker.example", shadowOf(info).getNextStartedActivity().getDataString());

        info.findViewById(R.id.btnEmail).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email button wraps its send intent in a chooser, so the send intent is read from the
        // chooser's extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@appmaker.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Customer/Android/Resolution", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Version:1.0.0"));

        // With activity checking on, Robolectric throws ActivityNotFoundException when nothing
        // handles an intent, so the toast shows the rate button copes with no store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        info.findViewById(R.id.btnRateApp).performClick();
        assertEquals("No app store is installed.", ShadowToast.getTextOfLatestToast());
    }

    private static String privacyPageUrl() {
        SplashActivity splash = start();
        splash.findViewById(R.id.btnPrivacyPolicy).performClick();
        PrivacyPolicyActivity page = follow(splash, PrivacyPolicyActivity.class);
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void privacyPolicyLoadsTheEnglishPage() {
        assertEquals("http://developer.example/en/apps/resolution/android/privacy_en_android.html", privacyPageUrl());
    }

    /**
     * Runs with Korean resources, so the page chosen for that language is loaded.
     */
    @Test
    @Config(qualifiers = "ko")
    public void privacyPolicyLoadsTheKoreanPageForKorean() {
        assertEquals("http://developer.example/kr/apps/resolution/android/privacy_ko_android.html", privacyPageUrl());
    }
}
