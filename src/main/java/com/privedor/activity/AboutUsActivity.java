/*
 * Shows the about screen. onCreate sets the status bar, loads the layout, writes the app version
 * into the version line and makes the back row close the screen. onResume and onPause report the
 * page to the statistics service as a pair, so each visible period is counted.
 */
package com.privedor.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.event.Comm;

/**
 * 关于我们界面: the app and its version.
 */
public class AboutUsActivity extends ParentActivity implements View.OnClickListener {

    private LinearLayout back_aboutus;
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_aboutus);
        back_aboutus = (LinearLayout) findViewById(R.id.back_aboutus);
        version = (TextView) findViewById(R.id.version);
        // getVersion gives null when the package can't be read; the line then stays empty.
        PackageInfo info = Comm.getVersion(this);
        if (info != null) {
            // For a versionName of 2.1.0 the line reads 当前版本：2.1.0.
            version.setText("当前版本：" + info.versionName);
        }
        back_aboutus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back row gets this listener, so any click that reaches here closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
