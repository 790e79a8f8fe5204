/*
 * Shows one live room: it plays the room's stream in a Vitamio video view and keeps a chat
 * connection for messages, tips and gifts. It also draws incoming gifts, hearts and volume or
 * brightness readouts over the video. onCreate takes the room id from the launching intent, builds
 * the inherited views, registers listeners, starts two timers and asks the server to join the
 * room; on success the static room is replaced by the server's copy and its video source goes to
 * the player. Server calls run on plain threads, and results return to the main thread through
 * view posts, runOnUiThread, AsyncTask.onPostExecute or the handler. The destroy flag, set in
 * onDestroy, is the stop signal read by the timers, the polling loops and the gift thread, while
 * gifts pass from addGift through the giftList queue to a single consumer thread started in
 * onCreate.
 */
package com.privedor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.AnimateBean;
import com.privedor.bean.ComponetDefine;
import com.privedor.bean.GameBattleNo;
import com.privedor.bean.GiftBean;
import com.privedor.bean.GiftViewBean;
import com.privedor.bean.LotteryRecord;
import com.privedor.bean.MessageShowBean;
import com.privedor.bean.ResultStateBean;
import com.privedor.bean.Room;
import com.privedor.bean.RoomSet;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.customview.CustomGifView;
import com.privedor.event.Comm;
import com.privedor.event.Game;
import com.privedor.event.GetNetWorkType;
import com.privedor.event.GiftManager;
import com.privedor.event.Interface;
import com.privedor.event.LuckyDraw;
import com.privedor.event.Zan;
import com.privedor.listener.ChatInputTextWatcherListener;
import com.privedor.listener.DaShangOnClickListener;
import com.privedor.listener.MyTabClickListener;
import com.privedor.listener.MyTouchListener;
import com.privedor.listener.QZoneShareListener;
import com.privedor.socket.LiaotianConnect;
import com.privedor.time.CheckDelay;
import com.privedor.ui.popupwindow.SharePopupWindowHandle;
import com.privedor.util.AnimateUtils;
import com.privedor.util.Checks;
import com.privedor.util.CommonUtils;
import com.privedor.util.CyxUtils;
import com.privedor.util.IOUtils;
import com.privedor.util.ImageUtil;
import com.privedor.util.InitXF;
import com.privedor.util.MediaControllerUtils;
import com.privedor.util.sprite.MainGamePanel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoPlayActivity extends VideoParentActivity implements MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Static pointer to the most recently created instance, set first thing in onCreate.
     * toastMessage and the danmu toggle reach the handler and the danmaku view through it, not
     * through this, so if two instances exist their messages go to the newer one.
     */
    public static VideoPlayActivity activity;

    /**
     * Set only when buffering starts while the stream is playing, so the end of buffering restarts
     * the player only when this class paused it, not when the user or the network check stopped
     * it.
     */
    private boolean needResume;

    /**
     * Heart drawables; each ACTION_DOWN on the video area picks one at random with
     * CyxUtils.random.nextInt(4) and floats it up through showHeart.
     */
    private static int[] imgs = {R.drawable.green_heart, R.drawable.skyblue_heart,
            R.drawable.pink_heart, R.drawable.yellow_heart};

    /**
     * Extras of the launching intent. toLogin passes them to LoginActivity together with this
     * class, so the login screen can reopen the same room afterwards.
     */
    public Bundle currentExtras;
    private LiaotianConnect liaotianConnect;

    /**
     * Static and shared by every instance. onCreate fills it with only the id from the extras;
     * joinRoom and getRoomInfo replace it with the server's Room once the answer says the room is
     * live (states 0). Background threads read room.getId() for their requests.
     */
    private static Room room;

    private UserInfo userInfo;

    /**
     * Sound of the gift currently on screen. showGift creates it on the gift thread, onPause
     * pauses it, onResume restarts it, and stopGiftSound releases it and sets it back to null.
     */
    private android.media.MediaPlayer giftMediaPlayer;

    public long scheduledTime = 10000;// ms

    /**
     * Besides focusInput, this is the other condition under which the one-second timer keeps
     * refreshing the "top_bottom_time" entry in CheckDelay.
     */
    public boolean keepYuyinInput = false;// 是否拦截语音识别功能

    /**
     * Each instance makes its own handler, which holds the activity only through a WeakReference;
     * toastMessage sends code 514 to it so that a toast can be requested from any thread.
     */
    public MyMainHandler myMainHandler = new MyMainHandler(this);

    /**
     * Static, so createWXAPI and registerApp run only for the first instance whose regToWx sees it
     * null; onDestroy calls unregisterApp on it.
     */
    private static IWXAPI api;
    public static Tencent mTencent;

    /**
     * Obtained in initVideoEvent; the left-half swipe reads and sets the STREAM_MUSIC volume
     * through it.
     */
    public AudioManager mAudioManager;

    /**
     * Set in onDestroy once the activity is being torn down. The timers, the network loop, the
     * gift thread and most posted callbacks check it before they touch views or send further
     * requests.
     */
    public boolean destroy = false;

    /**
     * Toggled by check_danmu; when false the danmaku view has been hidden with hide(), when true
     * shown again with show().
     */
    public boolean danmuOpen = true;
    // 是否接受消息提醒
    public boolean onMessageRemind = false;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Stays -1 until initVideoEvent reads the real maximum of STREAM_MUSIC; the swipe step is
     * ceil(maxVolume / 20), so for a maximum of 15 each step is one unit.
     */
    public int maxVolume = -1;

    /**
     * Unbounded blocking queue between producers (addGift, and onDestroy's empty wake-up GiftBean)
     * and the single consumer thread of startShowGift.
     */
    LinkedBlockingQueue<GiftBean> giftList = new LinkedBlockingQueue<GiftBean>();
    /**
     * Maps a gift id to the view holder built for it. showGift creates an entry the first time an
     * id is shown, and destroyGift removes it again, so the next gift with the same id builds its
     * view anew.
     */
    Map<Integer, GiftViewBean> giftCacheMap = new HashMap<Integer, GiftViewBean>();

    /**
     * Voice input helper bound to liaotian_msg; a long press on the send button starts it and the
     * next ACTION_UP on that button stops it.
     */
    InitXF initXF;

    /**
     * Mirrors the chat box focus from the listener set in initInputFocusEvent; while true the
     * one-second timer keeps refreshing "top_bottom_time".
     */
    private boolean focusInput = false;

    /**
     * Runs scheduled(): a task every second, first after one second, which cancels the timer
     * itself once destroy is set.
     */
    private Timer timer = new Timer();
    /**
     * Runs startUpdateUserInRoomDate(): a task every 60 seconds, also cancelling itself once
     * destroy is set.
     */
    private Timer roomTimer = new Timer();


    /**
     * Static request to start matching when this screen resumes; onResume starts an HldThread of
     * this type when it is not 0 and then resets it to 0 so it fires once.
     */
    public static int gameType = 0;
    /**
     * Static time of the last game. HldThread treats a value less than 5000 ms old as a recent
     * game and asks the server with Game.checkBattler before matching again.
     */
    public static Date lastGameTime = null;
    /**
     * Filled by queryLottery on a background thread and read on the main thread by the choujiang
     * button; while it is still null the button goes straight to LuckydrawActivity.
     */
    private LotteryRecord lotteryRecord;
    /**
     * Latest answer from Game.addBattle. Posted runnables in HldThread read this field when they
     * run, not when they were posted.
     */
    private GameBattleNo gameBattleNo;

    private boolean isOpenRight = false;

    /**
     * Not read in this class except through setSlideBusy and isSlideBusy at the end of the file.
     */
    private boolean onMoveRight = false;

    private boolean onMoveTopBottom = false;

    private boolean isOpenTopBottom = true;

    /**
     * Static request to show the share popup: onResume calls showPopwindow when it is true and
     * clears it, so the popup appears once per request.
     */
    public static boolean isfenxiang = false;

    public static int fenxiangType = 0;

    /**
     * Set early in onCreate; onDestroy runs its teardown only when it is true, so an instance
     * whose onCreate never reached this point skips leaveRoom and the rest.
     */
    private boolean onCreate = false;

    /**
     * State of the checkbox in the tips dialog that opens when the tip amount reads exactly "乐币";
     * kept for the life of the activity and restored on each showing of that dialog.
     */
    private boolean noRemindSendLebi = false;

    /**
     * getRoomInfo does nothing until joinRoom has once received a live room and set this to true.
     */
    private boolean isJoinRoom = false;

    /**
     * Passed to LiaotianConnect; false for the connection built from onCreate, then set to true.
     */
    private boolean isLogin = false;

    /**
     * Together with checkLengthCount: the length toast in the chat text watcher is shown once per
     * activity, when the text first reaches 20 characters.
     */
    private boolean showCheckLengthTips = true;

    private int checkLengthCount = 20;

    public AnimateUtils animateUtils = new AnimateUtils();

    /**
     * Last address handed to the player; setTuiliuma ignores an equal address, so repeated room
     * refreshes with an unchanged video source do not restart the stream.
     */
    private String currentTuiliuma = null;

    /**
     * Set on the main thread when a chat send starts and cleared in onPostExecute whatever the
     * outcome, so at most one sendMessage request is in flight.
     */
    private boolean onSend = false;

    /**
     * Tip panel view: inflated and added to content on the first showReward, then only shown and
     * hidden.
     */
    private View zezhaoView = null;

    /**
     * Gift panel view: inflated on the first showGift(Integer) that finds gifts, then only shown
     * and hidden, so its buttons reflect the gift list at that first opening.
     */
    private View giftZezhaoView = null;

    /**
     * Guard of toLogin so a burst of taps opens the login screen once; onResume clears it after
     * returning.
     */
    private boolean inLogin = false;

    /**
     * Set when the user agrees to play on a mobile network; it ends the checkNetWork loop for the
     * rest of this activity.
     */
    private boolean ignoreNetWork = false;

    /**
     * Keeps checkNetWork from stacking dialogs: its loop keeps running each second but shows a new
     * dialog only after the previous one was answered.
     */
    private boolean isShowNetWorkDialog = false;

    /**
     * Guard of toRecharge, cleared in onResume like inLogin.
     */
    private boolean inRecharge = false;

    /**
     * -1 means no reference point for the current left-half swipe; ACTION_UP on the left half
     * resets it, and the first ACTION_MOVE there stores the finger's Y.
     */
    private float oldVideoMoveLeftY = -1;

    /**
     * Same as oldVideoMoveLeftY for the right half, which drives brightness.
     */
    private float oldVideoMoveRightY = -1;

    boolean onChangeLeft = false;

    private boolean onChangeRight = false;

    /**
     * Working copy of the STREAM_MUSIC volume; each left-half swipe step re-reads the real value
     * before changing it.
     */
    private int volume = -1;

    /**
     * Brightness as a fraction from 0 to 1: the system setting divided by 255 at start, or -1 if
     * the setting is not found; later steps prefer the window's own override when it is above 0.
     */
    private float appBrightness = -1f;

    private float maxBrightness = 1f;

    /**
     * Copied from SetUp in initVideoEvent; when false, ACTION_MOVE on the video changes neither
     * volume nor brightness.
     */
    private boolean volumeBrightnessRegulation = true;

    /**
     * topMargin given to liaotian_input_layout while the chat box has focus; filled from
     * R.dimen.x2 one second after onCreate if still 0.
     */
    private int topHeight = 0;

    /**
     * topMargin of the chat input layout without focus, filled from R.dimen.x284 in the same
     * delayed step.
     */
    private int bottomHeight = 0;

    private int liaotian_input_layout_height = 0;

    private int dingyue = 0;// 1：需要订阅 0：已订阅

    private boolean onAddDingyue = false;

    private boolean onRemoveDingyue = false;

    /**
     * Counts ACTION_DOWN events on the video area for the whole life of the activity; sendZan
     * fires with level 1 at 30, 2 at 40, 3 at 60 and 4 at 70, and at no other count.
     */
    int touchCount = 0;

    /**
     * Shared by joinRoom and getRoomInfo so that at most one room dialog shows at a time; a later
     * answer returns early while one is open.
     */
    private boolean isShowGetRoomInfoDialog = false;

    /**
     * Sets up the screen in a fixed order: static pointer, then super, then views and listeners,
     * then the timers, then the room join, chat connection and gift thread, which need the views
     * and the room id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Caches user data under a fresh random string from Comm.getRandomStr before anything
        // reads the user.
        CommonUtils.setCahcheUserInfoByOnlineKey(this, Comm.getRandomStr());
        super.onCreate(savedInstanceState);
        ParentActivity.runningActivity.add(this);
        Comm.initStatusBar(this);
        onCreate = true;
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        this.currentExtras = extras;
        // The launching intent must carry extras, since getExtras() is used without a check; a
        // missing "roomId" reads as 0.
        int roomId = extras.getInt("roomId");
        // Caches the room id in the user data at once; Comm.getUserInfo later supplies it as
        // userInfo.getRoomId() to the chat connection.
        CommonUtils.setCahcheUserInfoByRoomId(this, roomId);
        GiftManager.getInstance().updateGift(this, roomId);
        // A placeholder holding only the id; name, video source and zan count come with joinRoom,
        // and initZanCount may set the count on it first.
        room = new Room();
        room.setId(roomId);
        setContentView(R.layout.activity_video);
        this.userInfo = Comm.getUserInfo(this);
        initVideoView();
        initMDanmakuView();
        initFloatLayout();
        initLeftLayout();
        initViewPager();
        initRightLayout();
        // Tab index 0 goes with the chat list and 1 with the viewer list inside
        // MyTabClickListener.
        liaotianLl.setOnClickListener(new MyTabClickListener(this, 0));
        guanzhongLl.setOnClickListener(new MyTabClickListener(this, 1));
        regToWx();
        regToQQ();
        // The first of two text watchers on the chat box; the anonymous one below is added after
        // it.
        liaotian_msg.addTextChangedListener(new ChatInputTextWatcherListener(this));
        this.popupwindowzhezhao.setOnTouchListener(new MyTouchListener(this, popupwindowzhezhao));
        this.liner_liebiao_liaotian.setOnTouchListener(new MyTouchListener(this, null));
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnPreparedListener(this);
        // Starts the one-second UI timer now, so it already runs before the room join answers.
        scheduled(timer);
        startUpdateUserInRoomDate(roomTimer);
        // Removes every '[' and ']' the user types and then puts the cursor back where it was,
        // shifted by the number of removed characters.
        liaotian_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Locked on the EditText, the same object sendMessage locks when it clears the
                // box, so stripping and clearing do not interleave.
                synchronized (liaotian_msg) {
                    // 设置光标位置
                    int select = liaotian_msg.getSelectionStart();
                    // Length before stripping; the cursor correction below subtracts it from the
                    // length after.
                    int length = liaotian_msg.getText().toString().length();
                    // 在输入框输入[或]时将字符直接删掉
                    if (liaotian_msg.getText().toString().indexOf("[") != -1
                            || liaotian_msg.getText().toString().indexOf("]") != -1) {
                        // Works on a copy so the deletions do not fire this watcher once per
                        // character; the single setText below fires it once more, and that pass
                        // finds no bracket and leaves the text alone.
                        SpannableStringBuilder ssb = new SpannableStringBuilder(liaotian_msg
                                .getText());
                        int leftIndex = -1;
                        int rightIndex = -1;
                        // Each pass deletes at most one '[' and one ']'; the loop ends on the
                        // first pass that finds neither, so "[a]][" needs three passes.
                        while (true) {
                            leftIndex = ssb.toString().indexOf("[");
                            if (leftIndex != -1) {
                                ssb.delete(leftIndex, leftIndex + 1);
                            }
                            rightIndex = ssb.toString().indexOf("]");
                            if (rightIndex != -1) {
                                ssb.delete(rightIndex, rightIndex + 1);
                            }
                            if (leftIndex == -1 && rightIndex == -1) {
                                break;
                            }
                        }
                        liaotian_msg.setText(ssb);
                    }
                    // Shows the length tip once, the first time the text reaches checkLengthCount
                    // characters, and never again in this activity.
                    if (liaotian_msg.length() >= checkLengthCount && showCheckLengthTips) {
                        toastMessage("最多只能输入个" + checkLengthCount + "字符");
                        showCheckLengthTips = false;
                    }
                    // 输入[或]字符会将光标设置在开始的位置，因此要重新设置一下
                    select = select + liaotian_msg.getText().toString().length() - length;
                    // Worked example: "ab[c" with the cursor at 4 gives length 4; after stripping
                    // the text is "abc", so select = 4 + 3 - 4 = 3, just after "c". The clamp
                    // covers a correction below 0.
                    if (select < 0) {
                        select = 0;
                    }
                    liaotian_msg.setSelection(select);
                }
            }
        });
        // Any editor action, such as the keyboard's send or done key, sends the whole text and
        // clears the box on success; returning true keeps the keyboard's default handling from
        // running.
        liaotian_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendMessage(liaotian_msg.getText().toString(), true);
                return true;
            }
        });
        // Focus handling is installed one second later on another thread; see initInputFocusEvent.
        initInputFocusEvent();
        initTopBottomBarEvent();
        initVideoEvent();
        initXF = new InitXF(this, liaotian_msg);
        // Any playback error is answered by reloading the room's stream; returning true reports
        // the error as handled to the player.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
                reloadVideo();
                return true;
            }

        });
        // true lets a successful join start the mobile network check; the 60-second refresh passes
        // false so the check is not started twice.
        joinRoom(true);
        // Builds the chat connection on a background thread, so liaotianConnect stays null for a
        // short time and sends made meanwhile show the chatExceptiion toast.
        initLiaotianServiceLogin(isLogin);
        isLogin = true;
        // Starts the single consumer of giftList; see startShowGift.
        startShowGift();
        // Opens the vote page in BrowerVoteActivity, but only while IndexActivity.voteHuodongId is
        // not 0; otherwise a tap does nothing.
        image_vote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IndexActivity.voteHuodongId != 0) {
                    UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                    // MessageFormat fills {0}, {1} and {2} with the user id, dengluma and vote id;
                    // the ids are turned into strings first, since MessageFormat would group large
                    // numbers with separators.
                    String paramUrl = MessageFormat.format("vote/voteIndex.htm?userid={0}&dengluma={1}&huodongid={2}", String.valueOf(userInfo.getId()), userInfo.getDengluma(), String.valueOf(IndexActivity.voteHuodongId));
                    StringBuilder reqUrl = new StringBuilder(Global.HOST);
                    reqUrl.append(paramUrl);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", reqUrl.toString());
                    intent.setClass(VideoPlayActivity.this, BrowerVoteActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The vote button is visible only for a logged-in user (id not 0) and only when
        // IndexActivity.voteEnable is 0.
        UserInfo userinfo = Comm.getUserInfo(this);
        if (userinfo.getId() != 0) {
            if (IndexActivity.voteEnable == 0) {
                image_vote.setVisibility(View.VISIBLE);
            } else {
                image_vote.setVisibility(View.GONE);
            }
        } else {
            image_vote.setVisibility(View.GONE);
        }
        // Also called again in every onResume, so the lottery record follows changes made on other
        // screens.
        queryLottery();
        initZanCount();
    }


    /**
     * Waits one second on a new thread, then posts to the chat box so the heights and the focus
     * listener are set on the main thread.
     */
    private void initInputFocusEvent() {
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                liaotian_msg.post(new Runnable() {

                    @Override
                    public void run() {
                        // Heights already set, for example by another path, are kept; only zeros
                        // are filled from the dimension resources.
                        if (topHeight == 0) {
                            topHeight = (int) getResources().getDimension(R.dimen.x2);
                        }
                        if (bottomHeight == 0) {
                            bottomHeight = (int) getResources().getDimension(R.dimen.x284);
                        }

                        liaotian_msg.setOnFocusChangeListener(new OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                focusInput = hasFocus;
                                // On losing focus the keyboard is hidden and the input layout
                                // moves down to bottomHeight; on gaining focus it moves up to
                                // topHeight.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (!hasFocus) {
                                    imm.hideSoftInputFromWindow(liaotian_msg.getWindowToken(), 0); // 强制隐藏键盘
                                    ((FrameLayout.LayoutParams) liaotian_input_layout.getLayoutParams()).topMargin = bottomHeight;
                                } else {
                                    ((FrameLayout.LayoutParams) liaotian_input_layout.getLayoutParams()).topMargin = topHeight;
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * The teardown runs only if onCreate got far enough to set its flag, so an early failure in
     * onCreate does not lead to leaving a room that was never joined.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ParentActivity.runningActivity.remove(this);
        if (onCreate) {
            // The leave request runs on its own thread and reads room.getId(), so it is sent even
            // though destroy is set just below.
            leaveRoom();
            exitLiaotianService();
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            // Set before the wake-up gift is queued, so the gift thread sees destroy as soon as
            // take() returns.
            destroy = true;
            // An empty GiftBean that wakes the gift thread blocked in take(); see startShowGift.
            giftList.offer(new GiftBean());
            initXF.destroy();
            api.unregisterApp();
            // Ends the matching loop of HldThread at its next check; dropping the reference lets a
            // later instance start its own.
            this.tag = false;
            hldThread = null;
        }
    }


    /**
     * Playback is fully stopped rather than paused; onResume calls resume() on the video view to
     * reopen it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Statistics hooks are paired: onPause here and onResume in onResume.
        StatService.onPause(this);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // Pauses a gift sound that is playing; onResume starts it again.
        if (giftMediaPlayer != null) {
            giftMediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Comm.updateContexts(this);
        StatService.onResume(this);
        // isfenxiang is a static request set from outside this method; clearing it after the popup
        // shows it only once.
        if (isfenxiang) {
            showPopwindow();
            isfenxiang = false;
        }
        // A pending game request: the game icon switches to the matching image and an HldThread of
        // that type starts before the request is reset.
        if (gameType != 0) {
            image_hld.setImageDrawable(getResources().getDrawable(R.drawable.hld_matching));
            this.tag = true;
            hldThread = new HldThread(gameType);
            hldThread.start();
            gameType = 0;
        }
        // The loading indicator shows whenever the stream is not playing at this moment;
        // onPrepared or the end of buffering hides it once play begins.
        if (mVideoView != null) {
            if (isPlaying()) {
                videoLoading.setVisibility(View.GONE);
            } else {
                videoLoading.setVisibility(View.VISIBLE);
            }
            mVideoView.resume();
        }
        // Clearing these guards lets a later tap open the login or recharge screen again after
        // coming back from it.
        inLogin = false;
        inRecharge = false;
        // Refreshes the room on every resume; before the first successful join this call does
        // nothing.
        getRoomInfo();
        UserInfo userInfo = Comm.getUserInfo(this);
        // Task, game and card buttons are visible only to a logged-in user, id not 0; the check
        // runs on each resume, so logging in elsewhere shows them.
        if (userInfo.getId() != 0) {
            image_task.setVisibility(View.VISIBLE);
            image_hld.setVisibility(View.VISIBLE);
            image_card.setVisibility(View.VISIBLE);
        } else {
            image_task.setVisibility(View.GONE);
            image_hld.setVisibility(View.GONE);
            image_card.setVisibility(View.GONE);
        }
        // Restarts a gift sound paused in onPause; stopGiftSound nulls the player, so a finished
        // gift is not restarted.
        if (giftMediaPlayer != null) {
            giftMediaPlayer.start();
        }
        checkShowButton();
        queryLottery();
    }

    private void checkShowButton() {
        UserInfo userInfo = Comm.getUserInfo(this);
        if (userInfo.getId() == 0) {
        }

    }

    private void stopPlayer() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void startPlayer() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /**
     * False when the view does not exist yet as well as when it is not playing.
     */
    private boolean isPlaying() {
        boolean isPlaying = (mVideoView != null && mVideoView.isPlaying());
        return isPlaying;
    }

    /**
     * A finished stream is treated as a drop in the live feed and reloaded, the same as an error.
     */
    @Override
    public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
        reloadVideo();
    }

    /**
     * Buffering start pauses a playing stream and shows the loading indicator; buffering end
     * restarts it only if this code paused it. Every info code returns true.
     */
    @Override
    public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {

        switch (what) {
            case io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlaying()) {
                    stopPlayer();
                    needResume = true;
                }
                videoLoading.setVisibility(View.VISIBLE);
                break;
            case io.vov.vitamio.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume) {
                    startPlayer();
                    needResume = false;
                }
                videoLoading.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Starts playback as soon as the stream is prepared.
     */
    @Override
    public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
        startPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 改变视频尺寸,适应横竖屏变化
        if (mVideoView != null) {
            // mLayout is the layout mode kept by the parent activity; applying it again after a
            // rotation resizes the video to the new screen shape.
            mVideoView.setVideoLayout(mLayout, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to Tencent.onActivityResultData with a QZoneShareListener when either
        // condition holds, and is passed on to super in every case.
        if (requestCode == 10104
                || resultCode == RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QZoneShareListener(
                    this));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the current video source to the player again, then fetches the room now and once more
     * 30 seconds later unless the activity has been destroyed by then.
     */
    private void reloadVideo() {
        // setTuiliuma changes nothing when the address equals currentTuiliuma, so the fresh room
        // info fetched next is what can switch the player to a new address.
        setTuiliuma(room.getVideosrc());
        getRoomInfo();
        new Thread() {
            public void run() {
                try {
                    // The second fetch runs on this thread after 30 s; getRoomInfo itself checks
                    // destroy and isJoinRoom again.
                    sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!destroy) {
                    getRoomInfo();
                }
            }
        }.start();
    }

    /**
     * url must not be null, since equals is called on it. Callers pass room.getVideosrc() or the
     * same string read from the new room, so the http: test below checks that address.
     */
    private void setTuiliuma(String url) {
        if (!url.equals(currentTuiliuma)) {
            // An address beginning with "http:" goes through setVideoURI, any other string through
            // setVideoPath.
            if (room.getVideosrc().startsWith("http:")) {
                mVideoView.setVideoURI(Uri.parse(url));
            } else {
                mVideoView.setVideoPath(url);
            }
            // Recorded after handing it to the player, so the same address is not set again on the
            // next refresh.
            currentTuiliuma = url;
        }
    }

    /**
     * Checks in order: logged in, no send in flight, text not empty, connection present, and
     * CheckDelay allowing "msg_time" within 5000 ms. Each failed check shows its own toast and
     * stops; only when all pass does the text go out on a background task.
     */
    public void sendMessage(String txt, boolean clearInput) {
        // Read once on the calling thread; the background task uses this copy for room id, user id
        // and dengluma.
        final UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
        if (userInfo.getId() == 0) {
            toLogin("请先登录,再发送消息");
        } else {
            if (onSend) {
                Comm.toastMessage("正在发送,请稍后");
            } else {
                if (txt.equals("")) {
                    Comm.toastMessage(this.getResources().getString(R.string.chat_is_not_login));
                } else {
                    if (liaotianConnect == null) {
                        Comm.toastMessage(this.getResources().getString(R.string.chatExceptiion));
                    } else {
                        // A false result means CheckDelay refuses "msg_time" within the 5000 ms
                        // window, and the chat_time_tip toast is shown instead of sending.
                        boolean fag = CheckDelay.checkDelay("msg_time", 5 * 1000L);
                        if (!fag) {
                            Comm.toastMessage("");
                            Comm.toastMessage(this.getResources().getString(R.string.chat_time_tip));
                        } else {
                            // Set on the calling thread before the task starts, so a second tap in
                            // the same moment sees onSend and is refused.
                            onSend = true;
                            final String newTxt = txt;
                            new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    // Runs off the main thread; the returned boolean decides
                                    // between clearing the box and the error toast.
                                    return liaotianConnect.sendMessage(userInfo.getRoomId(),
                                            userInfo.getId(), userInfo.getDengluma(), newTxt);
                                }

                                @Override
                                protected void onPostExecute(Boolean flag) {
                                    super.onPostExecute(flag);
                                    if (flag) {
                                        // The box is cleared only after a successful send and only
                                        // if the caller asked for it; both callers in this class
                                        // pass true.
                                        if (clearInput && liaotian_msg != null) {
                                            synchronized (liaotian_msg) {
                                                liaotian_msg.setText("");
                                            }
                                        }
                                    } else {
                                        // A failed send removes the "msg_time" entry that the
                                        // check above uses, and the typed text stays in the box.
                                        CheckDelay.removeDelay("msg_time");
                                        Comm.toastMessage(VideoPlayActivity.this.getResources().getString(R.string.connect_error_toast));
                                    }
                                    // Cleared after either outcome, so the next send can start.
                                    onSend = false;
                                }
                            }.execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Exits any existing connection first, so at most one LiaotianConnect from this activity is
     * held at a time, then stores and returns the new one.
     */
    private LiaotianConnect reInitLiaotianConnect(int userid, String dengluma, int room,
                                                  boolean isLogin) {
        exitLiaotianService();
        liaotianConnect = new LiaotianConnect(userid, dengluma, room, this, isLogin);
        return liaotianConnect;
    }

    /**
     * Runs initLiaotianConnect on a new thread, since opening the connection can block; the field
     * is set when that thread finishes.
     */
    public void initLiaotianServiceLogin(final boolean isLogin) {
        new Thread() {
            public void run() {
                initLiaotianConnect(isLogin);
            }
        }.start();
    }

    /**
     * Setting the field to null after exit makes sendMessage, sendLebi and sendGift show their
     * connection toasts instead of using a closed connection.
     */
    public void exitLiaotianService() {
        if (liaotianConnect != null) {
            liaotianConnect.exit();
            liaotianConnect = null;
        }
    }

    /**
     * Reads the current user each time, so a new login is picked up when the connection is
     * rebuilt.
     */
    private LiaotianConnect initLiaotianConnect(boolean isLogin) {
        UserInfo userInfo = Comm.getUserInfo(this);
        return reInitLiaotianConnect(userInfo.getId(), userInfo.getDengluma(), userInfo.getRoomId(), isLogin);
    }


    /**
     * alpha is applied to the mask's background with Drawable.setAlpha, which expects 0 to 255;
     * the tip button passes 150.
     */
    public void showReward(Integer alpha) {
        this.popupwindowzhezhao.getBackground().setAlpha(alpha);
        this.popupwindowzhezhao.setVisibility(View.VISIBLE);
        if (zezhaoView != null) {
            zezhaoView.setVisibility(View.VISIBLE);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // 创建弹出确认框
            zezhaoView = layoutInflater.inflate(R.layout.popupwindow_reward_show, null);
            // The listener on the dialog area gets null where the mask gets the mask view itself,
            // so touches inside the dialog are handled apart from the mask.
            zezhaoView.findViewById(R.id.duihuakuang_linear).setOnTouchListener(
                    new MyTouchListener(this, null));
            content.addView(zezhaoView);
            View dashangsend_linar = zezhaoView.findViewById(R.id.dashangsend_linar);
            // The send area of the tip panel is wired with the connection held when the panel is
            // first inflated.
            dashangsend_linar.setOnClickListener(new DaShangOnClickListener(zezhaoView, this, liaotianConnect));
        }
    }

    /**
     * Hides both panels and the mask; panels that were never inflated are skipped.
     */
    public void hidePopupWindowZhezhao() {
        if (zezhaoView != null) {
            zezhaoView.setVisibility(View.GONE);
        }
        if (giftZezhaoView != null) {
            giftZezhaoView.setVisibility(View.GONE);
        }
        this.popupwindowzhezhao.setVisibility(View.GONE);
    }

    /**
     * Refuses to open while the gift list has not loaded or is empty. The first opening builds one
     * button per gift, skipping gifts with no button image path, with show set to 1, or whose
     * image file does not exist.
     */
    public void showGift(Integer alpha) {
        if (GiftManager.getInstance().getGiftList() == null) {
            Comm.toastMessage("礼物数据加载中,请稍后...");
        } else {
            if (GiftManager.getInstance().getGiftList().getGiftList().size() == 0) {
                Comm.toastMessage("暂无任何礼物可以发送...");
            } else {
                // The mask's alpha is set on each opening, since the tip panel shares the same
                // mask with its own alpha.
                this.popupwindowzhezhao.getBackground().setAlpha(alpha);
                this.popupwindowzhezhao.setVisibility(View.VISIBLE);
                if (giftZezhaoView != null) {
                    giftZezhaoView.setVisibility(View.VISIBLE);
                } else {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    // 创建弹出确认框
                    giftZezhaoView = layoutInflater.inflate(R.layout.gift_dialog, null);
                    giftZezhaoView.findViewById(R.id.duihuakuang_linear).setOnTouchListener(
                            new MyTouchListener(this, null));
                    content.addView(giftZezhaoView);
                    LinearLayout giftDialogContent = (LinearLayout) giftZezhaoView
                            .findViewById(R.id.giftDialogContent);
                    if (giftDialogContent != null) {
                        for (final GiftBean gift : GiftManager.getInstance().getGiftList()
                                .getGiftList()) {
                            if (gift.getImgButton_local() != null) {
                                if (gift.getShow() != 1) {
                                    File file = new File(gift.getImgButton_local());
                                    if (file.exists()) {
                                        View view = layoutInflater.inflate(R.layout.gift_button,
                                                null);
                                        ImageView buttonView = (ImageView) view
                                                .findViewById(R.id.giftButton);
                                        // The button image is decoded once here; later openings
                                        // reuse the same views without decoding again.
                                        Bitmap bitmap = ImageUtil.decodeFile(file);
                                        buttonView.setImageBitmap(bitmap);
                                        final int giftId = gift.getId();
                                        buttonView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // sendGift returns false while an earlier gift send
                                                // is still running; the panel then stays open and
                                                // the sending_gift toast shows instead.
                                                boolean fag = sendGift(giftId);
                                                if (fag) {
                                                    hidePopupWindowZhezhao();
                                                }
                                            }
                                        });
                                        giftDialogContent.addView(view);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The leave request runs on a new thread; the cached room id is reset to 0 only if destroy is
     * still false when the success answer arrives.
     */
    public void leaveRoom() {
        new Thread() {
            public void run() {
                RoomSet roomSet = Interface.leaveRoom(VideoPlayActivity.this, room.getId());
                if (!destroy && roomSet.getStates().equals("success")) {
                    CommonUtils.setCahcheUserInfoByRoomId(VideoPlayActivity.this, 0);
                }
            }
        }.start();
    }


    /**
     * Does nothing once destroyed. Otherwise the join request runs on a new thread, and its answer
     * is applied on the main thread through an AsyncTask whose doInBackground is empty and whose
     * onPostExecute does the work.
     */
    private void joinRoom(final boolean startCheckNetWork) {
        if (!destroy) {
            new Thread() {
                public void run() {
                    final RoomSet roomSet = Interface.joinRoom(VideoPlayActivity.this, room.getId());
                    if (!destroy) {
                        if (roomSet != null) {
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    if (!destroy) {
                                        // states "1" shows the server's tips in a dialog that
                                        // cannot be cancelled, and its button closes the screen.
                                        if (roomSet.getStates().equals("1")) {
                                            // While a room dialog is already open, a second answer
                                            // returns here and is dropped.
                                            if (isShowGetRoomInfoDialog) {
                                                return;
                                            }
                                            isShowGetRoomInfoDialog = true;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    VideoPlayActivity.this);
                                            builder.setMessage(roomSet.getTips());
                                            builder.setCancelable(false);
                                            builder.setNeutralButton("确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            VideoPlayActivity.this.finish();
                                                            isShowGetRoomInfoDialog = false;
                                                        }
                                                    });
                                            Comm.dialogShow(VideoPlayActivity.this, builder);
                                        }
                                        // Reached after the states "1" dialog as well; in that
                                        // case the flag is already set, so the not-live branch
                                        // returns early and only the first dialog shows.
                                        if (roomSet != null && roomSet.getRoom() != null
                                                && roomSet.getRoom().getStates() == 0) {
                                            // Replaces the static room with the server's copy;
                                            // later requests and the share popup use its id and
                                            // name.
                                            room = roomSet.getRoom();
                                            channel_video_name.setText(room.getName());
                                            CommonUtils.setCahcheUserInfoByRoomId(
                                                    VideoPlayActivity.this, room.getId());
                                            txtZan.setText("" + room.getZancount());
                                            String path = room.getVideosrc();
                                            // An empty or missing video source leaves the player
                                            // on its current address.
                                            if (path != null && !path.equals("")) {
                                                setTuiliuma(path);
                                            }
                                            // From here on getRoomInfo is allowed to refresh the
                                            // room.
                                            isJoinRoom = true;
                                            // Only the join started from onCreate passes true, so
                                            // the mobile network loop starts once.
                                            if (startCheckNetWork) {
                                                checkNetWork();
                                            }
                                            checkShowGiftButton(room);
                                            handleDingyue(room);
                                            image_choujiang.setVisibility(View.VISIBLE);
                                        } else {
                                            // A room that is missing or whose states is not 0
                                            // counts as not live; the dialog's only button closes
                                            // the screen.
                                            if (isShowGetRoomInfoDialog) {
                                                return;
                                            }
                                            isShowGetRoomInfoDialog = true;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    VideoPlayActivity.this);
                                            builder.setMessage("该房间暂未直播");
                                            builder.setCancelable(false);
                                            builder.setNeutralButton("确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            VideoPlayActivity.this.finish();
                                                            isShowGetRoomInfoDialog = false;
                                                        }
                                                    });
                                            Comm.dialogShow(VideoPlayActivity.this, builder);
                                        }
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Refreshes the joined room like joinRoom but leaves the room name, the lottery button,
     * isJoinRoom and the network check alone. Does nothing until a join has succeeded or after
     * destroy.
     */
    public void getRoomInfo() {
        if (!destroy && isJoinRoom) {
            new Thread() {
                public void run() {
                    // Runs on a new thread; the result is applied on the main thread by the
                    // AsyncTask below, whose doInBackground is empty.
                    final RoomSet roomSet = Interface.getRoomInfo(VideoPlayActivity.this, room.getId());
                    if (!destroy) {
                        if (roomSet != null) {
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    if (!destroy) {
                                        // Same states "1" handling as in joinRoom: a tips dialog
                                        // whose button closes the screen.
                                        if (roomSet.getStates().equals("1")) {
                                            if (isShowGetRoomInfoDialog) {
                                                return;
                                            }
                                            isShowGetRoomInfoDialog = true;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    VideoPlayActivity.this);
                                            builder.setMessage(roomSet.getTips());
                                            builder.setCancelable(false);
                                            builder.setNeutralButton("确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            VideoPlayActivity.this.finish();
                                                            isShowGetRoomInfoDialog = false;
                                                        }
                                                    });
                                            Comm.dialogShow(VideoPlayActivity.this, builder);
                                        }
                                        // A live room (states 0) replaces the static room, updates
                                        // the zan count, the video source, the gift button and the
                                        // dingyue icon.
                                        if (roomSet != null && roomSet.getRoom() != null
                                                && roomSet.getRoom().getStates() == 0) {
                                            room = roomSet.getRoom();
                                            CommonUtils.setCahcheUserInfoByRoomId(
                                                    VideoPlayActivity.this, room.getId());
                                            txtZan.setText("" + room.getZancount());
                                            String path = room.getVideosrc();
                                            if (path != null && !path.equals("")) {
                                                setTuiliuma(path);
                                            }

                                            checkShowGiftButton(room);
                                            handleDingyue(room);
                                        } else {
                                            if (isShowGetRoomInfoDialog) {
                                                return;
                                            }
                                            isShowGetRoomInfoDialog = true;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    VideoPlayActivity.this);
                                            builder.setMessage("该房间暂未直播");
                                            builder.setCancelable(false);
                                            builder.setNeutralButton("确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            VideoPlayActivity.this.finish();
                                                            isShowGetRoomInfoDialog = false;
                                                        }
                                                    });
                                            Comm.dialogShow(VideoPlayActivity.this, builder);
                                        }
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Called after each join or refresh. It sets the icon from room.getDingyue() and replaces the
     * button's click listener, so only the latest listener is kept.
     */
    private void handleDingyue(Room room) {
        dingyue = room.getDingyue();
        // dingyue 0 shows subscribe_true and a tap asks before calling removeDingyue; any other
        // value shows subscribe and a tap calls addDingyue directly.
        if (dingyue == 0) {
            image_dingyue.setImageResource(R.drawable.subscribe_true);
        } else {
            image_dingyue.setImageResource(R.drawable.subscribe);
        }

        image_dingyue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                // A logged-out user (id 0) is sent to login and nothing else happens.
                if (userInfo.getId() == 0) {
                    toLogin("请先登录,再进行订阅");
                    return;
                }
                if (dingyue == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                    builder.setMessage("是否要取消订阅?");
                    builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeDingyue();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    Comm.dialogShow(VideoPlayActivity.this, builder);
                } else {
                    addDingyue();
                }
            }
        });
    }

    /**
     * onAddDingyue blocks repeated taps while a request runs. It is cleared when the server gives
     * no answer or refuses, or after a successful change has been applied on the UI thread.
     */
    private void addDingyue() {
        // Skipped while a request is in flight or after destroy; the flag is set on the main
        // thread before the thread starts.
        if (!onAddDingyue && !destroy) {
            onAddDingyue = true;
            new Thread() {
                public void run() {
                    // Blocking server call on the background thread; a null result counts as
                    // failure.
                    ResultStateBean resultStateBean = Interface.addDingyue(VideoPlayActivity.this,
                            room.getId());
                    if (!destroy) {
                        // Failure only clears the flag; icon and dingyue keep their values, so the
                        // user can tap again.
                        if (resultStateBean == null || !resultStateBean.getStates().equals("success")) {
                            onAddDingyue = false;
                        } else if (resultStateBean.getStates().equals("success")) {
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // If destroy is set by now, onAddDingyue stays true; the
                                    // destroyed activity takes no more taps.
                                    if (!destroy) {
                                        image_dingyue
                                                .setImageResource(R.drawable.subscribe_true);
                                        dingyue = 0;
                                        onAddDingyue = false;
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Mirror of addDingyue for the other direction: on success the icon becomes subscribe and
     * dingyue becomes 1, so the next tap adds again.
     */
    private void removeDingyue() {
        if (!onRemoveDingyue) {
            onRemoveDingyue = true;
            new Thread() {
                public void run() {
                    // Null or any states other than "success" only clear onRemoveDingyue, as in
                    // addDingyue.
                    ResultStateBean resultStateBean = Interface.removeDingyue(
                            VideoPlayActivity.this, room.getId());
                    if (!destroy) {
                        if (resultStateBean == null || !resultStateBean.getStates().equals("success")) {
                            onRemoveDingyue = false;
                        } else if (resultStateBean.getStates().equals("success")) {
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    if (!destroy) {
                                        image_dingyue.setImageResource(R.drawable.subscribe);
                                        dingyue = 1;
                                        onRemoveDingyue = false;
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * The gift button shows when GiftManager.checkEmployeePhone accepts the logged-in user's id,
     * or else when the room's enableGift is 0; otherwise it is hidden with AnimateUtils.hideGone.
     */
    private void checkShowGiftButton(Room room) {
        boolean show = false;
        View gift_image = this.findViewById(R.id.image_gift);
        UserInfo userInfo = Comm.getUserInfo(this);
        // A user with id 0 skips the employee check, so for that user the room setting alone
        // decides.
        if (userInfo != null && userInfo.getId() != 0) {
            if (GiftManager.getInstance().checkEmployeePhone(userInfo.getId())) {
                show = true;
            }
        }
        if (!show) {
            // Example: enableGift 0 shows the button for everyone; enableGift 1 shows it only to
            // users accepted by checkEmployeePhone.
            if (room.getEnableGift() == 0) {
                show = true;
            }
        }
        if (show) {
            animateUtils.show(gift_image);
        } else {
            animateUtils.hideGone(gift_image);
        }
    }

    /**
     * Marks "top_bottom_time" now and then runs every second on the timer thread; view changes go
     * through post because the task does not run on the main thread.
     */
    public void scheduled(final Timer time) {
        CheckDelay.updateOldTime("top_bottom_time");
        time.schedule(new TimerTask() {

            @Override
            public void run() {
                // Cancelling from inside the task stops the timer after this run, so no further
                // runs follow destroy.
                if (destroy) {
                    time.cancel();
                } else {
                    // While the chat box has focus or voice input is held, "top_bottom_time" is
                    // refreshed every second, so it never looks older than one second then.
                    if (focusInput || keepYuyinInput) {
                        CheckDelay.updateOldTime("top_bottom_time");
                    }
                    // Hides the volume and brightness readout once CheckDelay reports
                    // "volume_brightness_time" older than 2000 ms; each swipe step refreshes that
                    // entry.
                    if (CheckDelay.checkDelay("volume_brightness_time", 2000L)
                            && volumeBrightnessShow.getVisibility() == View.VISIBLE) {
                        volumeBrightnessShow.post(new Runnable() {

                            @Override
                            public void run() {
                                volumeBrightnessShow.setVisibility(View.GONE);
                            }
                        });

                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Every 60 seconds, first after 60, a keep-alive request runs until destroy cancels the timer.
     */
    public void startUpdateUserInRoomDate(final Timer time) {
        time.schedule(new TimerTask() {

            @Override
            public void run() {
                if (destroy) {
                    time.cancel();
                } else {
                    updateUserInRoomDate();
                }
            }
        }, 60000, 60000);
    }

    public void updateUserInRoomDate() {
        new Thread() {
            public void run() {
                // A result of 1 leads to a fresh joinRoom(false), which applies the room again
                // without restarting the network check; other results are ignored.
                int result = Interface.updateUserInRoomDate(VideoPlayActivity.this, room.getId());
                if (!destroy) {
                    if (result == 1) {
                        joinRoom(false);
                    }
                }
            }
        }.start();
    }

    /**
     * Wires the bar buttons: expression and quick phrase popups, send with voice input, close,
     * chat toggle, danmu, task, personal centre, lottery, game and card, then the tip and gift
     * buttons through initDaShang.
     */
    private void initTopBottomBarEvent() {
        this.chatlanguage_expre_image_liner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expression button toggles: an open popup, whichever of the two it is, is
                // closed; otherwise the expression popup is built and stored in the shared window
                // field.
                if (window != null && window.isShowing()) {
                    MediaControllerUtils.getInstance().dismissPopwindow(window);
                } else {
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    MediaControllerUtils.getInstance().dismissPopwindow(window);
                    // The ComponetDefine carries context, inflater, anchor view, second view,
                    // layout and window name into MediaControllerUtils; define.clear() runs once
                    // the popup has been made.
                    final ComponetDefine define = new ComponetDefine();
                    define.context = VideoPlayActivity.this;
                    define.inflater = inflater;
                    define.view = VideoPlayActivity.this.chatlanguage_expre_image_liner;
                    define.view_1 = VideoPlayActivity.this.liaotian_input_layout;
                    define.layout = R.layout.popupwindow_expression_show;
                    define.windowName = "expression";
                    // The popup is shown 20 ms later through a post, after the dismiss call above;
                    // the new PopupWindow is stored in window on the main thread.
                    new Thread() {
                        public void run() {
                            try {
                                sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            chatlanguage_expre_image_liner.post(new Runnable() {
                                @Override
                                public void run() {
                                    window = MediaControllerUtils.getInstance()
                                            .showExpressionPopwindow(define);
                                    define.clear();
                                }
                            });
                        }

                        ;
                    }.start();
                }
            }
        });

        // 快捷语: the same toggle as the expression button, with the "chatlanguage" window.
        this.chatlanguage_edit_mage_liner.setOnClickListener(new OnClickListener() {
            // Unlike the expression button, this one builds and shows its popup at once on the
            // main thread, with no delay.
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    MediaControllerUtils.getInstance().dismissPopwindow(window);
                } else {
                    ComponetDefine define = new ComponetDefine();
                    define.context = VideoPlayActivity.this;
                    define.inflater = getLayoutInflater();
                    define.view = chatlanguage_edit_mage_liner;
                    define.layout = R.layout.popupwindow_chatlanguage_show;
                    define.windowName = "chatlanguage";
                    window = MediaControllerUtils.getInstance().showExpressionPopwindow(define);
                    define.clear();
                }
            }
        });

        // A tap drops focus first, which hides the keyboard and moves the input layout down, then
        // sends the text and clears the box on success.
        send_msg_linear_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liaotian_msg.clearFocus();
                String txt = liaotian_msg.getText().toString();
                sendMessage(txt, true);
            }
        });
        // The long press starts voice input; returning true consumes it, so no click follows the
        // long press.
        send_msg_linear_1.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                initXF.start();
                return true;
            }
        });
        // Returning false keeps the event going to the click and long click handlers; ACTION_UP
        // stops voice input whether a long press started it or not.
        send_msg_linear_1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    initXF.stop();
                }
                return false;
            }
        });
        channel_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity.this.finish();
            }
        });
        // Toggles the chat input layout between GONE and VISIBLE; an INVISIBLE layout is left as
        // it is.
        liaotian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liaotian_input_layout.getVisibility() == View.GONE) {
                    liaotian_input_layout.setVisibility(View.VISIBLE);
                } else if (liaotian_input_layout.getVisibility() == View.VISIBLE) {
                    liaotian_input_layout.setVisibility(View.GONE);
                }
            }
        });
        // danmuOpen tracks the state; the icon and toast change with it and the danmaku view is
        // hidden or shown through the static activity.
        check_danmu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (danmuOpen) {
                    danmuOpen = false;
                    Comm.toastMessage("弹幕已关闭");
                    check_danmu.setImageResource(R.drawable.danmu_close);
                    VideoPlayActivity.activity.mDanmakuView.hide();

                } else {
                    danmuOpen = true;
                    Comm.toastMessage("弹幕已打开");
                    check_danmu.setImageResource(R.drawable.danmu);
                    VideoPlayActivity.activity.mDanmakuView.show();

                }

            }
        });
        // Logged-out users are sent to login; others open TaskActivity.
        image_task.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                if (userInfo.getId() == 0) {
                    toLogin("请先登录,再领取福利");
                } else {
                    Intent intentTask = new Intent();
                    intentTask.setClass(VideoPlayActivity.this, TaskActivity.class);
                    startActivity(intentTask);
                }
            }
        });

        // Chooses the personal screen by login state: IsLoggendActivity for id not 0,
        // NotLoggendActivity for id 0.
        image_personalcenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                if (userInfo.getId() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(VideoPlayActivity.this, IsLoggendActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(VideoPlayActivity.this, NotLoggendActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Opens the lottery only for logged-in users. A record whose firstshare is 0 shows the
        // share popup instead; otherwise LuckydrawActivity opens, with "cphm" added when the
        // record has one.
        image_choujiang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                if (userInfo.getId() == 0) {
                    toLogin("请先登录,再来抽奖");
                } else {
                    if (lotteryRecord != null && lotteryRecord.getFirstshare() == 0) {
                        Comm.toastMessage("请先分享,获取抽奖资格!");
                        showPopwindow();
                    } else {
                        Intent drawIntent = new Intent();
                        drawIntent.setClass(VideoPlayActivity.this, LuckydrawActivity.class);
                        if (lotteryRecord != null && lotteryRecord.getCphm() != null) {
                            drawIntent.putExtra("cphm", lotteryRecord.getCphm());
                        }
                        startActivity(drawIntent);
                    }
                }
            }
        });

        // Uses the userInfo field read in onCreate. Opens the match options; if a match thread is
        // running, the icon goes back and tag is cleared, which ends that thread's loop at its
        // next check.
        image_hld.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.getId() == 0) {
                    toLogin("请先登录,再进行游戏");
                } else {
                    if (hldMatching_options.getVisibility() == View.GONE) {
                        hldMatching_options.setVisibility(View.VISIBLE);
                    }
                    // Dropping the reference lets hldMatching_100 or one_to_one start a new
                    // thread, even while the old one finishes its current request.
                    if (hldThread != null && hldThread.isAlive()) {
                        image_hld.setImageDrawable(getResources().getDrawable(R.drawable.image_dou));
                        tag = false;
                        hldThread = null;
                    }
                }
            }
        });
        // Opens BrowerCardActivity with the user id and dengluma taken from the userInfo field.
        image_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.getId() == 0) {
                    toLogin("请先登录,再查看图鉴");
                } else {
                    Intent intentGame = new Intent();
                    intentGame.putExtra("userid", userInfo.getId());
                    intentGame.putExtra("dengluma", userInfo.getDengluma());
                    intentGame.setClass(VideoPlayActivity.this, BrowerCardActivity.class);
                    startActivity(intentGame);
                }
            }
        });
        // Starts matching of type 1; a second tap while hldThread is set only changes the icon and
        // hides the options.
        hldMatching_100.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                image_hld.setImageDrawable(getResources().getDrawable(R.drawable.hld_matching));
                hldMatching_options.setVisibility(View.GONE);
                if (hldThread == null) {
                    tag = true;
                    hldThread = new HldThread(1);
                    hldThread.start();
                }
            }
        });
        // Same as the button above with matching type 2.
        one_to_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                image_hld.setImageDrawable(getResources().getDrawable(R.drawable.hld_matching));
                hldMatching_options.setVisibility(View.GONE);
                if (hldThread == null) {
                    tag = true;
                    hldThread = new HldThread(2);
                    hldThread.start();
                }
            }
        });
        initDaShang();
    }


    private void initDaShang() {
        // 打赏按钮打开打赏面板(遮罩半透明)
        reward_image.setOnClickListener(new OnClickListener() {
            // 150 of 255 gives the mask a partly transparent background behind the tip panel.
            @Override
            public void onClick(View v) {
                showReward(150);
            }
        });
        // Each tap builds a new AlertDialog with the tip layout; the send button validates the
        // typed amount and the text watcher closes the dialog on some input.
        image_gift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final View giftView = LayoutInflater.from(VideoPlayActivity.this).inflate(R.layout.gift_button_dialog, null);
                final AlertDialog dialog = new AlertDialog.Builder(VideoPlayActivity.this).create();
                // show() comes before setContentView on the dialog's window, since the window
                // content is replaced only after the dialog has been shown.
                dialog.show();
                dialog.getWindow().setContentView(giftView);
                giftView.findViewById(R.id.giftDialog).setOnTouchListener(new MyTouchListener(VideoPlayActivity.this, null));
                final EditText editSendLebiCount = (EditText) giftView.findViewById(R.id.editSendLebiCount);
                giftView.findViewById(R.id.giftButton).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before validation, so any error toast or confirmation
                        // appears without it.
                        dialog.dismiss();
                        String countStr = editSendLebiCount.getText().toString();
                        final UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                        if (userInfo.getId() == 0) {
                            toLogin("请先登录,再发送乐币");
                        } else if (liaotianConnect != null) {
                            // The amount must be a number or a preset entry, which counts as its
                            // smallest tier (乐币: 50, the others: 66). Then 0 shows the input
                            // hint, a negative value shows an error, and more than the balance
                            // opens a recharge prompt. A second tip within 5 s on the per-user key
                            // is refused.
                            if (Checks.isNumber(countStr) == 1 || countStr.matches("乐币|\\*(1314|520|66)")) {
                                // Numeric text is used as it stands; "乐币" counts as 50 and the "*"
                                // presets as 66, which is what the balance check below compares
                                // against.
                                final int lebi = Checks.isNumber(countStr) == 1 ? Integer.valueOf(countStr) : countStr.equals("乐币") ? 50 : 66;
                                // Evaluated before the amount checks, whatever their outcome; fag
                                // is false when CheckDelay refuses the per-user key within 5000
                                // ms.
                                boolean fag = CheckDelay.checkDelay(userInfo.getId() + "_time_leb",
                                        5 * 1000L);
                                // Order of checks: zero, then negative, then balance, then the 5 s
                                // window, so the balance dialog shows even within the window.
                                if (lebi == 0) {
                                    Comm.toastMessage("请输入乐币个数(乐币,*1314,*520,*66)");
                                } else if (lebi < 0) {
                                    Comm.toastMessage("请输入正确的乐币个数");
                                } else if (userInfo.getLebi() < lebi) {
                                    // The dialog's positive button is rewired here, after it has
                                    // been shown, so it opens recharge and then closes the dialog.
                                    final AlertDialog dialog = Comm.toastMessage_Dialog_0("你的乐币不足,请充值", VideoPlayActivity.this);
                                    dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            toRecharge();
                                            dialog.dismiss();
                                        }
                                    });
                                } else if (fag) {
                                    // Preset entries send the largest tier the balance covers:
                                    // "乐币" sends 100 with a balance of 100 or more, else 50; below
                                    // 50 it offers recharge.
                                    if (countStr.equals("乐币")) {
                                        if (userInfo.getLebi() >= 100) {
                                            sendLebi(100);
                                        } else if (userInfo.getLebi() >= 50) {
                                            sendLebi(50);
                                        } else {
                                            final AlertDialog dialog = Comm.toastMessage_Dialog_0("你的乐币不足,请充值", VideoPlayActivity.this);
                                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    toRecharge();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    } else if (countStr.equals("*1314")) {
                                        // Worked example: with a balance of 600, "*1314" fails the
                                        // 1314 tier and sends 520; with 100 it sends 66; with 60
                                        // it offers recharge.
                                        if (userInfo.getLebi() >= 1314) {
                                            sendLebi(1314);
                                        } else if (userInfo.getLebi() >= 520) {
                                            sendLebi(520);
                                        } else if (userInfo.getLebi() >= 66) {
                                            sendLebi(66);
                                        } else {
                                            final AlertDialog dialog = Comm.toastMessage_Dialog_0("你的乐币不足,请充值", VideoPlayActivity.this);
                                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toRecharge();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    } else if (countStr.equals("*520")) {
                                        // "*520" falls back to 66 when the balance is between 66
                                        // and 519.
                                        if (userInfo.getLebi() >= 520) {
                                            sendLebi(520);
                                        } else if (userInfo.getLebi() >= 66) {
                                            sendLebi(66);
                                        } else {
                                            final AlertDialog dialog = Comm.toastMessage_Dialog_0("你的乐币不足,请充值", VideoPlayActivity.this);
                                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toRecharge();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    } else if (countStr.equals("*66")) {
                                        // "*66" has a single tier.
                                        if (userInfo.getLebi() >= 66) {
                                            sendLebi(66);
                                        } else {
                                            final AlertDialog dialog = Comm.toastMessage_Dialog_0("你的乐币不足,请充值", VideoPlayActivity.this);
                                            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toRecharge();
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    } else {
                                        // A typed number asks for confirmation first and then
                                        // sends that exact amount through the connection, with 1
                                        // as the last argument, as sendLebi does.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                                        builder.setMessage("正在打赏" + lebi + "乐币,确定打赏?");
                                        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Created in the confirm click, so the connection
                                                // field is read when the task runs, and a null field
                                                // at that moment is not checked here.
                                                new AsyncTask<Void, Void, Boolean>() {

                                                    @Override
                                                    protected Boolean doInBackground(Void... params) {
                                                        boolean fag = liaotianConnect.sendGift(
                                                                userInfo.getRoomId(), lebi,
                                                                userInfo.getId(),
                                                                userInfo.getDengluma(), 1);
                                                        return fag;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Boolean flag) {
                                                        super.onPostExecute(flag);
                                                        if (!flag) {
                                                            Comm.toastMessage(VideoPlayActivity.this
                                                                    .getResources()
                                                                    .getString(R.string.connect_error_toast));
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        });
                                        builder.setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                    }
                                                });

                                        Comm.dialogShow(VideoPlayActivity.this, builder);
                                    }
                                } else {
                                    Comm.toastMessage("请勿在多秒间重复打赏");
                                }
                            } else {
                                Comm.toastMessage("请输入正确的乐币个数");
                            }
                        } else {
                            Comm.toastMessage(getResources().getString(R.string.connect_error_toast));
                        }
                    }
                });
                // Watches the amount box: a newline clears it and closes the dialog, exactly "乐币"
                // opens the tips dialog, and exactly "*1" or "* 1" clears it and closes the
                // dialog.
                editSendLebiCount.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String txt = s.toString();
                        // A newline would come from a multi-line paste or the enter key, and
                        // counts as invalid input.
                        if (txt.indexOf("\n") != -1) {
                            editSendLebiCount.setText("");
                            dialog.dismiss();
                            Comm.toastMessage("请输入正确的乐币个数");
                        } else if (txt.equals("乐币")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                            final View v = LayoutInflater.from(VideoPlayActivity.this).inflate(R.layout.view_check_toast, null);
                            builder.setView(v);
                            // The close icon closes this tips dialog, which is made below.
                            final AlertDialog[] shown = new AlertDialog[1];
                            // The dialog does not exist yet when this listener is made, so the
                            // listener reads it through the one-element array, which a final local
                            // can fill later.
                            v.findViewById(R.id.imageClose).setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    shown[0].dismiss();
                                }
                            });
                            // Comm.dialogShow shows the dialog built from the builder and returns
                            // it; the array is filled at once so the close icon works.
                            final AlertDialog tipsDialog = Comm.dialogShow(VideoPlayActivity.this, builder);
                            shown[0] = tipsDialog;
                            final CheckBox checkBox = (CheckBox) v.findViewById(R.id.noRemind);
                            // Restores the box from the field; each click writes its new state
                            // back, so the choice lasts while the activity lives.
                            checkBox.setChecked(noRemindSendLebi);
                            checkBox.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    noRemindSendLebi = checkBox.isChecked();
                                }
                            });
                            v.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    tipsDialog.dismiss();
                                }
                            });
                            v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    tipsDialog.dismiss();
                                }
                            });
                        } else if (txt.length() >= 1
                                && (txt.equals("*1") || txt.equals("* 1"))) {
                            // The length check is always true when either text matches; the two
                            // exact texts are what clear the box.
                            editSendLebiCount.setText("");
                            dialog.dismiss();
                            Comm.toastMessage("请输入正确的乐币个数");
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends lebi through the connection with 1 as the last argument, the same call the
     * typed-amount path makes after confirmation. The user is read again on the background thread.
     */
    private void sendLebi(final int lebi) {
        if (liaotianConnect != null) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                    boolean fag = liaotianConnect.sendGift(userInfo.getRoomId(),
                            lebi, userInfo.getId(), userInfo.getDengluma(), 1);
                    return fag;
                }

                @Override
                protected void onPostExecute(Boolean flag) {
                    super.onPostExecute(flag);
                    if (!flag) {
                        Comm.toastMessage(VideoPlayActivity.this.getResources().getString(R.string.connect_error_toast));
                    }
                }
            }.execute();
        } else {
            // Without a connection only the error toast shows; nothing is queued for later.
            Comm.toastMessage(VideoPlayActivity.this.getResources().getString(R.string.connect_error_toast));
        }
    }


    /**
     * Set while a gift send is in flight and cleared when it finishes or fails to start; see
     * sendGift.
     */
    boolean onSendGift = false;

    /**
     * Returns true when a send was started, or when there was no connection, in which case a toast
     * is shown; returns false only when another send is still running. The gift panel closes on
     * true.
     */
    private boolean sendGift(final int giftId) {
        if (onSendGift) {
            Comm.toastMessage(this.getResources().getString(R.string.sending_gift));
        } else {
            onSendGift = true;
            if (liaotianConnect != null) {
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        UserInfo userInfo = Comm.getUserInfo(VideoPlayActivity.this);
                        // The amount is 1 and the gift id goes in the last argument, which
                        // sendLebi fills with 1.
                        boolean fag = liaotianConnect.sendGift(userInfo.getRoomId(), 1,
                                userInfo.getId(), userInfo.getDengluma(), giftId);
                        return fag;
                    }

                    @Override
                    protected void onPostExecute(Boolean flag) {
                        super.onPostExecute(flag);
                        if (!flag) {
                            Comm.toastMessage(VideoPlayActivity.this.getResources().getString(R.string.connect_error_toast));
                        }
                        onSendGift = false;
                    }
                }.execute();
            } else {
                // Here the toast is made directly with Toast.makeText instead of
                // Comm.toastMessage; the flag is cleared so the next tap can try again.
                Toast.makeText(VideoPlayActivity.this,
                        VideoPlayActivity.this.getResources().getString(R.string.connect_error_toast), Toast.LENGTH_SHORT).show();
                onSendGift = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Guarded by inLogin. After the toast, a thread waits one second and then, on the main thread
     * and only if not destroyed, stores this class, this instance and the extras in
     * LoginActivity's static fields before Comm.goLogin.
     */
    public void toLogin(String msg) {
        if (!inLogin) {
            inLogin = true;
            Comm.toastMessage(msg);
            new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The AsyncTask is used only to get onPostExecute onto the main thread; its
                    // doInBackground does nothing.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void Void) {
                            super.onPostExecute(Void);
                            if (!destroy) {
                                LoginActivity.context = VideoPlayActivity.class;
                                LoginActivity.destroyActivity = VideoPlayActivity.this;
                                LoginActivity.currentExtras = currentExtras;
                                Comm.goLogin(VideoPlayActivity.this);
                            }
                        }
                    }.execute();
                }
            }.start();
        }
    }

    /**
     * When the settings forbid playing on a mobile network, a thread checks the network type every
     * second until destroy or until the user accepts mobile playback.
     */
    private void checkNetWork() {
        SetUp setUp = Comm.getSetUp(this);
        if (!setUp.isMobileNetWorkCanPlay()) {// 如果不能在移动网络下播放
            new Thread() {
                public void run() {
                    // destroy and ignoreNetWork are checked before and after the sleep, so a
                    // change during the second ends the loop without one more check.
                    while (true) {
                        if (destroy || ignoreNetWork) {
                            break;
                        }
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (destroy || ignoreNetWork) {
                            break;
                        }
                        int type = GetNetWorkType.getNetWorkType(VideoPlayActivity.this);
                        // 1、2、3 为移动网络
                        if (type == 1
                                || type == 2
                                || type == 3) {
                            // On a mobile network the player is paused on every pass, also while
                            // the dialog is still open.
                            stopPlayer();
                            // The dialog is built on the main thread through an AsyncTask's
                            // onPostExecute; the flag stops further dialogs until this one is
                            // answered.
                            if (!isShowNetWorkDialog) {
                                isShowNetWorkDialog = true;
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Void... arg0) {
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void arg) {
                                        super.onPostExecute(arg);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                VideoPlayActivity.this);
                                        builder.setMessage("正在移动网络下播放视频,是否继续播放?");
                                        builder.setPositiveButton("是",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Accepting sets ignoreNetWork, which ends the loop,
                                                        // then restarts playback.
                                                        ignoreNetWork = true;
                                                        isShowNetWorkDialog = false;
                                                        startPlayer();
                                                    }
                                                });
                                        builder.setNegativeButton("否",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Declining clears the dialog flag and closes the
                                                        // screen; the loop then sees destroy after
                                                        // onDestroy.
                                                        isShowNetWorkDialog = false;
                                                        VideoPlayActivity.this.finish();
                                                    }
                                                });
                                        // Not cancellable, so the user has to choose one of the
                                        // two answers.
                                        builder.setCancelable(false);
                                        Comm.dialogShow(VideoPlayActivity.this, builder);
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * Same pattern as toLogin: guarded by inRecharge, one second delay, main thread through
     * onPostExecute, and nothing opens after destroy.
     */
    public void toRecharge() {
        if (!inRecharge) {
            inRecharge = true;
            new Thread() {
                public void run() {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void Void) {
                            super.onPostExecute(Void);
                            if (!destroy) {
                                Comm.goRecharge(VideoPlayActivity.this);
                            }
                        }
                    }.execute();
                }
            }.start();
        }
    }

    /**
     * Looks up the gift by id in the loaded list and queues it for display; an unknown id, or a
     * list that has not loaded yet, is dropped without notice.
     */
    public void addGift(int giftId) {
        GiftBean currentGift = null;
        if (GiftManager.getInstance().getGiftList() != null) {
            for (GiftBean gift : GiftManager.getInstance().getGiftList().getGiftList()) {
                if (gift.getId() == giftId) {
                    currentGift = gift;
                    break;
                }
            }
            if (currentGift != null) {
                // offer on this unbounded queue does not block; the gift thread takes gifts in the
                // order they were added.
                giftList.offer(currentGift);
            }
        }
    }

    /**
     * This is the only consumer of giftList, so gifts play one at a time in queue order. Each
     * showGift call blocks this thread until the gift has left the screen. take() blocks while the
     * queue is empty, so destroy is only noticed after the next gift arrives. An exception from
     * one gift is logged and the loop moves on.
     * onDestroy queues an empty gift, which shows nothing, so the thread sees destroy at once.
     */
    private void startShowGift() {
        // A single long-lived thread; its loop body is in the existing comment above.
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    if (destroy) {
                        break;
                    }
                    try {
                        final GiftBean gift = giftList.take();
                        showGift(gift);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the gift thread and returns when the gift is gone. Builds the view for a new gift
     * id, waits until it has a size, plays its sound, moves it in, holds it for playTime ms, moves
     * it out and removes it. A missing image path or file returns at once.
     */
    private void showGift(final GiftBean gift) {
        if (gift.getImgsrc_local() != null) {
            File _file = new File(gift.getImgsrc_local());
            if (_file.exists()) {
                // A holder is created per gift id on the gift thread; the views it holds are made
                // on the main thread through posts.
                GiftViewBean giftViewBean = this.giftCacheMap.get(gift.getId());
                if (giftViewBean == null) {// 第一次生成view
                    giftViewBean = new GiftViewBean();
                    this.giftCacheMap.put(gift.getId(), giftViewBean);
                }
                final GiftViewBean gvb = giftViewBean;
                final long playTime = gift.getPlayTime();
                // A holder that already has a view skips building and goes straight to waiting for
                // the size.
                if (gvb.getView() == null) {
                    // The type is chosen by the file name: ".gif" in any case goes to
                    // CustomGifView, otherwise getSprite() 0 makes a sprite panel and any other
                    // value a plain image.
                    if (gift.getImgsrc_local().toUpperCase().endsWith(".GIF")) {
                        final byte[] bytes = IOUtils.readFile(gift.getImgsrc_local());
                        // An unreadable file returns before anything is posted, so no holder waits
                        // for a view.
                        if (bytes == null) {
                            return;
                        }
                        // Views must be made on the main thread; the gift thread sleeps one second
                        // and then polls every second until this runnable has stored the view.
                        giftContent.post(new Runnable() {

                            @Override
                            public void run() {
                                if (bytes != null) {
                                    View view = getLayoutInflater().inflate(R.layout.gif_view,
                                            null);
                                    CustomGifView gifView = (CustomGifView) view
                                            .findViewById(R.id.imageView);
                                    gifView.setGifImage(bytes);
                                    gifView.setGifImageType(CustomGifView.GifImageType.WAIT_FINISH);
                                    gvb.setView(view);
                                    gvb.setCustomGifView(gifView);
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        while (gvb.getView() == null) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (destroy) {
                            return;
                        }
                        // The sizing and adding also happen on the main thread; the size wait loop
                        // further down holds the gift thread until gvb has its width and height.
                        giftContent.post(new Runnable() {

                            @Override
                            public void run() {
                                View view = gvb.getView();
                                CustomGifView gifView = (CustomGifView) view
                                        .findViewById(R.id.imageView);
                                int width = gifView.getLayoutParams().width;
                                // Height keeps the GIF's aspect ratio: a layout width of 300 with
                                // a 200 x 100 GIF gives 300 / 200 x 100 = 150.
                                int height = (int) (width / (float) gifView.getGifDecoder().width * gifView
                                        .getGifDecoder().height);
                                // fullscreen 0 sizes the GIF to the whole content area; any other
                                // value uses the layout width and the scaled height.
                                if (gift.getFullscreen() == 0) {// 全屏
                                    width = content.getWidth();
                                    height = content.getHeight();
                                } else {
                                    width = gifView.getLayoutParams().width;
                                    height = (int) (width / (float) gifView.getGifDecoder().width * gifView
                                            .getGifDecoder().height);
                                }
                                ViewGroup.LayoutParams lp = gifView.getLayoutParams();
                                lp.width = width;
                                lp.height = height;
                                gifView.setLayoutParams(lp);
                                // The size also goes to the GIF view through setShowDimension, so
                                // drawing follows the new layout params.
                                gifView.setShowDimension(width, height);
                                giftContent.addView(view);
                                gvb.setWidth(width);
                                gvb.setHeight(height);
                            }
                        });
                    } else {
                        if (gift.getSprite() == 0) {// Sprite显示
                            File file = new File(gift.getImgsrc_local());
                            if (!file.exists()) {
                                return;
                            }
                            // Decoded on the gift thread, before the post, so the main thread only
                            // builds the view.
                            final Bitmap bitMap = ImageUtil.decodeFile(file);
                            if (bitMap == null) {
                                return;
                            }
                            giftContent.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (bitMap != null) {
                                        View view = getLayoutInflater().inflate(
                                                R.layout.sprite_view, null);
                                        FrameLayout imageView = (FrameLayout) view
                                                .findViewById(R.id.imageView);
                                        if (gift.getFullscreen() == 0) {// 全屏
                                            imageView.getLayoutParams().width = content.getWidth();
                                            imageView.getLayoutParams().height = content.getHeight();
                                        } else {
                                            // A sprite that is not full screen keeps the frame
                                            // ratio: a layout width of 300 with 100 x 50 frames
                                            // gives height 150.
                                            imageView.getLayoutParams().height = (int) (imageView
                                                    .getLayoutParams().width
                                                    / (float) gift.getSpriteWidth() * gift
                                                    .getSpriteHeight());
                                        }
                                        // The panel gets the sheet, frame size, target size, fps
                                        // and frame count and is added inside the frame layout.
                                        MainGamePanel mainGamePanel = new MainGamePanel(
                                                VideoPlayActivity.this, bitMap,
                                                gift.getSpriteWidth(), gift.getSpriteHeight(),
                                                imageView.getLayoutParams().width,
                                                imageView.getLayoutParams().height, gift.getFps(),
                                                gift.getFrameCount());
                                        imageView.addView(mainGamePanel);
                                        giftContent.addView(view);
                                        gvb.setBitmap(bitMap);
                                        gvb.setView(view);
                                        gvb.setMainGamePanel(mainGamePanel);
                                        gvb.setWidth(imageView.getLayoutParams().width);
                                        gvb.setHeight(imageView.getLayoutParams().height);
                                    }
                                }
                            });
                        } else {// 普通图片显示
                            File file = new File(gift.getImgsrc_local());
                            if (!file.exists()) {
                                return;
                            }
                            final Bitmap bitMap = ImageUtil.decodeFile(file);
                            if (bitMap == null) {
                                return;
                            }
                            giftContent.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (bitMap != null) {
                                        View view;
                                        LayoutInflater inflater = getLayoutInflater();
                                        // Plain images pick a full-screen layout when fullscreen
                                        // is 0, else the regular one.
                                        if (gift.getFullscreen() == 0) {// 全屏
                                            view = inflater.inflate(R.layout.jpg_png_view_fullscreen,
                                                    null);
                                        } else {
                                            view = inflater.inflate(R.layout.jpg_png_view, null);
                                        }
                                        ImageView imageView = (ImageView) view
                                                .findViewById(R.id.imageView);
                                        imageView.setImageBitmap(bitMap);
                                        giftContent.addView(view);
                                        ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = -10000;
                                        // The view is added far to the left with leftMargin -10000
                                        // and made visible, so it is laid out and measured while
                                        // out of sight.
                                        view.setVisibility(View.VISIBLE);
                                        gvb.setBitmap(bitMap);
                                        gvb.setView(view);
                                    }
                                }
                            });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            // Waits, one second at a time, until the posted runnable has stored
                            // the view.
                            while (gvb.getView() == null) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (destroy) {
                                return;
                            }
                            View giftImage = gvb.getView().findViewById(R.id.imageView);
                            // Polls every 50 ms until layout gives the image a size; destroy also
                            // ends the wait.
                            while (!destroy && giftImage.getWidth() == 0 && giftImage.getHeight() == 0) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            gvb.setWidth(gvb.getView().findViewById(R.id.imageView).getWidth());
                            gvb.setHeight(gvb.getView().findViewById(R.id.imageView).getHeight());
                            // Hidden again until the entry move; the size has already been stored
                            // in gvb.
                            animateUtils.hideGone(gvb.getView());
                        }
                    }
                }
                // Common wait for all three types: either a view is missing or both sizes are
                // still 0, checked every 50 ms, and destroy returns from the method.
                while (gvb.getView() == null || (gvb.getWidth() == 0 && gvb.getHeight() == 0)) {
                    if (destroy) {
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                if (destroy) {
                    return;
                }
                // A gift with no local sound file is shown in silence.
                if (gift.getGiftSound_local() != null) {
                    try {
                        // Created and prepared on the gift thread; the field is shared with
                        // onPause, onResume and stopGiftSound.
                        giftMediaPlayer = new android.media.MediaPlayer();
                        giftMediaPlayer.setDataSource(gift.getGiftSound_local());
                        giftMediaPlayer.prepare();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    if (giftMediaPlayer != null) {
                        // On completion the sound starts again, so it loops until stopGiftSound
                        // clears this listener and releases the player.
                        giftMediaPlayer
                                .setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(android.media.MediaPlayer mp) {
                                        giftMediaPlayer.start();
                                    }
                                });
                        giftMediaPlayer.start();
                    }
                }
                int joinAnimate = gift.getJoinAnimate();
                int exitAnimate = gift.getExitAnimate();
                int stayLocation = gift.getStayLocation();
                // Content size is read on the gift thread, when the gift is about to move in.
                int contentWidth = content.getWidth();
                int contentHeight = content.getHeight();
                int width = gvb.getWidth();
                int height = gvb.getHeight();
                int stayLeft = 0;
                int stayTop = 0;
                // Worked example for the positions below: content 1080 x 1920 and gift 300 x 150.
                // Centre gives 1080 / 2 - 150 = 390 and 1920 / 2 - 75 = 885; stayLocation 3 gives
                // 1080 - 300 = 780 and 885. Values other than 0 to 8 on a gift that is not full
                // screen leave it at 0, 0.
                if (stayLocation == 0 || gift.getFullscreen() == 0) {// 如果是全屏居中
                    stayLeft = (int) (contentWidth / 2f - width / 2);
                    stayTop = (int) (contentHeight / 2f - height / 2);
                } else {
                    if (stayLocation == 1) {
                        stayLeft = (int) (contentWidth / 2f - width / 2);
                        stayTop = 0;
                    } else if (stayLocation == 2) {
                        stayLeft = contentWidth - width;
                        stayTop = 0;
                    } else if (stayLocation == 3) {
                        stayLeft = contentWidth - width;
                        stayTop = (int) (contentHeight / 2f - height / 2);
                    } else if (stayLocation == 4) {
                        stayLeft = contentWidth - width;
                        stayTop = contentHeight - height;
                    } else if (stayLocation == 5) {
                        stayLeft = (int) (contentWidth / 2f - width / 2);
                        stayTop = contentHeight - height;
                    } else if (stayLocation == 6) {
                        stayLeft = 0;
                        stayTop = contentHeight - height;
                    } else if (stayLocation == 7) {
                        stayLeft = 0;
                        stayTop = (int) (contentHeight / 2f - height / 2);
                    } else if (stayLocation == 8) {
                        stayLeft = 0;
                        stayTop = 0;
                    }
                }
                // End point of the entry move is the resting place found above.
                AnimateBean ab = new AnimateBean();
                ab.setEndLeft(stayLeft);
                ab.setEndTop(stayTop);
                // 是否是渐变进入 1：从正上方进入 2：从右上方进入 3：从正右方进入 4：从右下方进入 5：从下方进入 6：从左下方进入 7：从左方进入 8：从左上方进入
                if (joinAnimate == 0) {
                    // joinAnimate 0 starts at the resting place itself, and the move below gets 50
                    // ms instead of the gift's entry time.
                    ab.setStartLeft(stayLeft);
                    ab.setStartTop(stayTop);
                } else if (joinAnimate == 1) {
                    ab.setStartLeft((int) (contentWidth / 2f - width / 2));
                    ab.setStartTop(0 - height);
                } else if (joinAnimate == 2) {
                    ab.setStartLeft(contentWidth + width);
                    ab.setStartTop(0 - height);
                } else if (joinAnimate == 3) {
                    ab.setStartLeft(contentWidth + width);
                    ab.setStartTop((int) (contentHeight / 2f - height / 2));
                } else if (joinAnimate == 4) {
                    ab.setStartLeft(contentWidth + width);
                    ab.setStartTop(contentHeight + height);
                } else if (joinAnimate == 5) {
                    ab.setStartLeft((int) (contentWidth / 2f - width / 2));
                    ab.setStartTop(contentHeight + height);
                } else if (joinAnimate == 6) {
                    ab.setStartLeft(0 - width);
                    ab.setStartTop(contentHeight + height);
                } else if (joinAnimate == 7) {
                    ab.setStartLeft(0 - width);
                    ab.setStartTop((int) (contentHeight / 2f - height / 2));
                } else if (joinAnimate == 8) {
                    ab.setStartLeft(0 - width);
                    ab.setStartTop(0 - height);
                }
                // The other start points lie a full gift width or height beyond the content edges;
                // with the example above, joinAnimate 3 starts at 1380, 885.
                animateUtils.moveThread(gvb.getView(), ab, joinAnimate == 0 ? 50 : gift
                        .getJoinAnimateTime());
                // The gift stays for playTime ms, counted from here.
                try {
                    Thread.sleep(playTime);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (destroy) {
                    return;
                }
                // The exit move starts at the resting place; its end points mirror the entry table
                // above.
                ab = new AnimateBean();
                ab.setStartLeft(stayLeft);
                ab.setStartTop(stayTop);
                // 是否渐变出场 1：从正上方出场 2：从右上方出场 3：从正右方出场 4：从右下方出场 5：从下方出场 6：从左下方出场 7：从左方出场 8：从左上方出场
                if (exitAnimate == 1) {
                    ab.setEndLeft((int) (contentWidth / 2f - width / 2));
                    ab.setEndTop(0 - height);
                } else if (exitAnimate == 2) {
                    ab.setEndLeft(contentWidth + width);
                    ab.setEndTop(0 - height);
                } else if (exitAnimate == 3) {
                    ab.setEndLeft(contentWidth + width);
                    ab.setEndTop((int) (contentHeight / 2f - height / 2));
                } else if (exitAnimate == 4) {
                    ab.setEndLeft(contentWidth + width);
                    ab.setEndTop(contentHeight + height);
                } else if (exitAnimate == 5) {
                    ab.setEndLeft((int) (contentWidth / 2f - width / 2));
                    ab.setEndTop(contentHeight + height);
                } else if (exitAnimate == 6) {
                    ab.setEndLeft(0 - width);
                    ab.setEndTop(contentHeight + height);
                } else if (exitAnimate == 7) {
                    ab.setEndLeft(0 - width);
                    ab.setEndTop((int) (contentHeight / 2f - height / 2));
                } else if (exitAnimate == 8) {
                    ab.setEndLeft(0 - width);
                    ab.setEndTop(0 - height);
                }
                // exitAnimate 0 has no exit move; the gift is removed at its resting place.
                if (exitAnimate != 0) {
                    animateUtils.moveThread(gvb.getView(), ab, gift.getExitAnimateTime());
                }
                // A 10 ms pause, then removal, unless the activity has been destroyed by now.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!destroy) {
                    destroyGift(gvb, gift);
                }
            }
        }
    }

    /**
     * View removal has to run on the UI thread, so it is posted. The cache entry and
     * the looping sound are released at once on the calling gift thread. Only the holder's own
     * sprite panel or GIF view is stopped.
     * The bitmap is recycled in a second post, after the removal, so no draw meets it recycled.
     */
    private void destroyGift(final GiftViewBean gvb, final GiftBean gift) {
        // Runs on the main thread after the gift thread has moved on; stops the sprite panel and
        // drops drawing caches before the view is removed.
        gvb.getView().post(new Runnable() {
            @Override
            public void run() {
                if (gvb.getMainGamePanel() != null) {
                    gvb.getMainGamePanel().stop();
                    gvb.getMainGamePanel().destroyDrawingCache();
                }
                if (gvb.getCustomGifView() != null) {
                    gvb.getCustomGifView().destroyDrawingCache();
                }
                giftContent.removeView(gvb.getView());
            }
        });
        // Removed at once on the gift thread, so a gift with this id that arrives next starts
        // building a new view.
        giftCacheMap.remove(gift.getId());
        if (gvb.getBitmap() != null) {
            gvb.getView().post(new Runnable() {
                @Override
                public void run() {
                    gvb.getBitmap().recycle();
                }
            });
        }
        // The looping sound is stopped here, at the same point as the view's removal is posted.
        stopGiftSound();
    }

    /**
     * Stops and releases the gift sound; the listener is cleared first so its completion callback
     * cannot start the released player.
     */
    private void stopGiftSound() {
        if (giftMediaPlayer != null) {
            giftMediaPlayer.stop();
            giftMediaPlayer.setOnCompletionListener(null);
            giftMediaPlayer.release();
            // Back to null, so onPause and onResume skip the player until the next gift with a
            // sound.
            giftMediaPlayer = null;
        }
    }

    /**
     * Usable from any thread: the text goes as code 514 to the handler of the static activity,
     * which shows it as a short toast on the main thread.
     */
    public void toastMessage(String msg) {
        Message message = new Message();
        message.what = 514;
        message.obj = msg;
        activity.myMainHandler.sendMessage(message);
    }

    /**
     * Reads start values for brightness and volume, the maximum volume and the swipe setting, then
     * installs the touch handler on the video group.
     */
    private void initVideoEvent() {
        try {
            // The system value is on a 0 to 255 scale, so 128 becomes about 0.5; a missing setting
            // leaves appBrightness at -1.
            this.appBrightness = (float) Settings.System.getInt(this.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
        }
        mAudioManager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
        volume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SetUp setUp = Comm.getSetUp(VideoPlayActivity.this);
        volumeBrightnessRegulation = setUp.isVolumeBrightnessRegulation();
        // The handler returns true for every event, so it receives the whole gesture; it reacts to
        // DOWN, MOVE and UP.
        this.group_liner_video.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ontouch = false;
                // ACTION_DOWN closes the match options, floats one random heart, and counts the
                // touch towards the zan levels.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 关闭游戏开始界面
                    if (hldMatching_options.getVisibility() == View.VISIBLE) {
                        hldMatching_options.setVisibility(View.GONE);
                    }
                    int img = CyxUtils.random.nextInt(imgs.length);
                    // size 1 keeps the heart's size, 0.5 makes it end at half the display height,
                    // and false makes it fade while moving.
                    showHeart(imgs[img], 1, 0.5f, false);

                    if (!ontouch) {
                        touchCount++;
                        // Touches made while the chat connection is missing still count, but
                        // reaching a level then sends nothing for that level.
                        if (liaotianConnect != null) {
                            if (touchCount == 30) {
                                liaotianConnect.sendZan(userInfo.getRoomId(), userInfo.getId(), userInfo.getDengluma(), 1);
                            } else if (touchCount == 40) {
                                liaotianConnect.sendZan(userInfo.getRoomId(), userInfo.getId(), userInfo.getDengluma(), 2);
                            } else if (touchCount == 60) {
                                liaotianConnect.sendZan(userInfo.getRoomId(), userInfo.getId(), userInfo.getDengluma(), 3);
                            } else if (touchCount == 70) {
                                liaotianConnect.sendZan(userInfo.getRoomId(), userInfo.getId(), userInfo.getDengluma(), 4);
                            }
                        }
                    }
                    System.out.println("touchCount: " + touchCount);
                }
                // ACTION_UP hides the chat input and resets the reference of the half the finger
                // lifted on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    liaotian_input_layout.setVisibility(View.GONE);
                    if (event.getX() < content.getWidth() / 2) {
                        oldVideoMoveLeftY = -1;
                        onChangeLeft = false;
                    } else {
                        oldVideoMoveRightY = -1;
                        onChangeRight = false;
                    }
                }
                // ACTION_MOVE changes volume on the left half and brightness on the right half,
                // when SetUp allows it.
                if (event.getAction() == MotionEvent.ACTION_MOVE && volumeBrightnessRegulation) {
                    if (event.getX() < content.getWidth() / 2) {// 左部分
                        if (oldVideoMoveLeftY == -1) {
                            oldVideoMoveLeftY = event.getY();
                        }
                        // The finger must travel more than a twentieth of the content height, for
                        // example 96 px on a 1920 px area, before a step happens; the reference
                        // then moves to the current Y.
                        if (Math.abs(event.getY() - oldVideoMoveLeftY) > content.getHeight() / 20) {// 向上或向下移动屏幕总高度5%时触发
                            onChangeLeft = true;
                            // Read again from the system, so volume keys pressed in between are
                            // taken into account.
                            volume = mAudioManager
                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (event.getY() < oldVideoMoveLeftY) {// 往上滑
                                // One step is ceil(maxVolume / 20f); with a maximum of 15 that is
                                // 1, so 7 becomes 8. The result is clamped to 0 and maxVolume.
                                volume += Math.ceil(maxVolume / 20f);
                                if (volume > maxVolume) {
                                    volume = maxVolume;
                                }
                            } else {
                                volume -= Math.ceil(maxVolume / 20f);
                                if (volume < 0) {
                                    volume = 0;
                                }
                            }
                            mAudioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, volume,
                                    0);
                            oldVideoMoveLeftY = event.getY();
                            // Percentage rounded up: 8 of 15 gives ceil(53.3) = 54 %.
                            final int bl = (int) Math.ceil(volume / (float) maxVolume * 100);
                            // Refreshing "volume_brightness_time" here keeps the readout visible;
                            // the timer hides it 2 s after the last step.
                            volumeBrightnessShow.post(new Runnable() {
                                @Override
                                public void run() {
                                    CheckDelay.updateOldTime("volume_brightness_time");
                                    volumeBrightnessShow.setText("音量:" + bl + "%");
                                    volumeBrightnessShow.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } else {
                        if (oldVideoMoveRightY == -1) {
                            oldVideoMoveRightY = event.getY();
                        }
                        if (Math.abs(event.getY() - oldVideoMoveRightY) > content.getHeight() / 20) {// 向上或向下移动屏幕总高度5%时触发
                            onChangeRight = true;
                            // The window's own brightness is used once it is above 0; a negative
                            // value means no override is set, so the system based value is kept.
                            if (getWindow().getAttributes().screenBrightness > 0) {
                                appBrightness = getWindow().getAttributes().screenBrightness;
                            }
                            if (event.getY() < oldVideoMoveRightY) {// 往上滑
                                // Steps of maxBrightness / 20, 0.05 here; the lowest value is 1 /
                                // 255, so dimming never turns the screen fully off.
                                appBrightness += maxBrightness / 20f;
                                if (appBrightness > maxBrightness) {
                                    appBrightness = maxBrightness;
                                }
                            } else {
                                appBrightness -= maxBrightness / 20f;
                                if (appBrightness <= 0) {
                                    appBrightness = 1f / 255f;
                                }
                            }
                            Comm.changeAppBrightness(VideoPlayActivity.this, appBrightness);
                            oldVideoMoveRightY = event.getY();
                            // Truncated, not rounded up as volume is: 0.55 gives 55 %.
                            final int bl = (int) ((appBrightness / maxBrightness)
                                    * 100);
                            volumeBrightnessShow.post(new Runnable() {
                                @Override
                                public void run() {
                                    CheckDelay.updateOldTime("volume_brightness_time");
                                    volumeBrightnessShow.setText("亮度:" + bl + "%");
                                    volumeBrightnessShow.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Creates and registers the WeChat API only when the static field is still empty, so later
     * instances reuse it.
     */
    private void regToWx() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Global.WX_APPID, true);
            api.registerApp(Global.WX_APPID);
        }
    }

    /**
     * Creates a Tencent instance on each call, with the application context, and keeps it in the
     * static field used for sharing.
     */
    private void regToQQ() {
        mTencent = Tencent.createInstance(Global.QQ_APPID, getApplicationContext());
    }

    /**
     * Builds a new focusable share popup on each call and shows it centred; SharePopupWindowHandle
     * wires its buttons with both APIs and the room's name and id.
     */
    public void showPopwindow() {
        View view =  ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_share, null);
        PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);

        // A fully transparent background drawable on the popup window.
        ColorDrawable dw = new ColorDrawable(0x00);
        window.setBackgroundDrawable(dw);

        SharePopupWindowHandle.getInstance().ShareClick(view,window, api,room.getName(), room.getId(),this, mTencent);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Reads the user on the calling thread and fetches the day's lottery record on a new thread;
     * the result replaces lotteryRecord whenever it arrives.
     */
    private void queryLottery() {
        final UserInfo userInfo = Comm.getUserInfo(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                lotteryRecord = LuckyDraw.getCurrentDayCaiPiao(VideoPlayActivity.this, userInfo.getId());
            }
        }).start();
    }


    /**
     * Matching loop for the game. It waits out a recent game, then asks Game.addBattle every two
     * seconds while tag is true, and reacts to each answer state; the outer tag and hldThread
     * fields are its shared stop signal.
     */
    class HldThread extends BattleMatchTask {
        /**
         * 1 from hldMatching_100, 2 from one_to_one, or the static gameType from onResume; passed
         * to every Game request.
         */
        final int game_matching_type;
        /**
         * The confirm dialog shown on a "success" answer with no battle number; "enemyexit"
         * dismisses it.
         */
        AlertDialog hldDialog;
        /**
         * true allows the next confirm dialog; set false once a dialog is shown and true again on
         * "enemyexit", so repeated answers do not stack dialogs.
         */
        boolean hldDialogFlag = true;

        public HldThread(int game_matching_type) {
            super(VideoPlayActivity.this);
            this.game_matching_type = game_matching_type;
        }

        @Override
        public void run() {
            // A game that ended less than 5000 ms ago needs the server's agreement; if it agrees,
            // the thread waits 5 s before matching, otherwise it ends without matching.
            if (lastGameTime != null) {
                long currentTime = new Date().getTime();
                long l = currentTime - lastGameTime.getTime();
                if (l < 5000) {
                    boolean check = Game.checkBattler(VideoPlayActivity.this, userInfo.getId(), userInfo.getDengluma(), game_matching_type);
                    if (!check) {
                        tag = false;
                        return;
                    } else {
                        tag = true;
                        Comm.toastMessage("5秒后进入匹配队列...");
                        try {
                            sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An older game time is cleared, so later threads go straight to matching.
                    tag = true;
                    lastGameTime = null;
                }
            } else {
                tag = true;
                lastGameTime = null;
            }
            // tag is written from the main thread and from the thread itself; a false value ends
            // the loop at the top of the next pass.
            while (tag) {
                try {
                    gameBattleNo = Game.addBattle(VideoPlayActivity.this, userInfo.getId(), userInfo.getDengluma(), game_matching_type);
                    // Checked again after the blocking request, so a cancel during the request
                    // does not act on its answer.
                    if (!tag) {
                        break;
                    }
                    // No answer ends matching and resets the icon on the main thread.
                    if (gameBattleNo == null) {
                        tag = false;
                        hldThread = null;
                        image_hld.post(new Runnable() {
                            @Override
                            public void run() {
                                image_hld.setImageDrawable(getResources().getDrawable(R.drawable.image_dou));
                            }
                        });
                        break;
                    }
                    if (gameBattleNo.getState().equals("enemyexit")) {
                        if (hldDialog != null && hldDialog.isShowing()) {
                            hldDialog.dismiss();
                        }
                        hldDialogFlag = true;
                        Comm.toastMessage(gameBattleNo.getTips());
                    } else if (gameBattleNo.getState().equals("success")
                            && Checks.isNull(gameBattleNo.getBattleNo()) == true) {
                        // The dialog is posted to the main thread and reads gameBattleNo when it
                        // runs, so it shows the tips of the latest answer.
                        if (hldDialogFlag) {
                            image_hld.post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            VideoPlayActivity.this);
                                    builder.setMessage(gameBattleNo.getTips());
                                    builder.setCancelable(false);
                                    // "是" confirms on a new thread; a refused confirmation ends
                                    // matching and resets the icon, while an accepted one leaves
                                    // the loop polling for the battle number.
                                    builder.setNeutralButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Game.confirmBattle(VideoPlayActivity.this, userInfo.getId(), userInfo.getDengluma(), game_matching_type)) {
                                                        tag = false;
                                                        hldThread = null;
                                                        image_hld.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                image_hld.setImageResource(R.drawable.image_dou);
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();
                                        }
                                    });
                                    // Choosing "否" resets the icon at once and ends the matching
                                    // loop after its current request.
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cleared before the cancel request, so the loop stops
                                            // even if that request fails.
                                            tag = false;
                                            hldThread = null;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!Game.canleBattle(VideoPlayActivity.this, userInfo.getId(), userInfo.getDengluma(), game_matching_type)) {
                                                        tag = false;
                                                        hldThread = null;
                                                        image_hld.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                image_hld.setImageResource(R.drawable.image_dou);
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();
                                            image_hld.setImageResource(R.drawable.image_dou);

                                        }
                                    });
                                    // dialogShow returns the dialog shown, kept so a later
                                    // "enemyexit" can dismiss it.
                                    hldDialog = Comm.dialogShow(VideoPlayActivity.this, builder);
                                    hldDialogFlag = false;
                                }
                            });
                        }
                    } else if (gameBattleNo.getState().equals("success")
                            && Checks.isNull(gameBattleNo.getBattleNo()) == false) {
                        // A battle number ends matching and opens BrowerGameActivity on the main
                        // thread with the user, battle number and room name and id.
                        tag = false;
                        hldThread = null;
                        image_hld.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intentGame = new Intent();
                                intentGame.putExtra("userid", userInfo.getId());
                                intentGame.putExtra("dengluma", userInfo.getDengluma());
                                intentGame.putExtra("battleno", gameBattleNo.getBattleNo());
                                intentGame.putExtra("roomname", room.getName());
                                intentGame.putExtra("roomid", room.getId());
                                intentGame.setClass(VideoPlayActivity.this, BrowerGameActivity.class);
                                startActivity(intentGame);
                                tag = false;
                                hldThread = null;
                                image_hld.setImageResource(R.drawable.image_dou);
                            }
                        });
                    } else if (gameBattleNo.getState().equals("denglumaerror")) {
                        // "denglumaerror" ends matching, resets the icon and logs out through
                        // Comm.logout with the server's tips.
                        tag = false;
                        hldThread = null;
                        image_hld.post(new Runnable() {
                            @Override
                            public void run() {
                                image_hld.setImageResource(R.drawable.image_dou);
                            }
                        });
                        Comm.logout(gameBattleNo.getTips());
                    } else if (gameBattleNo.getState().equals("error")) {
                        // "error" ends matching and shows the server's tips; any other state
                        // leaves the loop polling.
                        tag = false;
                        hldThread = null;
                        image_hld.post(new Runnable() {
                            @Override
                            public void run() {
                                image_hld.setImageResource(R.drawable.image_dou);
                            }
                        });
                        Comm.toastMessage(gameBattleNo.getTips());
                    }
                    // Two seconds between requests; an interrupt only prints the trace and the
                    // loop goes on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loop flag of the current HldThread, also written by the game buttons, onResume, onDestroy
     * and setBattleFlag.
     */
    boolean tag;
    /**
     * null means no match thread is in use; the match buttons start a new one only then, and each
     * end of matching sets it back to null.
     */
    HldThread hldThread;


    /**
     * Floats an image up from the danmu button: posted to the main thread to add it to content,
     * then moved on its own thread and removed afterwards. fangda adds a second stage that grows
     * and fades it around its centre.
     */
    public void showHeart(final int imgId, final float size, final float gaodu, final boolean fangda) {
        content.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                // The start point comes from the danmu button's screen position, shifted by
                // R.dimen.y28 to the right, half the image width to the left, and R.dimen.x20
                // upwards.
                check_danmu.getLocationOnScreen(location);
                FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.heart_view, null);
                final ImageView image_air = (ImageView) view.findViewById(R.id.image_air);
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image_air
                        .getLayoutParams();
                // Multiplying by 1 keeps the layout size from heart_view; size is applied only to
                // the animation's end values.
                lp.width = image_air.getLayoutParams().width * 1;
                lp.height = image_air.getLayoutParams().height * 1;
                lp.leftMargin = (location[0] + (int) getResources().getDimension(R.dimen.y28)) - lp.width / 2;
                lp.topMargin = (location[1] + -(int) getResources().getDimension(R.dimen.x20));
                image_air.setLayoutParams(lp);
                image_air.setImageResource(imgId);
                // Taken out of its inflated parent first, since a view can have only one parent
                // when content adds it.
                view.removeView(image_air);
                content.addView(image_air);
                image_air.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        AnimateBean airAb = new AnimateBean();
                        WindowManager wm = (WindowManager) content.getContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        int height = wm.getDefaultDisplay().getHeight();
                        int width = wm.getDefaultDisplay().getWidth();
                        // The end top is a share of the display height: gaodu 0.5 on a 1920 px
                        // display gives 960.
                        airAb.setEndTop((int) (height * gaodu));
                        airAb.setStartTop(lp.topMargin);
                        airAb.setStartLeft(lp.leftMargin);
                        // Horizontal drift is the difference of two random values below width / 5;
                        // on a 1080 px display each is 0 to 215, so the drift is between -215 and
                        // 215 px.
                        airAb.setEndLeft((lp.leftMargin + (CyxUtils.random.nextInt(width / 5) - CyxUtils.random
                                .nextInt(width / 5))));
                        airAb.setStartWidth(lp.width);
                        airAb.setStartHeight(lp.height);
                        // Without fangda the heart scales by size and fades to 0 on the way up;
                        // with fangda it keeps its size and the next stage scales and fades it.
                        if (!fangda) {
                            airAb.setEndWidth((int) (lp.width * size));
                            airAb.setEndHeight((int) (lp.height * size));
                            airAb.setEndAlpha(0);
                        } else {
                            airAb.setEndWidth(lp.width);
                            airAb.setEndHeight(lp.height);
                        }
                        animateUtils.moveThread(image_air, airAb, 2000);
                        if (fangda) {
                            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) image_air
                                    .getLayoutParams();
                            airAb = new AnimateBean();
                            airAb.setStartWidth(lp1.width);
                            airAb.setStartHeight(lp1.height);
                            airAb.setEndWidth((int) (lp1.width * size));
                            airAb.setEndHeight((int) (lp1.height * size));
                            airAb.setEndAlpha(0);
                            airAb.setStartLeft(lp1.leftMargin);
                            airAb.setStartTop(lp1.topMargin);
                            // Keeps the centre while growing: a 100 px heart with size 2 grows to
                            // 200 and moves left by 50.
                            airAb.setEndLeft((int) (lp1.leftMargin + lp1.width / 2 - lp1.width * size / 2f));
                            airAb.setEndTop((int) (lp1.topMargin + lp1.height / 2 - lp1.width * size / 2f));
                            animateUtils.moveThread(image_air, airAb, 1000);
                        }
                        // Removal goes back to the main thread, after the animation calls above
                        // have returned.
                        content.post(new Runnable() {
                            @Override
                            public void run() {
                                content.removeView(image_air);
                            }
                        });
                    }

                    ;
                }.start();
            }
        });
    }

    /**
     * Fetches the zan count on a new thread; -1 means failure and shows the connection toast, any
     * other value is stored in the room and shown.
     */
    private void initZanCount() {
        new Thread() {
            @Override
            public void run() {
                int count = Zan.getZancount(VideoPlayActivity.this);
                if (count == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastMessage(getResources().getString(R.string.connect_error_toast));
                        }
                    });
                } else {
                    // Written to whichever Room the static field holds at that moment, on the
                    // background thread, before the text is set on the main thread.
                    room.setZancount(count);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtZan.setText("" + room.getZancount());
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * Static, so the handler does not keep the activity alive by itself; messages reach it through
     * the weak reference.
     */
    public static class MyMainHandler extends Handler {

        private WeakReference<VideoPlayActivity> weakReference;

        /**
         * Private, so only this activity makes it, once per instance through the myMainHandler
         * field.
         */
        private MyMainHandler(VideoPlayActivity activity) {
            weakReference = new WeakReference<VideoPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayActivity activity = weakReference.get();
            switch (msg.what) {
                // 307 carries an adapter in obj and refreshes it; a null obj is ignored.
                case 307:
                    if (msg.obj != null) {
                        ((BaseAdapter) msg.obj).notifyDataSetChanged();
                    }
                    break;
                // 305 carries a MessageShowBean, which is turned into a line of the chat list,
                // trimmed by handleLine and shown.
                case 305:
                    if (msg.obj != null) {
                        MessageShowBean msb = (MessageShowBean) msg.obj;
                        activity.chatFragment.chatLayoutAdapter.getLstItems().add(activity.chatFragment.getTextView(msb));
                        activity.chatFragment.handleLine();
                        activity.chatFragment.chatLayoutAdapter.notifyDataSetChanged();
                    }
                    break;
                // 514 is the code toastMessage sends; 769 shows its text the same way.
                case 514:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 769:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }


    // 旧版拆出的 activity/ 辅助类（HldCancelRunnable、InputFocusListener 等）用到的访问方法，
    // 对应上面内联代码里的字段。
    static void setBattleFlag(VideoPlayActivity a, boolean flag) {
        // A false value ends the HldThread loop at its next check, the same as the game button
        // does.
        a.tag = flag;
    }

    /**
     * Setting null lets the match buttons start a new thread.
     */
    static void setBattleRequest(VideoPlayActivity a, HldThread thread) {
        a.hldThread = thread;
    }

    /**
     * Returns the user read in onCreate; this class does not refresh that field.
     */
    static UserInfo getLoginUser(VideoPlayActivity a) {
        return a.userInfo;
    }

    /**
     * Latest answer of Game.addBattle, written by the match thread; null before the first answer.
     */
    static GameBattleNo getCurrentBattle(VideoPlayActivity a) {
        return a.gameBattleNo;
    }

    /**
     * Has the same effect as the focus listener on the one-second timer: true keeps
     * "top_bottom_time" refreshed.
     */
    static void setInputFocus(VideoPlayActivity a, boolean focus) {
        a.focusInput = focus;
    }

    /**
     * 0 until the delayed step in initInputFocusEvent has read R.dimen.x284.
     */
    static int getBottomBarHeight(VideoPlayActivity a) {
        return a.bottomHeight;
    }

    /**
     * Writes onMoveRight, which nothing else in this class reads.
     */
    static void setSlideBusy(VideoPlayActivity a, boolean busy) {
        a.onMoveRight = busy;
    }

    /**
     * Reads back the value last set by setSlideBusy, false by default.
     */
    static boolean isSlideBusy(VideoPlayActivity a) {
        return a.onMoveRight;
    }
}
