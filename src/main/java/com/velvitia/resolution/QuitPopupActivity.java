/*
 * A quit confirmation popup whose title joins the app name and the Exit label with " - ". The exit
 * button and the back key both finish with result code 1. The cancel button finishes without
 * setting a result, so the caller gets the default canceled result. Every path closes without a
 * transition animation.
 */
package com.velvitia.resolution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class QuitPopupActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // Back counts as confirming the exit, not as cancelling.
        setResult(1, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

    public final void onCancelButtonClicked(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_popup);

        String appName = getString(R.string.app_name);
        String exitString = getString(R.string.Exit);
        ((TextView) findViewById(R.id.quitTitle)).setText(appName + " - " + exitString);
    }

    public final void onExitButtonPressed(View view) {
        setResult(1, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }
}
