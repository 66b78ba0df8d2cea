/*
 * Shows a dimmed popup asking the user to rate the app, with a square background area. Each of
 * three buttons finishes the popup with its own result code, and the rate button first opens the
 * store page.
 */
package com.velvitia.resolution;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AppRatingPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;    //for FLAG_DIM_BEHIND, dimAmount 값이 어두워지는 정도, 0.0f~1.0f
        getWindow().setAttributes(lp);

        setContentView(R.layout.activity_app_rating_popup);


        final FrameLayout backgroundLayout = (FrameLayout) findViewById(R.id.backgroundLayout);
        // Posting defers this until the view has been laid out, since its width is still 0 during
        // onCreate.
        backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the background's parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        backgroundLayout.getLayoutParams();
                params.height = backgroundLayout.getWidth() ;        //높이를 너비와 같게
                backgroundLayout.setLayoutParams(params);
                backgroundLayout.postInvalidate();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_rating_popup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //자기(View)에서 발생하는 이벤트를 다루는 리스너를 구현
    public void onClickButton(View v){
        // Any other view returns without setting a result; the three buttons give 10 for rate, 20
        // for never and 30 for remind, and the caller tells them apart by result code alone since
        // the intent carries no extras.
        int returnCode = 10;

        switch (v.getId()) {
            case R.id.btnRating:
                returnCode = 10;
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goMarket);
                break;
            case R.id.btnNever:
                returnCode = 20;
                break;
            case R.id.btnRemind:
                returnCode = 30;
                break;
            default:
                return;
        }

        Intent resultData = new Intent();

        // 결과 처리 방법
        setResult(returnCode, resultData);

        finish();       //액티비티 종료
        // Called right after finish, the zero animations close the popup without a transition.
        overridePendingTransition(0, 0);   //액티비티 애니메이션

    }
}
