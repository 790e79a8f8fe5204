/*
 * Drives the live room activity under Robolectric against the local test server reached through
 * AppDriver. It checks the audience list's paging and refresh, subscribing, the share-gated lucky
 * draw, and the game battle with its card collection. Tests open the room, act on its views, then
 * check the views or ask the server directly over OkHttpUtil. The last room controller is kept in
 * a field so leave() can tear it down after each test. Helpers such as started, offer and
 * rivalPolls poll with timeouts, because results arrive on background threads.
 */
package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privedor.activity.BrowerCardActivity;
import com.privedor.activity.BrowerGameActivity;
import com.privedor.activity.LuckydrawActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.Audience;
import com.privedor.bean.GameBattleNo;
import com.privedor.bean.LotteryRecord;
import com.privedor.event.Game;
import com.privedor.util.Checks;
import com.privedor.util.OkHttpUtil;
import com.privedor.view.pulllistview.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/** The live room's audience list, subscription, sharing and game battle (issue 11, jobs 10-13). */
@RunWith(RobolectricTestRunner.class)
public class RoomSocialTest {

    /**
     * Used for string resources and for the shadow application that tracks the latest popup
     * window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until a test opens a room, so leave() only tears down a room that exists; open()
     * overwrites it with the newest controller.
     */
    private ActivityController<VideoPlayActivity> room;

    @Before
    public void wifi() {
        // Puts the device on Wi-Fi (subtype 0) before every test.
        AppDriver.network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void leave() {
        if (room != null) {
            // Runs pause, stop and destroy in lifecycle order, so the room ends its work before
            // the next test starts.
            room.pause().stop().destroy();
        }
    }

    /** Opens the room as the room list does, and waits for the join and the chat line. */
    private VideoPlayActivity open(int roomId) {
        // Setting the static field to null drops the value left by an earlier test; if the field
        // is missing, the test fails at once with an IllegalStateException.
        try { // the room keeps its WeChat handle in a static, made with an earlier test's application
            java.lang.reflect.Field api = VideoPlayActivity.class.getDeclaredField("api");
            api.setAccessible(true);
            api.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        room = AppDriver.room(roomId);
        VideoPlayActivity a = room.get();
        // Waits up to 10 s for two things: a visible draw button and a chat connection object.
        // Both are taken as signs that the join and the chat line are up.
        assertTrue(AppDriver.waitFor(() -> a.image_choujiang.getVisibility() == View.VISIBLE
                && ReflectionHelpers.getField(a, "liaotianConnect") != null, 10000));
        return a;
    }


    private static String code(int id) throws Exception {
        // The login code read from the server's user record; server URLs take it as the dengluma
        // parameter.
        return new JSONObject(AppDriver.server().userJson(id)).getString("dengluma");
    }

    private static int icon(ImageView view) {
        // Compares icons by the resource id the drawable was created from, not by bitmap.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Intent started(Activity a, Class<?> type) {
        // A one-element array, because the polling lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Polls up to 8 s for the next activity the room started; the failure message is the
        // expected class's simple name.
        assertTrue(type.getSimpleName(), AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted(a)) != null, 8000));
        // An implicit intent has no component, so its string form is compared instead, which puts
        // the whole intent into the failure message.
        assertEquals(type.getName(), next[0].getComponent() == null ? String.valueOf(next[0])
                : next[0].getComponent().getClassName());
        return next[0];
    }

    // ---- audience list ----

    private static void drag(View view, float fromY, float toY) {
        // Builds a down, one midway move and an up, at 0, 10 and 20 ms. With fromY below toY this
        // pulls down to refresh; with fromY above toY it pulls up to load more.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Duplicate nicknames collapse in the set, so comparing its size with the row count detects a
     * viewer listed twice.
     */
    private static Set<String> names(ListView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Audience) list.getAdapter().getItem(i)).getNickname());
        }
        return names;
    }

    @Test
    public void audienceListLoadsPagesOnLoadMoreAndRefreshesOnPull() throws Exception {
        Set<String> viewers = new HashSet<>();
        // Joins 12 viewers directly through the server besides the signed-in user, more than the
        // first page's 10 rows, so at least one load-more is needed.
        for (int i = 0; i < 12; i++) {
            int id = AppDriver.server().addUser("rs_aud" + i, "123456", "rs_aud" + i, 0);
            OkHttpUtil.get(AppDriver.server().host() + "zhubo/joinroom.htm?id=" + id + "&roomid=3&dengluma="
                    + code(id) + "&onlineKey=k" + i);
            viewers.add("rs_aud" + i);
        }
        AppDriver.signIn("rs_audme", 0);
        VideoPlayActivity a = open(3);
        // Item 1 of the pager is the audience page.
        a.mPager.setCurrentItem(1);
        PullToRefreshListView pull = a.findViewById(R.id.audienceListView);
        ListView list = pull.getRefreshableView();
        assertTrue(AppDriver.waitFor(() -> pull.getVisibility() == View.VISIBLE && list.getCount() == 10, 8000));
        // Requires laid-out rows, so the list's height used by drag() is real.
        assertTrue(list.getChildCount() > 0);

        // pull up at the bottom until the last page: every viewer once
        for (int page = 0; page < 5 && !names(list).containsAll(viewers); page++) {
            int before = list.getCount();
            // Selecting the last row puts the list at its bottom; the 200 ms wait is a plain pause
            // that lets it settle.
            list.setSelection(before - 1);
            AppDriver.waitFor(() -> false, 200);
            drag(pull, list.getHeight() - 10, 10);
            // Each pull must add rows within 8 s, or the test fails.
            assertTrue(AppDriver.waitFor(() -> list.getCount() > before, 8000));
        }
        assertTrue(names(list).containsAll(viewers));
        // Every row is a distinct viewer.
        assertEquals(list.getCount(), names(list).size());
        int all = list.getCount();
        // past the last page nothing more is asked for
        list.setSelection(all - 1);
        AppDriver.waitFor(() -> false, 200);
        drag(pull, list.getHeight() - 10, 10);
        AppDriver.waitFor(() -> false, 1000);
        // One second after a pull past the last page, the row count must be unchanged.
        assertEquals(all, list.getCount());

        // pull down at the top: page one again
        list.setSelection(0);
        AppDriver.waitFor(() -> false, 200);
        drag(pull, 10, list.getHeight() - 10);
        // Back to exactly 10 rows shows the refresh replaced the list with page one rather than
        // appending to it.
        assertTrue(AppDriver.waitFor(() -> list.getCount() == 10, 8000));
    }

    /** Issue 15: a guest's empty audience page loads again on a pull, and the 观众/聊天 tabs switch pages. */
    @Test
    public void emptyAudiencePageLoadsAgainOnPullAndTheTabsSwitchPages() throws Exception {
        // Makes room 2 live for this test only; the finally block turns it off again.
        AppDriver.server().setLive(2, true);
        try {
            room = AppDriver.room(2);
            VideoPlayActivity a = room.get();
            a.guanzhongLl.performClick();
            assertEquals(1, a.mPager.getCurrentItem());
            View page = a.audienceFragment.getView();
            TextView state = page.findViewById(R.id.progressBar_title);
            ListView list = ((PullToRefreshListView) page.findViewById(R.id.audienceListView)).getRefreshableView();
            String none = app.getString(R.string.load_audience_nodata);
            // A guest's first load is empty, and the page shows the no-data text.
            assertTrue(AppDriver.waitFor(() -> none.equals(state.getText().toString()), 8000));

            int id = AppDriver.server().addUser("rs_late", "123456", "rs_late", 0);
            // Kept as a string so the same parameters can later leave and rejoin.
            String join = AppDriver.server().host() + "zhubo/joinroom.htm?id=" + id + "&roomid=2&dengluma=" + code(id)
                    + "&onlineKey=late";
            OkHttpUtil.get(join);
            // The drag runs on the fragment's whole page, downward, which triggers a refresh.
            drag(page, 10, page.getHeight() - 10);
            assertTrue(AppDriver.waitFor(() -> names(list).contains("rs_late") && !state.isShown(), 8000));

            // a refresh that comes back empty ends its load too: the next pull lists the viewer again
            OkHttpUtil.get(join.replace("joinroom", "leaveroom"));
            drag(page, 10, page.getHeight() - 10);
            // The empty refresh shows the no-data text again and clears every row.
            assertTrue(AppDriver.waitFor(() -> none.equals(state.getText().toString()) && list.getCount() == 0, 8000));
            OkHttpUtil.get(join);
            drag(page, 10, page.getHeight() - 10);
            assertTrue(AppDriver.waitFor(() -> names(list).contains("rs_late") && !state.isShown(), 8000));

            a.liaotianLl.performClick();
            assertEquals(0, a.mPager.getCurrentItem());
        } finally {
            AppDriver.server().setLive(2, false);
        }
    }

    // ---- subscription ----

    /** The rooms the server lists as the user's subscriptions. */
    private static int subscriptions(int id) throws Exception {
        // Counts the entries of roomList in the server's subscription answer.
        return new JSONObject(OkHttpUtil.get(AppDriver.server().host() + "zhubo/getDingYueList.htm?userid=" + id
                + "&dengluma=" + code(id))).getJSONArray("roomList").length();
    }

    @Test
    public void subscribeAndUnsubscribe() throws Exception {
        int id = AppDriver.signIn("rs_fan", 0);
        VideoPlayActivity a = open(1);
        assertEquals(R.drawable.subscribe, icon(a.image_dingyue));

        a.image_dingyue.performClick();
        assertTrue(AppDriver.waitFor(() -> icon(a.image_dingyue) == R.drawable.subscribe_true, 5000));
        // The server now lists exactly one subscription for this user.
        assertEquals(1, subscriptions(id));

        a.image_dingyue.performClick();
        // The second click asks for confirmation first; the neutral button confirms the
        // unsubscribe.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要取消订阅?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(AppDriver.waitFor(() -> icon(a.image_dingyue) == R.drawable.subscribe, 5000));
        assertEquals(0, subscriptions(id));
    }

    // ---- share and lucky draw ----

    /** Back in the room (onResume), with today's lottery record of the signed-in user loaded. */
    private void back(VideoPlayActivity a, int firstshare) {
        // Pause then resume drives onResume, which reloads the lottery record.
        room.pause().resume();
        // Waits until the loaded record's firstshare matches: 0 before sharing, 1 after.
        assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.getField(a, "lotteryRecord") != null
                && ((LotteryRecord) ReflectionHelpers.getField(a, "lotteryRecord")).getFirstshare() == firstshare, 5000));
    }

    private View shareButton(VideoPlayActivity a, int id) {
        a.image_choujiang.performClick();
        // Tapping the draw before sharing shows a toast and opens the share popup.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("请先分享,获取抽奖资格!"), 3000));
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        return share.getContentView().findViewById(id);
    }

    @Test
    public void sharingToMomentsOrQzoneOpensTheLuckyDraw() {
        AppDriver.signIn("rs_sharer", 0);
        VideoPlayActivity a = open(1);
        back(a, 0);

        shareButton(a, R.id.share_pyq).performClick();
        // The started share activity is launched through AppDriver and must finish on its own.
        Activity wx = AppDriver.start(started(a, com.privedor.wxapi.WXEntryActivity.class));
        assertTrue(AppDriver.waitFor(wx::isFinishing, 5000));
        back(a, 1);
        a.image_choujiang.performClick();
        started(a, LuckydrawActivity.class);

        // another account, back in the room, shares to QQ zone
        AppDriver.signIn("rs_qqsharer", 0);
        // The newly signed-in account has no share yet, so firstshare is 0 again.
        back(a, 0);
        shareButton(a, R.id.share_qqzone).performClick();
        AppDriver.waitFor(() -> false, 300);
        // The QQ zone share shows a dialog that must close by itself within 5 s.
        assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        back(a, 1);
        a.image_choujiang.performClick();
        started(a, LuckydrawActivity.class);
    }

    // ---- game battle and cards ----

    /** The rival polls cards/addBattle of the type until it answers the state (and a battle number). */
    private boolean rivalPolls(int rival, int type, String state, boolean battleNo) throws Exception {
        // Fetched once, before polling starts.
        String code = code(rival);
        return AppDriver.waitFor(() -> {
            // Spaces the polls 300 ms apart.
            AppDriver.waitFor(() -> false, 300);
            GameBattleNo answer = Game.addBattle(app, rival, code, type);
            // Both the state and whether a battle number is present must match. For example,
            // "success" with battleNo false means matched but not yet confirmed by both sides.
            return answer.getState().equals(state) && battleNo == !Checks.isNull(answer.getBattleNo());
        }, 10000);
    }

    private AlertDialog offer(String rivalName) {
        // Waits for a showing dialog whose message names the rival.
        assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(rivalName), 8000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void battleMatchesConfirmsOpensTheGameAndDeclineStopsMatching() throws Exception {
        int me = AppDriver.signIn("rs_player", 0);
        int rival = AppDriver.server().addUser("rs_rival", "123456", "rs_rival", 0);
        VideoPlayActivity a = open(1);
        a.image_hld.performClick();
        assertEquals(View.VISIBLE, a.hldMatching_options.getVisibility());
        a.hldMatching_100.performClick();
        // Picking the 100 option switches the button to its matching icon.
        assertEquals(R.drawable.hld_matching, icon(a.image_hld));

        // Type 1 is the matched battle chosen above; the rival sees success without a number until
        // both sides confirm.
        assertTrue(rivalPolls(rival, 1, "success", false));
        offer("rs_rival").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Game.confirmBattle(app, rival, code(rival), 1));
        // After both confirmations, the rival's poll carries a battle number.
        assertTrue(rivalPolls(rival, 1, "success", true));
        Intent game = started(a, BrowerGameActivity.class);
        String battleNo = game.getStringExtra("battleno");
        assertNotEquals("", battleNo);
        assertEquals(R.drawable.image_dou, icon(a.image_hld));
        WebView page = AppDriver.start(game).findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The game page URL carries the user id, the login code, the battle number and room 1.
        assertEquals(AppDriver.server().host() + "cards/battle.htm?userid=" + me + "&dengluma=" + code(me)
                + "&battleno=" + battleNo + "&roomid=1", url);
        // The server's battle page names both players.
        assertTrue(OkHttpUtil.get(url).contains("rs_player VS rs_rival"));

        // one to one, declined: the rival is told, and no new offer follows
        a.image_hld.performClick();
        a.one_to_one.performClick();
        // Type 2 is the one-to-one battle.
        assertTrue(rivalPolls(rival, 2, "success", false));
        offer("rs_rival").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.waitFor(() -> false, 100);
        assertEquals(R.drawable.image_dou, icon(a.image_hld));
        // The decline reaches the rival as enemyexit.
        assertTrue(rivalPolls(rival, 2, "enemyexit", false));
        String code = code(rival);
        // Eight polls about half a second apart must all answer waiting, so no new offer is made
        // after the decline.
        for (int i = 0; i < 8; i++) {
            AppDriver.waitFor(() -> false, 500);
            assertEquals("waiting", Game.addBattle(app, rival, code, 2).getState());
        }

        // the card collection lists the battle played
        a.image_card.performClick();
        WebView cards = AppDriver.start(started(a, BrowerCardActivity.class)).findViewById(R.id.webView);
        String cardsUrl = shadowOf(cards).getLastLoadedUrl();
        assertEquals(AppDriver.server().host() + "cards/cardIndex.htm?userid=" + me + "&dengluma=" + code(me), cardsUrl);
        // The card page lists the battle number played earlier in this test.
        assertTrue(OkHttpUtil.get(cardsUrl).contains(battleNo));
    }
}
