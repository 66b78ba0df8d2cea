/*
 * Shows an about screen with the app version and three buttons that open the app's store page, a
 * website, or a support email draft. onCreate wires each button to a static helper that takes the
 * activity, and the Up button closes the screen.
 */
package com.velvitia.resolution;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public final class AppInfoActivity extends AppCompatActivity
{
    /**
     * The market: scheme needs an installed store app; when none can handle it, startActivity
     * throws ActivityNotFoundException and a short message is shown instead.
     */
    private static final void openMarketPage(AppInfoActivity activity, View view)
    {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No store app is installed to open it.
            Toast.makeText(activity, R.string.no_store_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the fixed website through any app that handles a view intent for it.
     */
    private static final void openWebsite(AppInfoActivity activity, View view)
    {
        Uri uri = Uri.parse("http://www.appmaker.example");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private static final void sendSupportEmail(AppInfoActivity activity, View view)
    {
        // The single recipient goes into EXTRA_EMAIL as an array; the body ends with the Android
        // release, SDK level, app name and version name, one per CRLF line.
        String[] recipients = {"support@appmaker.example"};
        // 본문 앞은 사용자가 쓸 공간으로 비우고, 아래에 기기/앱 정보를 붙인다
        StringBuffer body = new StringBuffer().append("\r\n\r\n\r\n\r\n------------------------\r\n")
                .append("Platform:").append("Android ").append(Build.VERSION.RELEASE).append(" / SDK:")
                .append(Build.VERSION.SDK_INT).append("\r\n").append("AppName:")
                .append(activity.getString(R.string.app_name)).append("\r\n").append("Version:")
                .append(AppUtil.getAppVersionName(activity)).append("\r\n");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Customer/Android/Resolution");
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // Wrapping the intent in a chooser lets the user pick the mail app each time, under the
        // chooser title string.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.Select_app_to_send_email)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        // Both action bar lookups are null-checked, since getSupportActionBar returns null when
        // the theme has no action bar.
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar bar = this.getSupportActionBar();
        if(bar != null) {
            bar.setTitle(getResources().getString(R.string.title_activity_app_info));
        }

        ((TextView)this.findViewById(R.id.versionText))
                .setText("ver." + AppUtil.getAppVersionName(this));
        // Each click handler passes the outer activity to its static helper.
        this.findViewById(R.id.btnRateApp).setOnClickListener(new
                View.OnClickListener() {
            public final void onClick(View it)
            {
                openMarketPage(AppInfoActivity.this, it);
            }
        });
        this.findViewById(R.id.btnWebsite).setOnClickListener(new
                View.OnClickListener() {
            public final void onClick(View it)
            {
                openWebsite(AppInfoActivity.this, it);
            }
        });
        this.findViewById(R.id.btnEmail).setOnClickListener(new
                View.OnClickListener() {
            public final void onClick(View it)
            {
                sendSupportEmail(AppInfoActivity.this, it);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up in the action bar just finishes this screen rather than navigating to a parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
