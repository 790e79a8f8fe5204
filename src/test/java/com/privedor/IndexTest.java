/*
 * Tests the room list screen end to end against the local server: loading rooms by type, the
 * rotating notice, opening a room, re-login at start, the vote page, subscriptions, double-back
 * exit and the update download. Each test builds the index screen and waits on the views the
 * server's answers fill. Tests that change shared server data or the static update flag put them
 * back in finally blocks. System.exit calls are caught through a temporary security manager, so
 * exits from the screens are turned into statuses the tests can assert.
 */
package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privedor.activity.BrowerVoteActivity;
import com.privedor.activity.DingyueActivity;
import com.privedor.activity.IndexActivity;
import com.privedor.activity.IsLoggendActivity;
import com.privedor.activity.UpdateActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.Interface;
import com.privedor.event.UpdateManager;
import com.privedor.util.OkHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The room list screen: rooms by type, notice, opening a room, re-login, vote, subscriptions, exit, update. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    /**
     * The first list is the server's type with its notice lines; the other type's button switches
     * (a tap during the load is refused); a room opens.
     */
    @Test
    public void roomListByTypeOpensARoom() {
        // Built without signing in, so the vote and subscription buttons stay hidden below.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        GridView grid = index.findViewById(R.id.gridview);
        assertTrue(AppDriver.waitFor(() -> names(grid).equals(List.of("小美的直播间", "晚晚电台")), 5000));
        assertEquals(View.GONE, index.findViewById(R.id.progressBar_content).getVisibility());
        TextView notice = index.findViewById(R.id.activity_msg_textview);
        assertTrue(notice.isShown());
        List<String> lines = List.of("欢迎来到直播平台,精彩直播每天不停", "请文明聊天,理性打赏");
        // The notice may be on either line when first checked; its index picks which line must
        // follow.
        int shown = lines.indexOf(notice.getText().toString());
        assertTrue(shown >= 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(lines.get(1 - shown), notice.getText().toString());
        assertEquals(View.GONE, index.findViewById(R.id.image_vote).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.image_dingyue).getVisibility());

        index.findViewById(R.id.roomTypeChange_game).performClick();
        // This tap comes while the game list is still loading, so it only shows a loading toast
        // and the game list still wins.
        index.findViewById(R.id.roomTypeChange_meinv).performClick(); // while loading: only a toast
        assertTrue(AppDriver.waitFor(() -> names(grid).equals(List.of("游戏王解说", "阿杰的游戏房")), 5000));
        assertEquals("正在加载直播间...", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent room = AppDriver.nextStarted(index);
        assertEquals(VideoPlayActivity.class.getName(), room.getComponent().getClassName());
        // The room id, play path and the "false" created flag come from the first game room's data
        // in the server's answer.
        assertEquals(3, room.getIntExtra("roomId", 0));
        assertEquals("rtmp://127.0.0.1/live/live1003", room.getStringExtra("playPath"));
        assertEquals("false", room.getStringExtra("created"));
    }

    /** A type without rooms shows the empty text, which goes again when rooms come. */
    @Test
    public void emptyListShowsItsText() {
        // Moving rooms 3 and 4 to type 1 leaves the other type with no rooms and gives type 1 four
        // rooms.
        AppDriver.server().setRoomType(3, 1);
        AppDriver.server().setRoomType(4, 1);
        try {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            GridView grid = index.findViewById(R.id.gridview);
            View empty = index.findViewById(R.id.nullListContent);
            // Four rooms in the first list show that the two moved rooms joined it.
            assertTrue(AppDriver.waitFor(() -> names(grid).size() == 4, 5000));
            index.findViewById(R.id.roomTypeChange_game).performClick();
            assertTrue(AppDriver.waitFor(() -> empty.isShown() && grid.getChildCount() == 0, 5000));
            // a drag that comes to rest on the empty grid finds no row and changes nothing
            ReflectionHelpers.<AbsListView.OnScrollListener>getField(grid, "mOnScrollListener")
                    .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertTrue(empty.isShown());
            index.findViewById(R.id.roomTypeChange_meinv).performClick();
            assertTrue(AppDriver.waitFor(() -> names(grid).size() == 4, 5000));
            // The empty text hides again as soon as rooms come back.
            assertFalse(empty.isShown());
        } finally {
            // Puts both rooms back into type 2 in finally so other tests see the usual lists.
            AppDriver.server().setRoomType(3, 2);
            AppDriver.server().setRoomType(4, 2);
        }
    }

    /** The start logs the saved user in again with its code and keeps the server's data; an expired code logs out. */
    @Test
    public void silentReLoginAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        int id = AppDriver.signIn("idx_relogin", 500);
        UserInfo saved = Comm.getUserInfo(app);
        // The saved copy is set to 0 lebi so that a value of 500 can only come from the server's
        // re-login answer.
        saved.setLebi(0);
        Comm.saveUserInfo(saved, app);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(AppDriver.waitFor(() -> Comm.getUserInfo(app).getLebi() == 500, 5000));
        // The subscription button shows once the re-login has succeeded.
        assertEquals(View.VISIBLE, index.findViewById(R.id.image_dingyue).getVisibility());

        // Expiring the code makes the next screen's silent re-login fail.
        AppDriver.server().expireLogin(id);
        IndexActivity next = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // A failed re-login clears the saved user, shows the expired toast and sends the user to
        // the logged-out screen.
        assertTrue(AppDriver.waitFor(() -> Comm.getUserInfo(app).getId() == 0, 5000));
        assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.waitFor(() -> started(next, IsLoggendActivity.class), 3000));
    }

    /** A signed-in user gets the vote button; it opens the vote page of the server's activity. */
    @Test
    public void votePage() {
        int id = AppDriver.signIn("idx_vote", 0);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View vote = index.findViewById(R.id.image_vote);
        assertTrue(AppDriver.waitFor(vote::isShown, 5000));
        vote.performClick();
        Intent page = AppDriver.nextStarted(index);
        // Built from the global host, the user id, the saved login code and activity id 1; the
        // server answer must match it exactly.
        String url = Global.HOST + "vote/voteIndex.htm?userid=" + id + "&dengluma="
                + Comm.getUserInfo(index).getDengluma() + "&huodongid=1";
        assertEquals(url, page.getStringExtra("url"));
        // The vote page is started as a new task, so the flag bit must be set.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity browser = AppDriver.start(page);
        assertTrue(browser instanceof BrowerVoteActivity);
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The subscriptions screen shows its empty text, then the subscribed room, which opens. */
    @Test
    public void subscriptionsList() {
        AppDriver.signIn("idx_dingyue", 0);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.image_dingyue).performClick();
        ActivityController<DingyueActivity> screen = Robolectric.buildActivity(DingyueActivity.class, AppDriver.nextStarted(index)).setup();
        DingyueActivity dingyue = screen.get();
        TextView empty = dingyue.findViewById(R.id.nullListContent);
        assertTrue(AppDriver.waitFor(() -> empty.getText().toString().equals("暂无订阅的直播间"), 5000));

        // Subscribing to room 1 directly through the interface call; the screen must show it after
        // its next resume.
        assertEquals("success", Interface.addDingyue(dingyue, 1).getStates());
        // A pause-resume round makes the screen load its list again.
        screen.pause().resume();
        ListView list = dingyue.findViewById(R.id.myImageListView);
        assertTrue(AppDriver.waitFor(() -> list.isShown() && list.getChildCount() == 1, 5000));
        assertFalse(empty.isShown());
        assertEquals("小美的直播间", ((TextView) list.getChildAt(0).findViewById(R.id.room_name)).getText().toString());
        // Taps the row's content view, which must open room 1.
        list.getChildAt(0).findViewById(R.id.itemContent).performClick();
        Intent room = AppDriver.nextStarted(dingyue);
        assertEquals(VideoPlayActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("roomId", 0));
    }

    /** Back once tells how to leave; Back again at once ends the process (trapped here). */
    @Test
    public void doubleBackExits() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The first Back must not exit (-1) and must leave the screen open.
        assertEquals(-1, exitStatus(() -> pressBack(index)));
        assertFalse(index.isFinishing());
        assertTrue(AppDriver.waitFor(() -> "再次点击返回按钮退出".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // A second Back straight after the first ends the process with status 0, which exitStatus
        // catches.
        assertEquals(0, exitStatus(() -> pressBack(index)));
    }

    /** An older install is offered the server's version; the download shows progress and hands the file to the installer. */
    @Test
    public void updateDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed version code to 0 makes the server's version newer, which triggers
        // the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AlertDialog dialog = waitForDialog();
        assertEquals("当前版本", shadowOf(dialog).getMessage().toString());
        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = AppDriver.nextStarted(index);
        // versionEnable 0 is what the test later checks shows as a hidden cancel button, so this
        // update cannot be skipped.
        assertEquals(0, download.getIntExtra("versionEnable", -1));
        assertEquals(Global.HOST + "files/privedor_1.0.apk", download.getStringExtra("versionUrl"));

        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class, download);
        // The download finishes inside setup or the five-second wait, and the screen then calls
        // System.exit with status 0.
        assertEquals(0, exitStatus(() -> {
            screen.setup();
            AppDriver.waitFor(() -> false, 5000);
        }));
        UpdateActivity update = screen.get();
        // With versionEnable 0 the cancel button is invisible but still takes up space.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.cancelUpdate).getVisibility());
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        Intent install = AppDriver.nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file handed to the installer must hold exactly the bytes the server serves at that
        // URL.
        assertTrue(Arrays.equals(OkHttpUtil.getBytes(download.getStringExtra("versionUrl")), Files.readAllBytes(apk.toPath())));
    }

    /** "Later" turns the check off for the rest of the process. */
    @Test
    public void laterStopsFurtherChecks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        try {
            ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
            AlertDialog dialog = waitForDialog();
            // The negative button is the "later" choice, which switches the check off for the rest
            // of the process.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            index.pause().resume();
            AppDriver.waitFor(() -> false, 1500);
            // After a resume and a wait, the latest dialog is still the same one: no second update
            // dialog was shown.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
        } finally {
            // The flag lives on a process-wide singleton, so it is reset in finally to keep later
            // tests checking for updates.
            UpdateManager.getInstance().isHintVersionUpdate = false;
        }
    }

    /** A download that fails (no storage) shows retry; retry downloads again; a not forced update can be cancelled. */
    @Test
    public void downloadErrorRetries() throws Exception {
        // The cache folder is replaced by an empty plain file of the same name, so the download
        // cannot write its file there.
        File folder = Global.getDownLoadApkPath(null).getMCacheDir();
        folder.delete();
        Files.write(folder.toPath(), new byte[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("versionEnable", 1).putExtra("versionUrl", Global.HOST + "files/privedor_1.0.apk");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // versionEnable 1 lets the user cancel, so the cancel button is visible.
        assertEquals(View.VISIBLE, update.findViewById(R.id.cancelUpdate).getVisibility());
        View error = update.findViewById(R.id.soft_upd_error_layout);
        assertTrue(AppDriver.waitFor(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, update.findViewById(R.id.update_progress).getVisibility());

        // Removing the blocking file lets the retried download succeed.
        folder.delete();
        update.findViewById(R.id.soft_upd_error).performClick();
        // The retried download completes and the screen exits with status 0 within the wait.
        assertEquals(0, exitStatus(() -> AppDriver.waitFor(() -> false, 5000)));
        assertEquals(View.GONE, error.getVisibility());
        // The retry ends by starting the installer view intent.
        assertEquals(Intent.ACTION_VIEW, AppDriver.nextStarted(update).getAction());
    }

    /**
     * Reads the room names of the grid's current child views, so only rows that are laid out are
     * counted.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.room_name)).getText().toString());
        }
        return names;
    }

    private static boolean started(Activity activity, Class<?> type) {
        // Consumes the next started intent; waitFor calls it repeatedly, and each started intent
        // is checked once.
        Intent next = AppDriver.nextStarted(activity);
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    private static AlertDialog waitForDialog() {
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        // Returns the dialog only after it has been seen showing, so callers can use its buttons
        // at once.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pressBack(Activity activity) {
        // Sends both the press and the release, because the screen may react on either one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the queued main-thread work so any toast or exit caused by the key shows before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step with System.exit turned into an exception; the exit status, or -1 when none. */
    @SuppressWarnings("removal")
    private static int exitStatus(Runnable step) {
        // A SecurityException subtype so that checkExit may throw it unchecked, carrying the exit
        // status back.
        final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        // The previous manager is kept and put back in finally, so the trap only lasts for this
        // step.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check; otherwise setting the manager back in finally
            // and ordinary test code would be refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception, so the process keeps running and the status
                // is reported.
                throw new Exit(status);
            }
        });
        try {
            step.run();
            // The step ended without any exit call.
            return -1;
        } catch (RuntimeException e) {
            // The exit may be wrapped by the code that called it, so the whole cause chain is
            // searched.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) {
                    return ((Exit) t).status;
                }
            }
            // Any other failure is passed on unchanged so the test reports it.
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
