/*
 * Shows a static explanation screen. onCreate sets the status bar and the layout, and makes the
 * back view close the screen. onResume and onPause report the page to the statistics service as a
 * pair, so each visible period is counted.
 */
package com.privedor.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.event.Comm;

/**
 * 等级说明界面: what the level icons mean. The text is all in the layout.
 */
public class LevelThatActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Comm.initStatusBar(this);
        setContentView(R.layout.activity_levelthat);
        // 返回
        findViewById(R.id.back_levelthat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
