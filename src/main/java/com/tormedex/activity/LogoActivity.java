/*
 * Shows the app name on a splash screen and, one second later, replaces itself with Main2Activity.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dz.mfxsydb.R;
import com.tormedex.AbsLoadActivity;
import com.tormedex.AppConst;

/**
 * The launcher: shows the app's name for a moment, then opens the main screen.
 */
public class LogoActivity extends AbsLoadActivity {

    private static final long SHOW_MILLIS = 1000;

    /**
     * Created with the activity on the main thread, so the delayed runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private TextView appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_logo);
    }

    @Override
    protected void initView() {
        appName = (TextView) findViewById(R.id.tv_app_name);
    }

    @Override
    protected void initData() {
        appName.setText(AppConst.getAppName(this));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LogoActivity.this, Main2Activity.class));
                // Finishing takes the splash off the back stack, so Back from the main screen does
                // not return here.
                finish();
            }
        }, SHOW_MILLIS);
    }

    @Override
    protected void setListener() {
    }
}
