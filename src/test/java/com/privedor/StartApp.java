package com.privedor;

import android.app.Activity;
import android.widget.GridView;

import com.privedor.activity.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here, as README says: the server replacement runs on 127.0.0.1
 * (TestUILApplication), the launcher opens, and each screen it starts is followed and shown.
 * With -Dopen=room the first room of the list is opened too. Not a test: surefire's default
 * pattern leaves it out; run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
        while (screen != null) {
            AppDriver.waitFor(() -> false, 1500);
            System.out.println(AppDriver.describe(screen));
            Activity next = AppDriver.follow(screen, 6000);
            if (next == null && "room".equals(System.getProperty("open"))) {
                GridView rooms = screen.findViewById(R.id.gridview);
                if (rooms != null && rooms.getCount() > 0) {
                    rooms.performItemClick(rooms.getChildAt(0), 0, rooms.getItemIdAtPosition(0));
                    next = AppDriver.follow(screen, 3000);
                }
            }
            screen = next;
        }
    }
}
