/*
 * Counts app launches in a private preferences file and opens a rating popup activity on every
 * 100th counted launch, unless the user has opted out. The counter and the opt-out flag are loaded
 * on the first increment and kept in memory. They are written back only through saveIfNeeded or
 * disableRating.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvitia.resolution.AppRatingPopupActivity;

/**
 * 평점 팝업을 관리하는 클래스. [1]Activity 보유, [2]옵션저장 보유.
 * 평점의뢰 없음 옵션을 On 하거나, 실행 횟수가 변경된 경우 pref 데이터 저장
 */
public class AppRatingManager {
    /**
     * Set by every counted increment and by disableRating, and never cleared, so each later
     * saveIfNeeded call writes again.
     */
    boolean needsSave = false;
    public int launchCount = 0;
    public boolean neverShowAgain = false;
    Activity activity = null;
    int requestCode = 0;
    boolean loaded = false;

    public AppRatingManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        launchCount = 0;
        neverShowAgain = false;
    }

    private void loadState() {
        final SharedPreferences pref = activity.getSharedPreferences(
                "RatingPopupPreference",
                Context.MODE_PRIVATE);
        launchCount = pref.getInt("counter", 0);
        neverShowAgain = pref.getBoolean("never", false);
        loaded = true;
    }

    private void saveState() {
        AppUtil.logKeyValue("AppRatingManager", "[SAVE] Count:" + Integer.toString(launchCount)
                + " / Never:" + (neverShowAgain ? "true" : "false"));
        final SharedPreferences.Editor editor = activity.getSharedPreferences(
                "RatingPopupPreference",
                Context.MODE_PRIVATE).edit();
        editor.putInt("counter", launchCount);
        editor.putBoolean("never", neverShowAgain);
        // commit writes the values synchronously before returning.
        editor.commit();
    }

    /**
     * 실행 횟수가 100번에 도달하면 App Rate 팝업을 요청.
     */
    public void incrementLaunchCount() {
        // State is loaded only here. If saveIfNeeded or disableRating runs before any increment,
        // the in-memory defaults, such as count 0, are written over the stored values.
        if (!loaded) loadState();
        AppUtil.logKeyValue("AppRatingManager", "[INC] Count:" + Integer.toString(launchCount)
                + " / Never:" + (neverShowAgain ? "true" : "false"));
        if (neverShowAgain) return;     // 다시 보지 않음 체크. 더 이상 카운팅 할 필요 없음.
        // Pre-increment: with a stored count of 99, this launch makes 100, resets the count to 0
        // and starts the popup. The popup's result comes back to the activity under requestCode.
        if (++launchCount >= 100) {
            launchCount = 0;
            needsSave = true;
            Intent intent = new Intent(activity, AppRatingPopupActivity.class);
            activity.startActivityForResult(intent, requestCode);
            // Zero animation resources make the popup appear without a transition.
            activity.overridePendingTransition(0, 0);
        } else {
            needsSave = true;
        }
    }

    public void saveIfNeeded() {
        if (needsSave) saveState();
    }

    public void disableRating() {
        needsSave = true;
        neverShowAgain = true;
        saveState();
    }

}
