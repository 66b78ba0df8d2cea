/*
 * Shows the privacy policy page in a WebView. It picks the Korean page when the app language code
 * is "ko" and the English page otherwise. The up arrow closes the screen, and leaving it plays no
 * transition animation.
 */
package com.velvitia.resolution;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppUtil;

public final class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // English is the default, and only an exact "ko" code swaps it.
        String url = "http://developer.example/en/apps/resolution/android/privacy_en_android.html";
        if ("ko".equals(AppUtil.getLanguageCode(this))) {
            url = "http://developer.example/kr/apps/resolution/android/privacy_ko_android.html";
        }

        final WebView webView = findViewById(R.id.webView);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero for both animations means the screen leaves with no transition.
        overridePendingTransition(0, 0);
    }

}
