/*
 * Base activity for the app's screens. Each instance adds itself to the shared static
 * runningActivity set on create and removes itself on destroy. It also sets destroy so its
 * background threads can skip UI work, and hands itself to Comm.updateContexts on every resume.
 */
package com.privedor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.privedor.event.Comm;

import java.util.HashSet;
import java.util.Set;

public class ParentActivity extends Activity {
    public static Set<Activity> runningActivity = new HashSet<>();
    public boolean destroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runningActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        runningActivity.remove(this);
        destroy = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Comm.updateContexts(this);
    }
}
