/*
 * Drives the lucky draw, daily tasks, recharge list, payment and push notices through real
 * activities, the local test server and the room's chat socket, each test starting from its own
 * signed-in user. Screens are opened from the intents the previous screen started, so each step
 * follows the path a user would take. Tests that point Global.HOST at a dead host put it back in a
 * finally block, so later tests reach the server again. The small helpers at the end read joined
 * texts, find notifications, detect a finished loading dialog and read the room's lottery record
 * by reflection.
 */
package com.privedor;

import static com.privedor.AppDriver.nextStarted;
import static com.privedor.AppDriver.server;
import static com.privedor.AppDriver.start;
import static com.privedor.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.privedor.activity.BrowerActivity;
import com.privedor.activity.FirstActivity;
import com.privedor.activity.LoginActivity;
import com.privedor.activity.LuckydrawActivity;
import com.privedor.activity.PayActivity;
import com.privedor.activity.RechargeActivity;
import com.privedor.activity.TaskActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.LotteryRecord;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Issue 12: lucky draw, daily tasks, recharge, payment and push notices, as a new user runs them. */
@RunWith(RobolectricTestRunner.class)
public class DrawTasksPayPushTest {

    /**
     * Shared by every test to build intents, read the shown popup and reach the notification and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void luckyDrawFromTheRoomAfterAShare() throws Exception {
        // The second argument is the starting lebi, passed the same way in the other tests; this
        // user has no share yet today.
        AppDriver.signIn("d12draw", 0);
        ActivityController<VideoPlayActivity> roomCtl = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("roomId", 1)).setup();
        VideoPlayActivity room = roomCtl.get();
        // The draw button and the lottery record both come from the room's own load, so the test
        // waits for both before tapping.
        assertTrue(waitFor(() -> room.image_choujiang.getVisibility() == View.VISIBLE && record(room) != null, 10000));

        // not shared today: the room asks for a share and offers it
        room.image_choujiang.performClick();
        assertTrue(waitFor(() -> "请先分享,获取抽奖资格!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // Without a share the tap must not open the draw screen; it only shows the toast and the
        // share popup.
        assertNull(nextStarted(room));
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // The room is paused while the share runs and resumed afterwards, and only then does the
        // test wait for the record to show the share.
        roomCtl.pause();
        // The latest dialog is kept so that settled() can tell when a newer loading dialog has
        // come and gone.
        Dialog before = ShadowDialog.getLatestDialog();
        share.getContentView().findViewById(R.id.share_qqzone).performClick();
        assertTrue(waitFor(() -> settled(before), 5000));
        roomCtl.resume();
        assertTrue(waitFor(() -> record(room).getFirstshare() == 1, 5000));

        // With the share recorded, the same button now starts the draw screen instead of asking
        // again.
        room.image_choujiang.performClick();
        Intent drawIntent = nextStarted(room);
        assertEquals(LuckydrawActivity.class.getName(), drawIntent.getComponent().getClassName());
        Activity draw = start(drawIntent);
        RadioButton two = draw.findViewById(R.id.radio_2), seven = draw.findViewById(R.id.radio_7);
        // The two radio buttons sit in one group, so clicking seven after two unchecks two and the
        // bet is on seven.
        two.performClick();
        seven.performClick();
        assertFalse(two.isChecked());
        assertTrue(seven.isChecked());
        draw.findViewById(R.id.submit_luckydraw).performClick();
        TextView result = draw.findViewById(R.id.show_result);
        assertTrue(waitFor(() -> result.getVisibility() == View.VISIBLE, 5000));
        assertEquals("投注成功:7号,请等待开奖", result.getText().toString());
        // The result line hides itself again within five seconds of showing.
        assertTrue(waitFor(() -> result.getVisibility() == View.GONE, 5000));

        // back in the room the bet of today shows on the disabled button
        draw.finish();
        // Pausing and resuming the room makes it reload the record, which must now carry today's
        // bet on number 7.
        roomCtl.pause().resume();
        assertTrue(waitFor(() -> "7".equals(record(room).getCphm()), 5000));
        room.image_choujiang.performClick();
        Activity again = start(nextStarted(room));
        Button submit = again.findViewById(R.id.submit_luckydraw);
        // A second visit on the same day finds the bet already placed: the submit button is
        // disabled and shows the number.
        assertFalse(submit.isEnabled());
        assertEquals("已投注:7号", submit.getText().toString());
        roomCtl.pause().stop().destroy();
    }

    @Test
    public void aBetWithoutAShareShowsTheServersRefusal() {
        AppDriver.signIn("d12noshare", 0);
        Activity draw = start(new Intent(app, LuckydrawActivity.class));
        draw.findViewById(R.id.submit_luckydraw).performClick();
        // The second tap comes while the first request is still open; the single shown dialog
        // asserted below proves that it sent no second request.
        draw.findViewById(R.id.submit_luckydraw).performClick(); // a second tap while the first bet is asked
        TextView result = draw.findViewById(R.id.show_result);
        assertTrue(waitFor(() -> result.getVisibility() == View.VISIBLE, 5000));
        assertEquals("请先分享,获取抽奖资格!", result.getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // one bet, one loading dialog
        // The loading dialog must close once the server's refusal arrives.
        assertTrue(waitFor(() -> !ShadowDialog.getShownDialogs().get(0).isShowing(), 3000));
    }

    @Test
    public void dailyTasksSignInAndClaimTheReward() throws Exception {
        // Worked numbers: the user starts with 100 lebi, the tip below spends all 100, so the
        // balance is 0; signing in adds 10 and claiming adds 20, giving the 30 asserted at the
        // end.
        int id = AppDriver.signIn("d12task", 100);
        // Tipping 100 lebi makes today's spending 100, equal to the daily maximum, which is why
        // the claim button starts enabled.
        tip(id, 100);
        Activity tasks = start(new Intent(app, TaskActivity.class));
        assertTrue(waitFor(() -> tasks.findViewById(R.id.task_content).getVisibility() == View.VISIBLE, 5000));
        // The five texts joined by spaces: sign-in count 0, lebi gained per sign-in 10, today's
        // spending 100, the daily maximum 100, then the reward line.
        assertEquals("0 10 100 100 完成可领取20乐币!", texts(tasks, R.id.signIn_count, R.id.obtain_count,
                R.id.taskcount, R.id.max_taskcount, R.id.meirilingqu));
        Button signIn = tasks.findViewById(R.id.task_btn_qiandao), claim = tasks.findViewById(R.id.task_btn_lingqu);
        assertTrue(signIn.isEnabled() && claim.isEnabled());

        signIn.performClick();
        assertTrue(waitFor(() -> "已签到".equals(signIn.getText().toString()), 5000));
        assertFalse(signIn.isEnabled());
        // The sign-in counter goes from 0 to 1 on screen at the same time as the button turns to
        // its signed-in text.
        assertEquals("1", texts(tasks, R.id.signIn_count));
        assertTrue(waitFor(() -> "签到成功,获得10乐币".equals(ShadowToast.getTextOfLatestToast()), 3000));
        claim.performClick();
        assertTrue(waitFor(() -> "已领取".equals(claim.getText().toString()), 5000));
        assertFalse(claim.isEnabled());
        assertTrue(waitFor(() -> "领取成功,获得20乐币".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(30, server().lebi(id));
    }

    @Test
    public void tasksFollowTheServersFlagsAndAnExpiredLoginLogsOut() {
        int id = AppDriver.signIn("d12task2", 0);
        Activity tasks = start(new Intent(app, TaskActivity.class));
        assertTrue(waitFor(() -> tasks.findViewById(R.id.task_content).getVisibility() == View.VISIBLE, 5000));
        Button claim = tasks.findViewById(R.id.task_btn_lingqu);
        // With no spending today the task count is 0 and the claim button keeps its plain label
        // and stays disabled.
        assertEquals("0 领取", texts(tasks, R.id.taskcount, R.id.task_btn_lingqu));
        assertFalse(claim.isEnabled());

        // The server drops this user's login code, so the next request made with it is refused.
        server().expireLogin(id);
        tasks.findViewById(R.id.task_btn_qiandao).performClick();
        assertTrue(waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(waitFor(tasks::isFinishing, 3000));
        // An expired login clears the saved user (id 0) and closes the task screen; the server
        // balance stays at 0 because the sign-in was not credited.
        assertEquals(0, Comm.getUserInfo(app).getId());
        assertEquals(0, server().lebi(id));
    }

    /** Out of reach the task page gives up its load and says so in place of the spinner. */
    @Test
    public void tasksWithoutTheServerSayTheLoadFailed() {
        AppDriver.signIn("d12task3", 0);
        // Pointing the host at an address that cannot be reached makes every request of the task
        // screen fail.
        Global.HOST = AppDriver.deadHost();
        try {
            Activity tasks = start(new Intent(app, TaskActivity.class));
            // Up to eight seconds are allowed because the failure comes from the network giving
            // up, not from a server answer.
            assertTrue(waitFor(() -> app.getString(R.string.connect_error_toast)
                    .equals(texts(tasks, R.id.progressBar_title)), 8000));
            assertEquals(View.GONE, tasks.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.GONE, tasks.findViewById(R.id.task_content).getVisibility());
        } finally {
            // Restored in finally so a failed assertion cannot leave the dead host in place for
            // later tests.
            Global.HOST = server().host();
        }
    }

    @Test
    public void rechargeListsTheOptionsAfterLogin() {
        // The user exists on the server but is not signed in on the device, so the recharge screen
        // first sends the user to login.
        int id = server().addUser("d12recharge", "123456", "d12recharge", 0);
        ActivityController<RechargeActivity> ctl = Robolectric.buildActivity(RechargeActivity.class).setup();
        RechargeActivity recharge = ctl.get();
        Intent toLogin = nextStarted(recharge);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The recharge screen is paused while the login screen runs and resumed after it finishes,
        // and the list is expected only after that resume.
        ctl.pause();
        Activity login = start(toLogin);
        ((EditText) login.findViewById(R.id.account_login)).setText("d12recharge");
        ((EditText) login.findViewById(R.id.password_login)).setText("123456");
        login.findViewById(R.id.btnlogin).performClick();
        assertTrue(waitFor(login::isFinishing, 5000));
        ctl.resume();

        ListView list = recharge.findViewById(R.id.lv);
        assertTrue(waitFor(() -> list.getAdapter() != null, 5000));
        // The first row of the adapter holds the header with one card per recharge option; three
        // cards are expected.
        ViewGroup cards = list.getAdapter().getView(0, null, list).findViewById(R.id.header_ll);
        assertEquals(3, cards.getChildCount());
        assertEquals("乐币充值 您当前有0乐币,1元=100乐币", texts(recharge, R.id.activity_title_textview, R.id.activity_msg_textview));
        View first = cards.getChildAt(0), third = cards.getChildAt(2);
        // texts() puts a space before every text after the first, so the empty discount text of
        // the first card leaves the trailing space in "600 6 ".
        assertEquals("600 6 ", texts(first, R.id.recharge_leibi_text, R.id.recharge_price_text, R.id.recharge_zhekou_text_desc));
        assertEquals("10000 98 9.8 折", texts(third, R.id.recharge_leibi_text, R.id.recharge_price_text,
                R.id.recharge_zhekou_text_desc, R.id.recharge_zhekou_desc));

        View card = third.findViewById(R.id.recharge_relativeLayout);
        long now = SystemClock.uptimeMillis();
        // A press alone must not start payment; only the matching release below does, as with a
        // real tap.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(nextStarted(recharge));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent pay = nextStarted(recharge);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The third card is recharge option "3", and it is passed to the pay screen as a string
        // extra.
        assertEquals("3", pay.getStringExtra("rechargeId"));
        // The saved user is the one created above, so the login really took effect.
        assertEquals(id, Comm.getUserInfo(app).getId());
    }

    /** Out of reach the list gives up and says there is none; two quick resumes show one list. */
    @Test
    public void rechargeGivesUpWithoutTheServerAndAResumeShowsOneList() {
        AppDriver.signIn("d12recharge2", 0);
        Global.HOST = AppDriver.deadHost();
        // Declared before the try so the controller outlives the block that restores the host.
        ActivityController<RechargeActivity> ctl;
        try {
            ctl = Robolectric.buildActivity(RechargeActivity.class).setup();
            RechargeActivity offline = ctl.get();
            // With the dead host the spinner area disappears once the load has failed and the
            // message line keeps its default text.
            assertTrue(waitFor(() -> offline.findViewById(R.id.progressBar_content).getVisibility() == View.GONE, 8000));
            assertEquals(app.getString(R.string.activity_msg_title), texts(offline, R.id.activity_msg_textview));
        } finally {
            Global.HOST = server().host();
        }
        // Two pause-resume rounds in a row start two loads against the restored host before either
        // has answered.
        ctl.pause().resume();
        ctl.pause().resume(); // before the first load has answered
        RechargeActivity recharge = ctl.get();
        assertTrue(waitFor(() -> ((ListView) recharge.findViewById(R.id.lv)).getAdapter() != null, 5000));
        // The condition is never true, so this only waits a full second for the second load to
        // answer as well.
        waitFor(() -> false, 1000); // both loads have answered
        // Three cards, not six, show that the second answer did not add its cards to those of the
        // first.
        assertEquals(3, ReflectionHelpers.<ViewGroup>getField(recharge, "header_ll").getChildCount());
    }

    @Test
    public void rechargeClosesWhenTheUserComesBackWithoutLogin() {
        ActivityController<RechargeActivity> ctl = Robolectric.buildActivity(RechargeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted(ctl.get()).getComponent().getClassName());
        // Before the user returns from the login screen the recharge screen stays open.
        assertFalse(ctl.get().isFinishing());
        ctl.pause().resume();
        // Coming back (resume) with no user signed in closes the recharge screen.
        assertTrue(ctl.get().isFinishing());
    }

    @Test
    public void payByAlipayOrWeChat() {
        int id = AppDriver.signIn("d12pay", 50);
        Intent order = new Intent(app, PayActivity.class).putExtra("rechargeId", "1");
        // the billing stand-in answers unpaid
        Activity pay = start(order);
        pay.findViewById(R.id.alipay_layout).performClick();
        assertTrue(waitFor(() -> "订单支付失败!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(pay.isFinishing());
        // A failed payment closes the pay screen without starting any other screen.
        assertNull(nextStarted(pay));

        // 4000: the H5 pay page of the server
        PayTask.setNextResultStatus("4000");
        Activity pay4000 = start(order);
        pay4000.findViewById(R.id.alipay_layout).performClick();
        Intent[] h5 = new Intent[1];
        // The intent is captured inside the condition because nextStarted hands each started
        // intent out once.
        assertTrue(waitFor(() -> (h5[0] = nextStarted(pay4000)) != null, 5000));
        assertTrue(pay4000.isFinishing());
        Activity page = start(h5[0]);
        assertEquals(BrowerActivity.class, page.getClass());
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL carries the user id, the recharge option, the login code and type 1, appended to
        // the server host.
        assertEquals(server().host() + "alipay/index.htm?id=" + id + "&chongzhibianhao=1&dengluma="
                + Comm.getUserInfo(app).getDengluma() + "&type=1", url);

        // WeChat: the order request is answered, and nothing else follows
        Activity wechat = start(order);
        Dialog before = ShadowDialog.getLatestDialog();
        // The toast count is taken before the tap so that any toast caused by the WeChat order can
        // be detected.
        int toasts = ShadowToast.shownToastCount();
        wechat.findViewById(R.id.wechat_layout).performClick();
        assertTrue(waitFor(() -> settled(before), 5000));
        // No toast within one second of the answer, and no finish or new screen below, mean the
        // WeChat answer triggers nothing visible.
        assertFalse(waitFor(() -> ShadowToast.shownToastCount() > toasts, 1000));
        assertFalse(wechat.isFinishing());
        assertNull(nextStarted(wechat));
        // The balance is still the starting 50: none of the three attempts credited lebi.
        assertEquals(50, server().lebi(id));
    }

    @Test
    public void aPaidAnswerCreditsNothingAndARefusedOrderShowsTheTips() {
        int id = AppDriver.signIn("d12pay9000", 0);
        // Status "9000" is reported by the pay screen as a paid order.
        PayTask.setNextResultStatus("9000");
        Activity pay = start(new Intent(app, PayActivity.class).putExtra("rechargeId", "2"));
        pay.findViewById(R.id.alipay_layout).performClick();
        assertTrue(waitFor(() -> "订单支付成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(pay.isFinishing());
        // The client only reports success; the balance stays 0 because crediting is not done by
        // this flow.
        assertEquals(0, server().lebi(id));

        // Option "9" does not exist on the server, so the server's refusal text is shown as a
        // toast and the pay screen stays open.
        Activity unknown = start(new Intent(app, PayActivity.class).putExtra("rechargeId", "9"));
        unknown.findViewById(R.id.alipay_layout).performClick();
        assertTrue(waitFor(() -> "充值项不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void pushItemsAndNoticesBecomeNotifications() {
        int id = AppDriver.signIn("d12push", 0);
        // The push item is queued on the server before the service starts, so the first poll
        // already finds it.
        server().pushTo(id, 1, "您订阅的小美的直播间开播了,快来看看吧!");
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The launch screen is expected to start the push service; its intent is taken from the
        // shadow and used to build the service by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        // The notice is due four seconds from now, so it must not show before its time comes.
        server().addNotice("d12 今晚八点有活动", System.currentTimeMillis() + 4000);
        ServiceController<PushService> pushes = Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);

        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(waitFor(() -> shown(notices, "您订阅的小美的直播间开播了,快来看看吧!") != null, 5000));
        Notification push = shown(notices, "您订阅的小美的直播间开播了,快来看看吧!");
        assertEquals("直播", push.extras.getString(Notification.EXTRA_TITLE));
        // the notice shows once its time has come
        assertTrue(waitFor(() -> shown(notices, "d12 今晚八点有活动") != null, 12000));
        // Exactly two notifications: the push item and the notice, each shown once.
        assertEquals(2, notices.size());

        // tapping the push opens the room through the launch screens
        while (nextStarted(first) != null) {
            // the screens of the first launch are left unopened
        }
        // The notification's pending intent is opened the way a tap would, through the intent it
        // saved.
        Activity launch = start(shadowOf(push.contentIntent).getSavedIntent());
        // Two launch screens are followed in turn, with three and then eight seconds to move on,
        // before the index screen is reached.
        Activity index = AppDriver.follow(AppDriver.follow(launch, 3000), 8000);
        Intent[] room = new Intent[1];
        assertTrue(waitFor(() -> (room[0] = nextStarted(index)) != null, 5000));
        assertEquals(VideoPlayActivity.class.getName(), room[0].getComponent().getClassName());
        // The push was for room 1, and that id reaches the room intent through the launch screens.
        assertEquals(1, room[0].getIntExtra("roomId", 0));

        // a destroyed service ends its polling threads (it starts itself again, with new ones)
        pushes.destroy();
        // Checks by the thread run-method names that all three polling loops of the destroyed
        // service have stopped.
        assertTrue(waitFor(() -> !AppDriver.running("PushService$1.run", "PushService$2.run", "PushService$3.run"), 5000));
    }

    /** Tips lebi in room 1 as the room's chat line does, so that the server counts today's spending. */
    private static void tip(int id, int lebi) throws Exception {
        // The login code of the saved user lets the server accept the tip as coming from this
        // user.
        String code = Comm.getUserInfo(RuntimeEnvironment.getApplication()).getDengluma();
        // Connects to the chat socket on the local machine; the try-with-resources closes it after
        // the one reply is read.
        try (Socket s = new Socket("127.0.0.1", 1936)) {
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            // One line holding two fixed fields, the amount, the user id and the login code, ended
            // by a newline so the server can read it as a line.
            out.write("GIFT 1 1 " + lebi + " " + id + " " + code + "\n");
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // Only a success reply confirms that the spending was counted; anything else fails the
            // calling test.
            assertEquals("GIFTSTATE SUCCESS", answer);
        }
    }

    private static String texts(Activity screen, int... ids) {
        // Searches the whole window, not only the content view, so any view of the screen can be
        // named.
        return texts(screen.getWindow().getDecorView(), ids);
    }

    private static String texts(View screen, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The first text is added without a space and each later one after a single space; an
            // empty text still adds its space, e.g. ids with texts "600", "6" and "" give "600 6
            // ".
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static Notification shown(ShadowNotificationManager notices, String text) {
        for (Notification n : notices.getAllNotifications()) {
            // Matches on the body text only; the first notification with that text is returned, or
            // null when none has it.
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        return null;
    }

    /** A loading dialog newer than the given one has been shown and dismissed. */
    private static boolean settled(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only when a newer dialog than the one recorded has appeared and already closed; if
        // no new dialog has appeared yet, the result is false.
        return d != null && d != before && !d.isShowing();
    }

    private static LotteryRecord record(VideoPlayActivity room) {
        try {
            // The record is a private field of the room, so it is read by reflection; the test
            // waits on it because the room fills it from its own load.
            Field f = VideoPlayActivity.class.getDeclaredField("lotteryRecord");
            f.setAccessible(true);
            return (LotteryRecord) f.get(room);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field is a broken test setup, so it is rethrown unchecked
            // instead of being returned as null.
            throw new IllegalStateException(e);
        }
    }
}
