/*
 * Exercises the live room's lebi tipping, the reward panel, gift animations and likes against
 * AppDriver's server, opening VideoPlayActivity through AppDriver.room and driving it with clicks,
 * typed text and touch events. The room controller is kept in a field so the @After step can
 * pause, stop and destroy it after each test. Other viewers are simulated with AppDriver.Viewer
 * connections sending raw GIFT lines, and results are read from the server's lebi balance, toasts,
 * dialogs and private activity fields through ReflectionHelpers.
 */
package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.privedor.activity.RechargeActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.GiftBean;
import com.privedor.customview.CustomGifView;
import com.privedor.event.GiftManager;
import com.privedor.time.CheckDelay;
import com.privedor.util.sprite.MainGamePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.function.Predicate;

/** The live room's lebi tips, reward panel, gift animations and likes (issue 11, jobs 6-8). */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftsLikesTest {

    /**
     * Set by open and torn down after each test; stays null when a test fails before opening a
     * room.
     */
    private ActivityController<VideoPlayActivity> room;

    @Before
    public void wifi() {
        // Every test starts on a wifi network, set before any room opens.
        AppDriver.network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void leave() {
        // Skipped when no room was opened.
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    /** Opens the room as the room list does, and waits for the join and the chat line. */
    private VideoPlayActivity open(int roomId) {
        room = AppDriver.room(roomId);
        VideoPlayActivity a = room.get();
        // The join shows image_choujiang and the chat connection fills liaotianConnect; both must
        // hold before the room is used.
        assertTrue(AppDriver.waitFor(() -> a.image_choujiang.getVisibility() == View.VISIBLE
                && ReflectionHelpers.getField(a, "liaotianConnect") != null, 10000));
        // A condition that never holds makes this a plain 500 ms pause.
        AppDriver.waitFor(() -> false, 500); // LOGIN goes out 300 ms after the connection
        return a;
    }


    /** image_gift's dialog with the amount typed, its send button pressed. */
    private static void tip(VideoPlayActivity a, String amount) {
        a.image_gift.performClick();
        // The gift button's dialog is the newest one, so it is fetched just after the click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editSendLebiCount)).setText(amount);
        dialog.findViewById(R.id.giftButton).performClick();
        // The short pause gives the send time to show its result, a confirmation dialog or a
        // toast.
        AppDriver.waitFor(() -> false, 300);
    }

    @Test
    public void lebiTipIsConfirmedAndSentAndTheRewardPanelSendsToo() {
        // Starts with 500 lebi on the server, so each send below can be traced on the balance.
        int id = AppDriver.signIn("gl_tipper", 500);
        VideoPlayActivity a = open(1);

        tip(a, "100");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在打赏100乐币,确定打赏?", shadowOf(confirm).getMessage().toString());
        // The neutral button confirms the tip here.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // a second tip within 5 s is refused before anything is sent
        tip(a, "50");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("请勿在多秒间重复打赏"), 3000));
        // 500 - 100 = 400: only the confirmed tip is charged, the refused 50 is not.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().lebi(id) == 400, 5000));
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("礼物发送成功"), 3000));
        assertTrue(AppDriver.waitFor(() -> a.levelUp.getVisibility() == View.VISIBLE, 3000)); // level 1

        // the reward panel: the 打赏 button opens it over the mask; under 100 is refused
        a.findViewById(R.id.reward_image).performClick();
        // The panel opens with its mask shown behind it.
        assertEquals(View.VISIBLE, a.popupwindowzhezhao.getVisibility());
        EditText amount = a.findViewById(R.id.dashang_edit);
        assertNotNull(amount);
        amount.setText("12345678901"); // more digits than an int holds can't be typed
        // Eleven typed digits are cut to nine.
        assertEquals("123456789", amount.getText().toString());
        amount.setText("50");
        a.findViewById(R.id.dashangsend_linar).performClick();
        // 50 is under the 100 minimum, so nothing is charged.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("请输入大于100的乐币"), 3000));
        amount.setText("150");
        a.findViewById(R.id.dashangsend_linar).performClick();
        // A valid amount closes the panel and its mask at once, before the server answers.
        assertEquals(View.GONE, a.popupwindowzhezhao.getVisibility());
        // 400 - 150 = 250.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().lebi(id) == 250, 5000));
        // the level-up blink reads the newest room, so it ends before this room closes
        assertTrue(AppDriver.waitFor(() -> a.levelUp.getVisibility() != View.VISIBLE, 5000));

        // a preset entry sends the largest tier the balance covers: *520 with 250 lebi sends 66
        CheckDelay.removeDelay(id + "_time_leb");
        tip(a, "*520");
        // 250 - 66 = 184, the tier sent for *520.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().lebi(id) == 184, 5000));
        assertTrue(AppDriver.waitFor(() -> a.levelUp.getVisibility() != View.VISIBLE, 5000));
    }

    @Test
    public void tooLittleLebiLeadsToRecharge() throws Exception {
        int id = AppDriver.signIn("gl_poor", 300);
        VideoPlayActivity a = open(1);
        // spent elsewhere: the chat server has 50 left while the app still shows 300
        try (AppDriver.Viewer other = new AppDriver.Viewer(id, 1)) {
            // The other viewer's line is charged 250 on the server: 300 - 250 = 50.
            other.send("GIFT 1 1 250 ");
            assertTrue(AppDriver.waitFor(() -> AppDriver.server().lebi(id) == 50, 5000));
        }

        tip(a, "200");
        // Confirming 200 against the server's 50 leads to the recharge screen and charges nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The array lets the lambda store the intent it finds, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted(a)) != null, 5000));
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(50, AppDriver.server().lebi(id));
        // Coming back to the room after the recharge screen.
        room.pause().resume();

        // Text that is not a number is refused with a toast.
        tip(a, "abc");
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("请输入正确的乐币个数"), 3000));

        // Here the shortfall is caught before confirming: the recharge dialog appears straight
        // away.
        tip(a, "400");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的乐币不足,请充值", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted(a)) != null, 5000));
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(50, AppDriver.server().lebi(id));
    }

    private static GiftBean gift(int id) {
        // Linear search of GiftManager's loaded list by id; returns null when no gift has that id.
        for (GiftBean g : GiftManager.getInstance().getGiftList().getGiftList()) {
            if (g.getId() == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * Depth-first search of visible views; an invisible group is not entered, so a match under a
     * hidden parent does not count.
     */
    private static boolean shows(ViewGroup group, Predicate<View> what) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && (what.test(child)
                    || child instanceof ViewGroup && shows((ViewGroup) child, what))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void giftLinesPlayGifStillImageAndSpriteSheetThenLeave() throws Exception {
        // Every media source reports 300 ms with no preparation delay, so gift sounds can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        AppDriver.signIn("gl_watcher", 0);
        VideoPlayActivity a = open(1);
        // Waits until the gift list has loaded and local copies exist for the sound and images of
        // gifts 4, 2 and 5.
        assertTrue(AppDriver.waitFor(() -> GiftManager.getInstance().getGiftList() != null
                && gift(4).getGiftSound_local() != null && gift(4).getImgsrc_local() != null
                && gift(2).getImgsrc_local() != null && gift(5).getImgsrc_local() != null, 10000));
        assertTrue(new File(gift(4).getGiftSound_local()).length() > 0);

        // A second viewer with 10000 lebi joins room 1 to send the gifts.
        try (AppDriver.Viewer fan = new AppDriver.Viewer(AppDriver.server().addUser("gl_fan", "123456", "gl_fan", 10000), 1)) {
            // Gift 4 has both a sound and an animated image, shown as a CustomGifView.
            fan.send("GIFT 1 4 1 ");
            assertTrue(AppDriver.waitFor(() -> shows(a.giftContent, v -> v instanceof CustomGifView), 10000));
            MediaPlayer[] sound = new MediaPlayer[1];
            assertTrue(AppDriver.waitFor(() -> (sound[0] = ReflectionHelpers.getField(a, "giftMediaPlayer")) != null
                    && sound[0].isPlaying(), 5000));
            // The animation's view leaves giftContent once the gift ends.
            assertTrue(AppDriver.waitFor(() -> a.giftContent.getChildCount() == 0, 10000));
            // the gift thread releases the sound just after it posts the view's removal
            assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.getField(a, "giftMediaPlayer") == null, 5000));
            // END is the shadow's state for a released player.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound[0]).getState()); // released
            fan.send("GIFT 1 2 1 ");
            ImageView[] still = new ImageView[1];
            assertTrue(AppDriver.waitFor(() -> shows(a.giftContent, v -> v instanceof ImageView
                    && ((ImageView) v).getDrawable() != null && (still[0] = (ImageView) v) != null), 10000));
            Bitmap image = ((BitmapDrawable) still[0].getDrawable()).getBitmap();
            // the gift thread ends the gift while the main looper stands still: the view is still
            // on screen, so its bitmap must not be recycled yet
            Map<Integer, ?> showing = ReflectionHelpers.getField(a, "giftCacheMap");
            // Polls with Thread.sleep for up to 10 s so the main looper stays still and the view's
            // removal cannot run yet.
            for (long end = System.currentTimeMillis() + 10000; showing.containsKey(2) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertFalse(image.isRecycled());
            assertTrue(AppDriver.waitFor(() -> a.giftContent.getChildCount() == 0, 10000));
            // Once the view is gone, its bitmap has been recycled.
            assertTrue(image.isRecycled());
            fan.send("GIFT 1 5 1 ");
            // Gift 5 plays as a sprite sheet in a MainGamePanel.
            assertTrue(AppDriver.waitFor(() -> shows(a.giftContent, v -> v instanceof MainGamePanel), 10000));
            assertTrue(AppDriver.waitFor(() -> a.giftContent.getChildCount() == 0, 10000));
        }
    }

    private static void tap(VideoPlayActivity a) {
        // A down and an up at (100, 100) with zero times count as one tap on the video area.
        a.group_liner_video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.group_liner_video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * True when a visible image_air view shows the given drawable resource.
     */
    private static boolean floats(VideoPlayActivity a, int drawable) {
        return shows(a.content, v -> v instanceof ImageView && v.getId() == R.id.image_air
                && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
    }

    @Test
    public void tapsFloatHeartsAndTheThirtiethAndFortiethSendLikes() {
        AppDriver.signIn("gl_liker", 0);
        VideoPlayActivity a = open(1);
        // The like counter's starting value, so later checks work from whatever the server
        // reported.
        int start = Integer.parseInt(a.txtZan.getText().toString());
        // Taps 1 to 29 float hearts but send no like, so the counter stays at its start.
        for (int i = 1; i < 30; i++) {
            tap(a);
        }
        AppDriver.waitFor(() -> false, 300);
        assertTrue(shows(a.content, v -> v.getId() == R.id.image_air));
        assertEquals(String.valueOf(start), a.txtZan.getText().toString());

        // The thirtieth tap sends the first like: the counter reaches start + 1 and a butterfly
        // floats.
        tap(a);
        assertTrue(AppDriver.waitFor(() -> a.txtZan.getText().toString().equals(String.valueOf(start + 1)), 5000));
        assertTrue(AppDriver.waitFor(() -> floats(a, R.drawable.butterfly), 3000));
        for (int i = 31; i <= 40; i++) {
            tap(a);
        }
        // After forty taps the counter is start + 3, so the fortieth tap's like adds two on top of
        // the thirtieth's one.
        assertTrue(AppDriver.waitFor(() -> a.txtZan.getText().toString().equals(String.valueOf(start + 3)), 5000));
        // The fortieth tap floats a red butterfly instead.
        assertTrue(AppDriver.waitFor(() -> floats(a, R.drawable.red_butterfly), 3000));
    }
}
