package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.privedor.activity.LoginActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.fragment.ChatFragment;
import com.privedor.socket.LiaotianConnect;
import com.privedor.time.CheckDelay;
import com.privedor.util.OkHttpUtil;

import io.vov.vitamio.widget.VideoView;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live room as a viewer uses it (issue 11, jobs 1-5, 9 and 14): VideoPlayActivity opened with
 * the extras the room grid gives, against the server replacement, its chat server and the player,
 * danmaku and speech stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWatchChatTest {

    private static final String NOT_LIVE = "该房间暂未直播";
    private static final String ON_MOBILE = "正在移动网络下播放视频,是否继续播放?";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<VideoPlayActivity>> opened = new ArrayList<>();

    @Before
    public void onWifi() {
        // Robolectric's default network is mobile data, which the room asks about (job 14).
        AppDriver.network(ConnectivityManager.TYPE_WIFI, 0);
        // The 5 s send window is kept for the whole process, as a new start of the app has none.
        CheckDelay.removeDelay("msg_time");
    }

    @After
    public void leaveRooms() {
        for (ActivityController<VideoPlayActivity> room : opened) {
            if (!room.get().isDestroyed()) {
                room.pause().stop().destroy();
            }
        }
    }

    /** Job 1: join, the stream handed to the player, the room name, the heartbeat and leaving. */
    @Test
    public void joinWatchKeepPresenceAndLeave() throws Exception {
        AppDriver.signIn("rwc_watch", 0);
        VideoPlayActivity room = open(1);
        VideoView player = room.findViewById(R.id.surface_view);
        assertTrue(AppDriver.waitFor(player::isPlaying, 6000));
        assertEquals("rtmp://127.0.0.1/live/live1001", String.valueOf((Object) ReflectionHelpers.getField(player, "uri")));
        assertEquals("小美的直播间", ((TextView) room.findViewById(R.id.channel_video_name)).getText().toString());
        assertTrue(inRoom(1, "rwc_watch"));

        // Every 60 s the room reports the viewer; when the server no longer lists it, it joins again.
        RecordingTimer timer = new RecordingTimer();
        room.startUpdateUserInRoomDate(timer);
        assertEquals(60000, timer.delay);
        assertEquals(60000, timer.period);
        UserInfo me = Comm.getUserInfo(room);
        OkHttpUtil.get(Global.HOST + "zhubo/leaveroom.htm?id=" + me.getId() + "&roomid=1&onlineKey=" + me.getOnlineKey());
        assertFalse(inRoom(1, "rwc_watch"));
        timer.task.run();
        assertTrue(AppDriver.waitFor(() -> inRoom(1, "rwc_watch"), 6000));

        room.findViewById(R.id.channel_image).performClick();
        assertTrue(room.isFinishing());
        opened.get(0).pause().stop().destroy();
        assertTrue(AppDriver.waitFor(() -> !inRoom(1, "rwc_watch"), 6000));
    }

    /** Job 1: a room that is not live, and a stream that ends with the show, close the room. */
    @Test
    public void notLiveRoomAndEndedShowCloseTheRoom() {
        VideoPlayActivity offline = open(2);
        click(dialog(NOT_LIVE), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(offline.isFinishing());
        assertFalse(((VideoView) offline.findViewById(R.id.surface_view)).isPlaying());

        VideoPlayActivity live = open(3);
        VideoView player = live.findViewById(R.id.surface_view);
        assertTrue(AppDriver.waitFor(player::isPlaying, 6000));
        AppDriver.server().setLive(3, false);
        try {
            live.onCompletion(null); // the player reports the end of the stream: the room is read again
            click(dialog(NOT_LIVE), DialogInterface.BUTTON_NEUTRAL);
            assertTrue(live.isFinishing());
        } finally {
            AppDriver.server().setLive(3, true);
        }
    }

    /** Job 1: a join that reaches no server gives up after its retries and says so. */
    @Test
    public void joinWithoutTheServerGivesUpAndSaysSo() {
        Global.HOST = AppDriver.deadHost();
        try {
            open(1);
            assertTrue(AppDriver.waitFor(() -> !AppDriver.running("Interface.joinRoom",
                    "GiftManager$1.run"), 8000));
            toast(app.getString(R.string.connect_error_toast));
        } finally {
            Global.HOST = AppDriver.server().host();
        }
    }

    /** Job 2: the chat logs in, and a line sent comes back as a row with name, level icon and face. */
    @Test
    public void chatLineGoesOutAndComesBackAsARow() {
        AppDriver.signIn("rwc_chat", 0);
        VideoPlayActivity room = open(1);
        chatReady(room);
        room.findViewById(R.id.liaotian).performClick();
        assertEquals(View.VISIBLE, room.liaotian_input_layout.getVisibility());
        room.liaotian_msg.setText("大家好{呲牙}");
        room.send_msg_linear_1.performClick();

        Spanned line = row(room, "rwc_chat:大家好{呲牙}");
        assertEquals(2, line.getSpans(0, line.length(), ImageSpan.class).length); // [LEVEL0] and {呲牙}
        int name = line.toString().indexOf("rwc_chat");
        boolean nameColoured = false;
        for (ForegroundColorSpan span : line.getSpans(name, name + 8, ForegroundColorSpan.class)) {
            nameColoured |= span.getForegroundColor() == app.getResources().getColor(R.color.liaotianNickNameColor)
                    && line.getSpanStart(span) == name && line.getSpanEnd(span) == name + 8;
        }
        assertTrue(nameColoured);
        toast("发送完成");
        assertEquals("", room.liaotian_msg.getText().toString());

        room.liaotian_msg.setText("再说一句");
        room.send_msg_linear_1.performClick();
        toast(app.getString(R.string.chat_time_tip));
        assertEquals("再说一句", room.liaotian_msg.getText().toString());
    }

    /** Job 2's rules: a guest is sent to login, an empty line is refused. */
    @Test
    public void chatSendsGuestsToLoginAndRefusesEmptyLines() {
        VideoPlayActivity room = open(1);
        room.liaotian_msg.setText("你好");
        room.send_msg_linear_1.performClick();
        toast("请先登录,再发送消息");
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> (next[0] = AppDriver.nextStarted(room)) != null, 4000));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());

        AppDriver.signIn("rwc_empty", 0);
        room.liaotian_msg.setText("");
        room.send_msg_linear_1.performClick();
        toast(app.getString(R.string.chat_is_not_login));
    }

    /** Job 2: the server's QUITSTATE closes the chat line, LOGOUT signs out. */
    @Test
    public void serverLinesQuitAndLogout() {
        AppDriver.signIn("rwc_kick", 0);
        VideoPlayActivity room = open(1);
        chatReady(room);
        LiaotianConnect line = ReflectionHelpers.getField(room, "liaotianConnect");
        UserInfo me = Comm.getUserInfo(room);
        assertTrue(line.sendQuit(1, me.getId(), me.getDengluma()));
        assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.getField(room, "liaotianConnect") == null, 5000));

        int id = AppDriver.signIn("rwc_logout", 0);
        VideoPlayActivity other = open(1);
        chatReady(other);
        AppDriver.server().expireLogin(id);
        toast("您的账号已在别处登录,请重新登录");
        assertEquals(0, Comm.getUserInfo(other).getId());
        assertTrue(AppDriver.waitFor(other::isFinishing, 4000));
    }

    /**
     * Issue 16: the server's own lines in the room: the operator's warning and tip (rows and toasts),
     * the day's draw naming the better of the drawn number, a vote cast on the vote page, a wish, and
     * a kick that closes the kicked viewer's room while another viewer stays.
     */
    @Test
    public void serverNoticesShowInTheRoomAndKickClosesIt() throws Exception {
        int me = AppDriver.signIn("rwc_notice", 0);
        VideoPlayActivity room = open(1);
        chatReady(room);
        AppDriver.server().warn(1, "请勿刷屏");
        row(room, "请勿刷屏");
        toast("请勿刷屏");
        AppDriver.server().tips(1, "主播马上回来");
        row(room, "主播马上回来");
        toast("主播马上回来");

        for (int n = 0; n < 10; n++) { // a bet on each number, after the share that allows it
            int id = AppDriver.server().addUser("rwc_bet" + n, "123456", "rwc_bet" + n, 0);
            OkHttpUtil.get(Global.HOST + "game/addShareRecord.htm?userid=" + id);
            OkHttpUtil.get(Global.HOST + "game/addLotteryUser.htm?userid=" + id + "&cphm=" + n);
        }
        int drawn = AppDriver.server().drawLottery();
        assertTrue(row(room, "rwc_bet" + drawn).toString().contains(drawn + "号"));

        UserInfo mine = Comm.getUserInfo(room);
        OkHttpUtil.get(Global.HOST + "vote/voteIndex.htm?userid=" + me + "&dengluma=" + mine.getDengluma()
                + "&huodongid=1&roomid=1");
        row(room, "rwc_notice为主播小美投了一票");
        AppDriver.server().wishComplete(1, "心愿达成");
        assertTrue(AppDriver.waitFor(() -> danmaku(room.findViewById(R.id.sv_danmaku)).contains("心愿达成"), 3000));

        int other = AppDriver.server().addUser("rwc_stays", "123456", "rwc_stays", 0);
        try (AppDriver.Viewer stays = new AppDriver.Viewer(other, 1)) {
            stays.line("SYSTEM");
            AppDriver.server().kick(me);
            assertTrue(AppDriver.waitFor(room::isFinishing, 4000));
            assertFalse(inRoom(1, "rwc_notice"));
            AppDriver.server().warn(1, "还在房间");
            assertEquals("WARN 0|还在房间", stays.line("WARN"));
        }
    }

    /**
     * Job 2: the chat line comes back by itself, once the chat server can be reached again and
     * after the server has closed it.
     */
    @Test
    public void chatLineReconnectsAfterAnUnreachableOrClosedServer() throws Exception {
        AppDriver.signIn("rwc_reconnect", 0);
        String chat = Global.SERVER_HOST_IP;
        Global.SERVER_HOST_IP = "127.0.0.2"; // nothing listens there
        VideoPlayActivity room;
        try {
            room = open(1);
            AppDriver.waitFor(() -> false, 2500); // a few attempts fail
            LiaotianConnect reader = ReflectionHelpers.getField(room, "liaotianConnect");
            // the attempts come a second apart, and the reader's stack does not grow with them
            assertTrue(reader.isAlive() && reader.getStackTrace().length < 100);
        } finally {
            Global.SERVER_HOST_IP = chat;
        }
        chatReady(room);
        AppDriver.waitFor(() -> false, 500);
        AppDriver.server().warn(1, "连上了");
        row(room, "连上了");

        LiaotianConnect line = ReflectionHelpers.getField(room, "liaotianConnect");
        Socket first = ReflectionHelpers.getField(line, "socket");
        first.shutdownInput(); // the reader meets the end of the stream, as when the server closes the line
        assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.getField(line, "socket") != first, 5000));
        AppDriver.waitFor(() -> false, 1000); // RECONNECT goes out 300 ms after the connection
        AppDriver.server().warn(1, "又连上了");
        row(room, "又连上了");
    }

    /** Job 1: leaving the room ends its gift and danmaku threads, which wait for their next item. */
    @Test
    public void leavingTheRoomEndsItsWaitingThreads() {
        Set<Thread> others = waitingRoomThreads();
        VideoPlayActivity room = open(1);
        chatReady(room);
        Set<Thread> mine = new HashSet<>();
        assertTrue(AppDriver.waitFor(() -> {
            mine.addAll(waitingRoomThreads());
            mine.removeAll(others);
            return mine.size() >= 2;
        }, 5000));
        room.findViewById(R.id.channel_image).performClick();
        opened.get(0).pause().stop().destroy();
        assertTrue(AppDriver.waitFor(() -> mine.stream().noneMatch(Thread::isAlive), 5000));
    }

    /** Job 3: the expression popup puts {face} keys into the input, up to 20 characters. */
    @Test
    public void emojiPickerPutsFaceKeysIntoTheInput() {
        VideoPlayActivity room = open(1);
        room.findViewById(R.id.liaotian).performClick();
        room.chatlanguage_expre_image_liner.performClick();
        PopupWindow window = popup(room);
        GridView faces = window.getContentView().findViewById(R.id.gridview);
        assertEquals(28, faces.getCount());
        faces.performItemClick(null, 0, 0);
        assertEquals("{呲牙}", room.liaotian_msg.getText().toString());
        assertEquals(1, room.liaotian_msg.getText().getSpans(0, 4, ImageSpan.class).length);
        room.chatlanguage_expre_image_liner.performClick();
        assertFalse(window.isShowing());

        room.liaotian_msg.setText("一二三四五六七八九十一二三四五六七");
        room.chatlanguage_expre_image_liner.performClick();
        ((GridView) popup(room).getContentView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        toast("输入框已满,无法添加表情");
        assertEquals(17, room.liaotian_msg.length());
    }

    /** Job 4: the input bar's quick phrases open their window, and a phrase goes out as a chat line. */
    @Test
    public void quickPhraseGoesOutAsAChatLine() {
        AppDriver.signIn("rwc_phrase", 0);
        VideoPlayActivity room = open(1);
        chatReady(room);
        room.findViewById(R.id.liaotian).performClick();
        room.chatlanguage_edit_mage_liner.performClick();
        PopupWindow window = popup(room);
        ListView phrases = window.getContentView().findViewById(R.id.chatlanguage_listview);
        assertTrue(AppDriver.waitFor(() -> phrases.getCount() > 0, 5000));
        phrases.performItemClick(null, 0, 0);
        assertFalse(window.isShowing());
        row(room, "rwc_phrase:主播好漂亮");
    }

    /** Job 5: a long press on send listens; the words land in the input and the use is counted. */
    @Test
    public void voiceInputPutsTheWordsIntoTheInput() {
        VideoPlayActivity room = open(1);
        room.send_msg_linear_1.performLongClick();
        toast("请先登陆,再开始语音输入");

        int id = AppDriver.signIn("rwc_voice", 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        RecognizerDialog.handNextWords("今天", "天气", "很好");
        room.send_msg_linear_1.performLongClick();
        assertEquals(room.maxVolume / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(AppDriver.waitFor(() -> "今天天气很好".equals(room.liaotian_msg.getText().toString()), 5000));
        assertTrue(AppDriver.server().userJson(id).contains("\"yuyincount\":1"));
        room.send_msg_linear_1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Job 9: chat lines fly over the video as danmaku, and check_danmu hides and shows them. */
    @Test
    public void chatLinesBecomeDanmakuThatToggleOffAndOn() {
        AppDriver.signIn("rwc_danmu", 0);
        VideoPlayActivity room = open(1);
        chatReady(room);
        room.liaotian_msg.setText("弹幕飞起来");
        room.send_msg_linear_1.performClick();
        View danmaku = room.findViewById(R.id.sv_danmaku);
        assertTrue(AppDriver.waitFor(() -> danmaku(danmaku).contains("rwc_danmu:弹幕飞起来"), 6000));
        toast("发送完成");

        room.check_danmu.performClick();
        assertEquals(View.INVISIBLE, danmaku.getVisibility());
        toast("弹幕已关闭");
        assertEquals(R.drawable.danmu_close, shadowOf(room.check_danmu.getDrawable()).getCreatedFromResId());
        room.check_danmu.performClick();
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        assertEquals(R.drawable.danmu, shadowOf(room.check_danmu.getDrawable()).getCreatedFromResId());
    }

    /** Job 14: a vertical drag steps the volume (left half) or the brightness (right half). */
    @Test
    public void verticalDragStepsVolumeAndBrightness() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        VideoPlayActivity room = open(1);
        TextView shown = room.findViewById(R.id.volumeBrightnessShow);
        int w = room.content.getWidth(), h = room.content.getHeight();
        assertTrue(w > 0 && h > 0);

        drag(room, w / 4, h / 2, h / 2 - h / 10);
        int up = max / 2 + (int) Math.ceil(max / 20f);
        assertEquals(up, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(AppDriver.waitFor(() -> shown.getVisibility() == View.VISIBLE, 1000));
        assertEquals("音量:" + (int) Math.ceil(up * 100f / max) + "%", shown.getText().toString());

        drag(room, w * 3 / 4, h / 2, h / 2 + h / 10);
        float darker = 128 / 255f - 0.05f;
        assertEquals(darker, room.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(AppDriver.waitFor(() -> shown.getText().toString().startsWith("亮度"), 1000));
        assertEquals("亮度:" + (int) (darker * 100) + "%", shown.getText().toString());
        assertTrue(AppDriver.waitFor(() -> shown.getVisibility() == View.GONE, 5000)); // 2 s after the last step

        SetUp setUp = Comm.getSetUp(app);
        setUp.setVolumeBrightnessRegulation(false);
        Comm.saveSetUp(setUp, app);
        drag(open(1), w / 4, h / 2, h / 2 - h / 10);
        assertEquals(up, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Job 14: on mobile data the room asks first; 是 plays on, 否 closes, and the setting skips it. */
    @Test
    public void mobileDataAsksBeforePlaying() {
        AppDriver.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        VideoPlayActivity room = open(1);
        VideoView player = room.findViewById(R.id.surface_view);
        AlertDialog ask = dialog(ON_MOBILE);
        assertFalse(player.isPlaying());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isPlaying());

        VideoPlayActivity declined = open(1);
        click(dialog(ON_MOBILE), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        SetUp setUp = Comm.getSetUp(app);
        setUp.setMobileNetWorkCanPlay(true);
        Comm.saveSetUp(setUp, app);
        VideoView allowed = open(1).findViewById(R.id.surface_view);
        assertTrue(AppDriver.waitFor(allowed::isPlaying, 6000));
        AppDriver.waitFor(() -> false, 2500); // the watcher would have asked by now
        assertTrue(allowed.isPlaying());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // ---- helpers ----

    private VideoPlayActivity open(int roomId) {
        leaveRooms(); // one room at a time, as from the room list: a room left open keeps its chat line
        ActivityController<VideoPlayActivity> room = AppDriver.room(roomId);
        opened.add(room);
        return room.get();
    }

    /** The threads of rooms and their chat that wait in a queue's take(). */
    private static Set<Thread> waitingRoomThreads() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            boolean takes = false, ofRoom = false;
            for (StackTraceElement frame : stack) {
                takes |= frame.getMethodName().equals("take");
                ofRoom |= frame.getClassName().startsWith(VideoPlayActivity.class.getName() + "$")
                        || frame.getClassName().startsWith(ChatFragment.class.getName() + "$");
            }
            if (takes && ofRoom) {
                found.add(thread);
            }
        });
        return found;
    }

    /** Whether the server lists the nickname among the room's signed-in viewers. */
    private static boolean inRoom(int roomId, String nickname) {
        try {
            for (int page = 1, total = 1; page <= total; page++) {
                String json = OkHttpUtil.get(Global.HOST + "zhubo/showuserlist.htm?roomid=" + roomId + "&nowPage=" + page);
                if (json.contains("\"nickname\":\"" + nickname + "\"")) {
                    return true;
                }
                total = new JSONObject(json).getJSONObject("page").getInt("totalPage");
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the chat list to show and the chat connection to have sent its LOGIN line. */
    private static void chatReady(VideoPlayActivity room) {
        assertTrue("no chat login", AppDriver.waitFor(() -> {
            LiaotianConnect line = ReflectionHelpers.getField(room, "liaotianConnect");
            return room.chatFragment != null && room.chatFragment.msg_chat != null && line != null
                    && ReflectionHelpers.<Boolean>getField(line, "isLogin");
        }, 6000));
    }

    /** The chat row that contains the text, waited for. */
    private static Spanned row(VideoPlayActivity room, String part) {
        Spanned[] found = new Spanned[1];
        AppDriver.waitFor(() -> {
            if (room.chatFragment == null || room.chatFragment.chatLayoutAdapter == null) {
                return false;
            }
            for (ViewGroup item : room.chatFragment.chatLayoutAdapter.getLstItems()) {
                CharSequence text = ((TextView) item.findViewById(R.id.text)).getText();
                if (text.toString().contains(part)) {
                    found[0] = (Spanned) text;
                    return true;
                }
            }
            return false;
        }, 6000);
        assertNotNull("no chat row with " + part, found[0]);
        return found[0];
    }

    /** Waits for the toast that shows last to be this text. */
    private static void toast(String text) {
        assertTrue("no toast " + text, AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 4000));
    }

    /** The showing dialog with this message, waited for. */
    private static AlertDialog dialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        AppDriver.waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            boolean match = latest != null && latest.isShowing()
                    && message.equals(String.valueOf(shadowOf(latest).getMessage()));
            found[0] = match ? latest : null;
            return match;
        }, 6000);
        assertNotNull("no dialog " + message, found[0]);
        return found[0];
    }

    /** The room's open popup window (the expression or quick-phrase window), waited for. */
    private static PopupWindow popup(VideoPlayActivity room) {
        assertTrue(AppDriver.waitFor(() -> {
            PopupWindow window = ReflectionHelpers.getField(room, "window");
            return window != null && window.isShowing();
        }, 3000));
        return ReflectionHelpers.getField(room, "window");
    }

    /** The texts the danmaku view keeps. */
    private static List<String> danmaku(View view) {
        Object kept = ReflectionHelpers.getField(view, "danmakus");
        List<String> texts = new ArrayList<>();
        synchronized (kept) {
            for (BaseDanmaku item : ReflectionHelpers.<List<BaseDanmaku>>getField(kept, "items")) {
                texts.add(String.valueOf(item.text));
            }
        }
        return texts;
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down on the video, moved vertically, and lifted. */
    private static void drag(VideoPlayActivity room, int x, int fromY, int toY) {
        View video = room.findViewById(R.id.group_liner_video);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, fromY, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Keeps what the room schedules on it, for the test to run. */
    private static final class RecordingTimer extends Timer {
        TimerTask task;
        long delay;
        long period;

        RecordingTimer() {
            super(true);
        }

        @Override
        public void schedule(TimerTask task, long delay, long period) {
            this.task = task;
            this.delay = delay;
            this.period = period;
        }
    }
}
