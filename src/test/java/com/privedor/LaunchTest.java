/*
 * Drives the app's start-up under Robolectric: each test builds activities, follows the intents
 * they start through AppDriver, and checks views, the saved SetUp and user data, the shared Global
 * host fields and what AppDriver's server recorded. Several tests change process-wide state
 * (Global hosts, the saved user, ANDROID_ID, files in cache folders), and the host changes are
 * undone in finally blocks so later tests still reach the server. Results that appear
 * asynchronously are polled with AppDriver.waitFor under millisecond limits.
 */
package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;

import com.privedor.activity.FirstActivity;
import com.privedor.activity.IndexActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.activity.WelcomeActivity;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.util.OkHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, line choice, welcome screen and its images, start-up reports, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** A push notice's room id survives the launch chain and the room list opens that room. */
    @Test
    public void launchChainOpensThePushedRoom() {
        // The room id rides on the launcher intent as an extra, the way a push notice delivers it;
        // the next assert shows FirstActivity copies it into the saved SetUp, where later screens
        // read it.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class).putExtra("roomId", 3);
        Activity first = Robolectric.buildActivity(FirstActivity.class, push).setup().get();
        assertEquals(3, Comm.getSetUp(first).getData("roomId"));

        // follow gets up to 3000 ms for the launcher to start its next screen; each hop is also
        // checked to finish the screen it leaves, so back does not return to it.
        Activity welcome = AppDriver.follow(first, 3000);
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(first.isFinishing());
        // The welcome screen gets a longer limit of 8000 ms before it must hand over to the room
        // list.
        Activity index = AppDriver.follow(welcome, 8000);
        assertTrue(index instanceof IndexActivity);
        assertTrue(welcome.isFinishing());

        // The room list itself starts VideoPlayActivity for the pushed id, then clears roomId from
        // SetUp; the null check below proves the id is used only once.
        Intent room = AppDriver.nextStarted(index);
        assertEquals(VideoPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(3, room.getIntExtra("roomId", 0));
        assertNull(Comm.getSetUp(index).getData("roomId"));
        GridView grid = index.findViewById(R.id.gridview);
        // Opening the pushed room does not stop the list from loading: it must still fill with the
        // server's two rooms.
        assertTrue(AppDriver.waitFor(() -> grid.getCount() == 2, 5000));
    }

    /** A second launch within a second starts nothing more. */
    @Test
    public void secondLaunchWithinASecondIsFiltered() {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The second launch comes straight after the first, well inside the one-second window.
        Robolectric.buildActivity(FirstActivity.class).setup();
        // The first launch's intent must appear within 3 s; nextStarted takes it, so the next
        // check sees only later intents.
        assertTrue(AppDriver.waitFor(() -> AppDriver.nextStarted(first) != null, 3000));
        // A condition that never holds turns waitFor into a plain one-second pause.
        AppDriver.waitFor(() -> false, 1000);
        assertNull(AppDriver.nextStarted(first));
    }

    /** A saved staff id gets the three line buttons; the choice sets all hosts (not called here). */
    @Test
    public void staffUserChoosesTheLine() {
        // These Global fields are static and the line dialog overwrites them, so they are kept
        // here for the finally block to restore whatever fails.
        String host = Global.HOST, website = Global.WEBSITE_HOST, chat = Global.SERVER_HOST_IP;
        UserInfo staff = new UserInfo();
        staff.setId(79);
        // With this user id saved, the launcher stops at the line dialog instead of moving on.
        Comm.saveUserInfo(staff, RuntimeEnvironment.getApplication());
        try {
            Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("测试", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
            assertEquals("李明", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main-looper work posted by the click before Global is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The chosen hosts are copied before Global is restored, so the assert below checks
            // the choice after the shared fields are already back.
            String[] chosen = {Global.HOST, Global.WEBSITE_HOST, Global.SERVER_HOST_IP};
            Global.HOST = host;
            Global.WEBSITE_HOST = website;
            Global.SERVER_HOST_IP = chat;
            assertEquals("[http://iface.liveshow.example:8088/appInterface/, http://www.liveshow.example/, "
                    + "chat.liveshow.example]", Arrays.toString(chosen));
            // Only once a line is chosen does the launcher go on to the welcome screen.
            assertEquals(WelcomeActivity.class.getName(), AppDriver.nextStarted(first).getComponent().getClassName());
        } finally {
            Global.HOST = host;
            Global.WEBSITE_HOST = website;
            Global.SERVER_HOST_IP = chat;
        }
    }

    /**
     * The bundled image shows while the welcome folder is empty; the room list syncs the folder
     * with the server (stale file deleted, changed one fetched again) and the next welcome shows
     * the server's image; a tap skips the wait.
     */
    @Test
    public void welcomeImagesSyncAndShow() throws Exception {
        ActivityController<WelcomeActivity> before = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // With the welcome folder still empty, the pixel at (5, 5) must be the bundled image's
        // colour.
        assertEquals(0xFF5E35B1, shownPixel(before.get()));
        before.destroy();
        // One file the server does not list and one with a served name but different bytes are
        // planted in the welcome folder.
        File folder = Global.getWelcomeImagePath(null).getMCacheDir();
        File stale = new File(folder, "old.png"), changed = new File(folder, "welcome_1.png");
        Files.write(stale.toPath(), new byte[] {1, 2, 3});
        Files.write(changed.toPath(), new byte[] {4, 5, 6});

        // Opening the room list starts the folder sync; the served image is fetched directly so
        // the folder copy can be compared with it.
        Robolectric.buildActivity(IndexActivity.class).setup();
        byte[] served = OkHttpUtil.getBytes(Global.HOST + "files/welcome_1.png");
        // Passes only when both effects are seen: the unlisted file gone and welcome_1.png
        // rewritten with the server's bytes.
        assertTrue(AppDriver.waitFor(() -> !stale.exists() && sameBytes(changed, served), 5000));

        ActivityController<WelcomeActivity> after = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = after.get();
        // A different colour at the same pixel shows the synced file now replaces the bundled
        // image.
        assertEquals(0xFFFF5722, shownPixel(welcome));
        ImageView image = welcome.findViewById(R.id.imageContent);
        // The skip listener is attached some time after start-up, so the test waits for it before
        // tapping.
        assertTrue(AppDriver.waitFor(image::hasOnClickListeners, 3000));
        image.performClick();
        assertEquals(IndexActivity.class.getName(), AppDriver.nextStarted(welcome).getComponent().getClassName());
        after.destroy();
    }

    /** The welcome screen reports the install once (kept in SetUp) and an unlisted screen size. */
    @Test
    public void installAndScreenSizeReported() {
        // a device has its ANDROID_ID; Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Counting matching reports first makes the later +1 check hold even if earlier tests
        // already sent the same line.
        long sizeReports = sizeReports();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The install report is done once its handled flag is set in SetUp.
        assertTrue(AppDriver.waitFor(() -> Comm.getSetUp(welcome.get()).isHandledInstallStatistics(), 5000));
        // Exactly one new size report must arrive; a second one would break the equality.
        assertTrue(AppDriver.waitFor(() -> sizeReports() == sizeReports + 1, 5000));
        welcome.destroy();
    }

    /**
     * Out of the server's reach the start-up reports, the version check and the room list give up
     * after their retries (the list says so); back in reach a resume lists the rooms and the next
     * start reports the install.
     */
    @Test
    public void startGivesUpOutOfTheServersReachAndCatchesUpLater() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // A host nothing answers on makes every request fail; the finally block points Global back
        // at AppDriver's server.
        Global.HOST = AppDriver.deadHost();
        ActivityController<IndexActivity> index;
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            index = Robolectric.buildActivity(IndexActivity.class).setup();
            String failed = RuntimeEnvironment.getApplication().getString(R.string.connect_error_toast);
            // The room list's connection-error toast is its sign that it gave up.
            assertTrue(AppDriver.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 8000));
            // Waits until none of the three named tasks is still running, meaning their retries
            // are spent.
            assertTrue(AppDriver.waitFor(() -> !AppDriver.running("Comm.doUpLoadAndroidScreen",
                    "InstallStatisticsManager.upLoadInstallStatistics", "UpdateManager.doCheckVersion"), 8000));
        } finally {
            Global.HOST = AppDriver.server().host();
        }
        // The failed install report is left unmarked, so the next start tries it again.
        assertFalse(Comm.getSetUp(index.get()).isHandledInstallStatistics());
        GridView grid = index.get().findViewById(R.id.gridview);
        // A pause and resume reloads the room list now that the server is in reach.
        index.pause().resume();
        assertTrue(AppDriver.waitFor(() -> grid.getCount() == 2, 5000));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // SetUp is read through the index activity, but the welcome screen started above is the
        // one that sets the flag.
        assertTrue(AppDriver.waitFor(() -> Comm.getSetUp(index.get()).isHandledInstallStatistics(), 5000));
    }

    /** An uncaught exception is kept as a report in the cache folder and sent at the next start. */
    @Test
    public void crashReportKeptAndSent() throws Exception {
        // The exception is left uncaught, so it reaches the thread's default handler, which writes
        // the report.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash-" + LaunchTest.class.getSimpleName());
        });
        worker.start();
        worker.join();
        File cache = new File(Global.getSdCard(), "lebo_cache");
        // Reports are picked out by their .cr ending among the cache folder's files.
        File[] reports = cache.listFiles((dir, name) -> name.endsWith(".cr"));
        // Exactly one report is expected, so a report left from earlier in the same folder would
        // fail this.
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("IllegalStateException: crash-LaunchTest"));

        // Calling onCreate again stands in for the next start, which sends pending reports.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(AppDriver.waitFor(() -> !reports[0].exists(), 5000));
        // The server's copy of the report starts with "1.0 time:" and keeps the exception message.
        assertTrue(AppDriver.server().errorLogs().stream().anyMatch(s -> s.startsWith("1.0 time:") && s.contains("crash-LaunchTest")));
        assertFalse(reports[0].exists());
    }

    private static long sizeReports() {
        // Counts server error-log lines equal to the whole string, so a line with any other size
        // or version is not counted.
        return AppDriver.server().errorLogs().stream().filter(s -> s.equals("1.0 version:1.0(1) 320x470")).count();
    }

    /**
     * Returns the colour at (5, 5) of the welcome image; it expects a BitmapDrawable and throws if
     * the view holds anything else.
     */
    private static int shownPixel(Activity welcome) {
        ImageView image = welcome.findViewById(R.id.imageContent);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * A read failure counts as different, so waitFor keeps polling while the file is missing or
     * unreadable.
     */
    private static boolean sameBytes(File file, byte[] bytes) {
        try {
            return Arrays.equals(Files.readAllBytes(file.toPath()), bytes);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
