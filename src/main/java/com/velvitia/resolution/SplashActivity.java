package com.velvitia.resolution;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppRatingManager;
import app.ui.AppUtil;
import app.ui.ReminderScheduler;

/**
 * The app's start. It makes sure resolution.db exists, shows today's saying, sets the daily
 * reminders going, counts the start for the rating popup, and leads to every other screen. Back
 * asks before the app is left.
 */
public class SplashActivity extends AppCompatActivity {
    private static final int REQUEST_RATING = 100;
    private static final int REQUEST_QUIT = 101;
    private AppRatingManager ratingManager;
    private DailySaying dailySaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // loadByYear and loadLatest open resolution.db directly, so it must exist first.
        ResolutionDbHelper databaseHelper = new ResolutionDbHelper(this);
        databaseHelper.getWritableDatabase();
        databaseHelper.close();

        dailySaying = new DailySaying(this, AppUtil.getLanguageCode(this), 0);
        TextView tvSaying = findViewById(R.id.tvSaying);
        tvSaying.setText(dailySaying.getTodaysSaying());
        tvSaying.setOnClickListener(v -> showMeaning());

        ReminderScheduler.createReminderChannel(this);
        ReminderScheduler.scheduleAllReminders(this);

        ratingManager = new AppRatingManager(this, REQUEST_RATING);
        ratingManager.incrementLaunchCount();
        ratingManager.saveIfNeeded();

        openOnClick(R.id.btnNewPlan, EditPlanActivity.class);
        openOnClick(R.id.btnAllLists, AllListsActivity.class);
        openOnClick(R.id.btnResults, ResultActivity.class);
        openOnClick(R.id.btnSettings, AppSettingsActivity.class);
        openOnClick(R.id.btnAppInfo, AppInfoActivity.class);
        openOnClick(R.id.btnPrivacyPolicy, PrivacyPolicyActivity.class);
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    /**
     * Only a saying with a meaning shows "[Show Meaning]", so only then does a tap open it.
     */
    private void showMeaning() {
        if (dailySaying.desc != null && dailySaying.desc.length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(dailySaying.saying)
                    .setMessage(dailySaying.desc)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, QuitPopupActivity.class), REQUEST_QUIT);
    }

    /**
     * The rating popup returns 10 (rate), 20 (never) or 30 (later); only "never" needs work here.
     * The quit popup returns 1 for Exit and for Back, and nothing for Cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RATING && resultCode == 20) {
            ratingManager.disableRating();
        } else if (requestCode == REQUEST_QUIT && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.increment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtil.decrement();
    }
}
